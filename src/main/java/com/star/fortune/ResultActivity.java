/*
 * Shows one analysis result passed in through Intent extras and lets the user share it or open a
 * related web page. onCreate reads the extras, fills the text views, picks the link-button and
 * score-title labels from the "number" flag, and builds the shareable text in result once. The
 * share dialog's SMS and email listeners reuse that text. The link button first copies the latest
 * online configuration values into the application object, then starts WebViewActivity with type 6
 * for a number result or 7 for a name result.
 */
package com.star.fortune;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ResultActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These strings are filled from extras in onCreate; getStringExtra returns null for a missing
	 * extra, so each may end up null rather than empty.
	 */
	String analyze_name = "";
	String score = "";
	String goodevil = "";
	String detail = "";
	/**
	 * Falls back to 80 when the launching Intent carries no "bihua" extra.
	 */
	int bihua;
	/**
	 * True for a number analysis and false for a name analysis; it selects the labels, the
	 * goodevil prefix and the web page type.
	 */
	boolean bNumber = true;
	Button btnLink = null;
	TextView tvTitleScore = null;
	
	/**
	 * A new dialog is created on each share click; the three listeners cancel whichever dialog is
	 * current.
	 */
	TransDialog dialog = null;
	/**
	 * Built once at the end of onCreate and read by both share listeners, so it reflects the
	 * values shown on screen.
	 */
	StringBuilder result = new StringBuilder();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_view);
		
		Button btn = (Button)findViewById(R.id.result_back);
		btn.setOnClickListener(this);

		Button btn1 = (Button)findViewById(R.id.result_share);
		btn1.setOnClickListener(this);
		
		Intent it = getIntent();
		analyze_name = it.getStringExtra("item_name");
		bNumber = it.getBooleanExtra("number", true);
		bihua = it.getIntExtra("bihua", 80);
		score = it.getStringExtra("score");
		goodevil = it.getStringExtra("goodevil");
		// Name results get the "bihua" number prefixed, e.g. bihua 23 yields the label, then 23,
		// then the original summary text.
		if(bNumber==false)
			goodevil = "数理 ： " + Integer.toString(bihua) + "    暗示"+ goodevil;
		detail = it.getStringExtra("detail");
		
		TextView tv = (TextView)findViewById(R.id.result_text_number);
		tv.setText(analyze_name);
		
		TextView tv1 = (TextView)findViewById(R.id.result_score);
		tv1.setText(score);
		
		TextView tv2 = (TextView)findViewById(R.id.result_goodevil);
		tv2.setText(goodevil);
		
		TextView tv3 = (TextView)findViewById(R.id.result_detail);
		tv3.setText(detail);
		
		btnLink = (Button)findViewById(R.id.goodevil_view);
		btnLink.setOnClickListener(this);
		
		tvTitleScore = (TextView)findViewById(R.id.item_text_defen);
		if(bNumber==true){
			btnLink.setText("挑选吉码");
			tvTitleScore.setText("号码得分");
		}
		else{
			btnLink.setText("大师起名");
			tvTitleScore.setText("名称得分");
		}
		
		// Lines end in CRLF so the text breaks the same way in SMS and email bodies.
		result.append("分析结果\r\n\r\n");
		result.append("分析项目 : "+ analyze_name + "\r\n");
		result.append("得分 : " + score+"\r\n");
		result.append("吉凶概述: " + goodevil+ "\r\n");
		result.append("详细寓意 : " + detail + "\r\n");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.result_back:
			finish();
			break;
		case R.id.result_share:
			dialog = new TransDialog(this, R.style.Theme_Transparent, smsListener, emailListener, cancelListener);
	        dialog.show();
			break;
		case R.id.goodevil_view:
			// Refreshes every online parameter in MyGlobal before the web page opens.
			getOnlineParameters("all");
			Intent it = new Intent(this, WebViewActivity.class);
			if(bNumber==true)
				it.putExtra("type", 6);
			else
				it.putExtra("type", 7);
			startActivity(it);
			break;
		}
	}
	
	
	private View.OnClickListener smsListener = new View.OnClickListener(){
		public void onClick(View v) {
			dialog.cancel();
			Intent it = new Intent(Intent.ACTION_VIEW);
			// The "sms_body" extra with the mms-sms type asks the messaging app to open with the
			// result text prefilled.
			it.putExtra("sms_body", result.toString());
			it.setType("vnd.android-dir/mms-sms");
			startActivity(it);
		}
	};
	
	private View.OnClickListener emailListener = new View.OnClickListener(){
		public void onClick(View v) {
			dialog.cancel();
			// An empty mailto: URI lets ACTION_SENDTO match email apps without fixing a recipient.
			Uri uri = Uri.parse("mailto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_TEXT, result.toString());
			startActivity(it);
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener(){
		public void onClick(View v) {
			dialog.cancel();
		}
	};
	
	/**
	 * Only "all" is passed here; any other unrecognised string changes nothing, and a null type
	 * would throw on equals.
	 */
	private void getOnlineParameters(String type){
		MyGlobal global = (MyGlobal)getApplication();
		if(type.equals("buddist"))
		{
			global.urlBuddist = MobclickAgent.getConfigParams(this, "sea_master_url");
		}
		else if(type.equals("goodevil"))
		{
			global.urlGoodEvil =  MobclickAgent.getConfigParams(this, "sea_lucknum_url");
		}
		else if(type.equals("all"))
		{
			global.urlEval =  MobclickAgent.getConfigParams(this, "rating_url");
			global.urlBuddist = MobclickAgent.getConfigParams(this, "sea_master_url");
			global.urlGoodEvil = MobclickAgent.getConfigParams(this, "sea_lucknum_url");
			global.urlHelp = MobclickAgent.getConfigParams(this, "sea_intoduct_url");
			global.urlFeedback = MobclickAgent.getConfigParams(this, "sea_feedback_url");
			global.urlAboutUs = MobclickAgent.getConfigParams(this, "sea_ours_url");
			global.urlBuddist_Hotline = MobclickAgent.getConfigParams(this, "sea_service_phone");
			global.urlGoodEvil_Hotline = MobclickAgent.getConfigParams(this, "sea_service_phone1");
		}
	}
}
