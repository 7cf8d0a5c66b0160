/*
 * Shows a titled web page picked by the "type" extra: onCreate maps the type to a title and URL,
 * then NetThread fetches the page off the UI thread. NetThread posts the text to handler, which
 * either closes the screen on an empty result or loads the HTML into the WebView. For types 6 and
 * 7 a call button dials a hotline held in MyGlobal. Links clicked in the loaded page go through
 * WebViewClientClass.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class WebViewActivity extends Activity implements View.OnClickListener {

	String strUrl = "";
	String strTitle = "";
	/**
	 * Chooses the page: 1 help, 2 about, 4 eval, 5 recommend, 6 good/evil, 7 Buddhist; 6 and 7
	 * also enable the call button.
	 */
	int type = 0;
	WebView mWebView = null;
	MyGlobal global = null;
	
	ProgressDialog prog = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview_activity);
        
        global = (MyGlobal)getApplication();
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollbarOverlay(true);
        
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        switch(type) {
        case 0:
        	// Type 0 returns before the title is set, the page is fetched or the buttons get
        	// listeners.
        	return ;
        case 1:
        	strTitle = getResources().getString(R.string.label_setting_help);
        	strUrl = global.urlHelp;
        	break;
        case 2:
        	strTitle = getResources().getString(R.string.label_setting_about);
        	strUrl = global.urlAboutUs;
        	break;
        // Type 3 keeps both title and URL empty but still starts the fetch.
        case 3:
        	break;
        case 4:
        	strTitle = getResources().getString(R.string.label_setting_eval);
        	strUrl = global.urlEval;
        	break;
        case 5:
        	strTitle = getResources().getString(R.string.label_setting_recomend);
        	// Type 5 sets a title but fetches with an empty URL.
        	strUrl = "";
        	break;
        case 6:
        	strTitle = getResources().getString(R.string.subject_select_goodevil);
        	strUrl = global.urlGoodEvil;
        	break;
        case 7:
        	strTitle = getResources().getString(R.string.subject_buddist_gain);
        	strUrl = global.urlBuddist;
        	break;
        }
        
        TextView tvTitle = (TextView)findViewById(R.id.webview_title);
        tvTitle.setText(strTitle);
        
        // Stays up until handler dismisses it when NetThread reports back.
        prog = ProgressDialog.show(this, "", "请稍等!", true);
        NetThread netThread = new NetThread();
		netThread.setDaemon(true);
		netThread.start();
        
  		Button btn = (Button)findViewById(R.id.webview_back);
  		btn.setOnClickListener(this);
  		
  		Button btn1 = (Button)findViewById(R.id.service_call);
  		btn1.setOnClickListener(this);
        
        // Only types above 5 show the call button, which onClick maps to a hotline for 6 and 7.
        if(type > 5) {
        	btn1.setVisibility(View.VISIBLE);
        }
  
        
        
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.webview_back:
			finish();
			break;
		case R.id.service_call:
		{
			String this_uri = "";
			if(type == 6) {
				this_uri += "tel:" + global.urlGoodEvil_Hotline;
			}
			if(type == 7) {
				this_uri += "tel:" + global.urlBuddist_Hotline;
			}
			Uri uri = Uri.parse(this_uri);
        	// ACTION_CALL starts the call right away, unlike the ACTION_DIAL used for tel: links
        	// in the page.
        	Intent it = new Intent(Intent.ACTION_CALL, uri);
        	startActivity(it);
		}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		   
				public void handleMessage(Message msg) {
				    
				    // Every message comes from NetThread, which runs once per onCreate, so this
				    // closes the dialog shown there.
				    prog.dismiss();
				    
				    String content = msg.getData().getString("content");
				    // An empty result is treated as a network error: the user is told and the
				    // activity closes.
				    if(content.equals("")) {
						Toast.makeText(WebViewActivity.this, "网络错误请检查网络设置!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						mWebView.setVisibility(View.VISIBLE);
						mWebView.getSettings().setJavaScriptEnabled(true);
						mWebView.getSettings().setBuiltInZoomControls(true);
						// The HTML is loaded as it is, so % and # stay text, with the client
						// attached afterwards to handle links clicked in that page.
						mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
						mWebView.setWebViewClient(new WebViewClientClass());
					}
					
				}
			};
	
	class NetThread extends Thread {
		
		public void run() {			
			
		    // Fetches strUrl with no extra parameters and posts whatever string comes back as
		    // "content".
		    HttpWorkClass hwc = new HttpWorkClass(strUrl, null);
		    String content = hwc.callHttpGetWithUrl();
		    Message msg = handler.obtainMessage();
		    Bundle b = new Bundle();
		    b.putString("content", content);
		    msg.setData(b);
		    handler.sendMessage(msg);  
		    
		}
		
	}
	
	 /**
	  * Keeps link clicks inside this WebView except tel: links, which open the phone dialer.
	  */
	 private class WebViewClientClass extends WebViewClient {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 if (url.startsWith("tel:")) { 
                         Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
                         startActivity(i); 
                 } else { 
                         view.loadUrl(url); 
                 } 
                 // Returning true tells the WebView the click was handled here, so it does not
                 // load the URL on its own.
                 return true; 
         }
         
         @Override
         public void onPageFinished(WebView view, String url) {
                 // Hides the indeterminate progress indicator that onPageStarted turns on.
                 WebViewActivity.this.setProgressBarIndeterminateVisibility(false);
                      super.onPageFinished(view, url);
         }

         public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 WebViewActivity.this.setProgressBarIndeterminateVisibility(true);
                       super.onPageStarted(view, url, favicon);
          }
	}

}
