/*
 * Lets the user type a title, limit and clean that input, and hand it to CalcFortune for analysis
 * on a background thread. Button clicks in onClick either start AnalyzeThread or open
 * ResultList1Activity to pick a saved title. Worker threads post Bundles with a "type" key to
 * handler, which runs on the UI thread: type 1 carries the analysis result and type 2 says the
 * address book is ready. Field prog is shown before each worker starts and handler dismisses it,
 * so each background job must end by posting exactly one message.
 */
package com.star.fortune;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TitleAnalyzer extends Activity implements View.OnClickListener {

	/**
	 * Holds the text read from the edit box when OK is pressed; pushToDatabase reads it later.
	 */
	String title = "";
	String names = "";
	
	ProgressDialog prog = null;
	/**
	 * Stops a second analysis from starting while one is running; set on OK and cleared on empty
	 * input or when handler receives type 1.
	 */
	boolean bRunning = false;
	/**
	 * Shared between threads: AnalyzeThread sets cf.name and runs the analysis, and handler reads
	 * name, bihua, score, goodevil and detail after the type 1 message arrives.
	 */
	CalcFortune cf = new CalcFortune();
	String strTitle = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
			   
	    setContentView(R.layout.title_analyze);	   		
	    
	    Button btn = (Button)findViewById(R.id.title_ok);
	    btn.setOnClickListener(this);
	    Button btn1 = (Button)findViewById(R.id.title_back);
	    btn1.setOnClickListener(this);
	    Button btn2 = (Button)findViewById(R.id.title_addrbook);
	    btn2.setOnClickListener(this);
	    
	    EditText et = (EditText)findViewById(R.id.title_edit_title);
	    
	    // Caps the title at 20 units and strips the characters listed in ByteLengthFilter.
	    InputFilter[] filters = {new ByteLengthFilter(20)};
	    et.setFilters(filters);
  	   		    
	}
	
	/**
	 * An InputFilter that returns the part of each edit to keep; returning an empty string rejects
	 * the whole insertion.
	 */
	public class ByteLengthFilter implements InputFilter {
        protected int mMaxByte;
 
        public ByteLengthFilter(int maxbyte) {
            mMaxByte = maxbyte;
        }
 
        // 限制输入长度，并去掉strRange中的字符
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	// Each single character of source is tested with contains against this whole string,
        	// so the square brackets also count as characters and "-" marks no range.
        	String strRange = "[`1234567890-=\\~!@#$%^&*()_+|<>;':\",.?/\u3009\u3002\uff1a\uff1b\uff0c\u2026-\u2014\u2014\u2026\u2014\u300a#\uffe5%\u2026\u2026\u2014*\uff08\uff09\u2014\u2014-+=|{}\u201c\u201d\uff1f\u3009  ,.~`\u00b1\u00d7\u00f7\u2022\u00b0\u3011\u3010\u2103\u00ae\u20ac\u00a3\u00a9\u2122\u2018\u2019\u221a\u3001\uff01\u2109\u00aeABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]";
 
		    // Builds the text as it would read after the edit, by splicing the new chunk into
		    // dest.
		    String expected = new String();
		    expected += dest.subSequence(0, dstart);
		    expected += source.subSequence(start, end);
		    expected += dest.subSequence(dend, dest.length());
		    
		    // Room left for new text: the limit minus the dest characters that stay. Example: dest
		    // holds 18 chars and nothing is selected, so keep = 20 - 18 = 2, and pasting 5 chars
		    // keeps only the first 2.
		    int keep = calculateMaxLength(expected)
                    - (dest.length() - (dend - dstart));
                    
            String valideStr = "";
		    if(keep <= 0) {
		    	return valideStr;
		    } else {
		    	int mEnd = 0;
		    	
		    	// If the whole new chunk fits, it is kept; otherwise it is cut to keep characters
		    	// starting at start.
		    	if(keep >= (end-start)) {
		    		mEnd = end;
		    	} else	{
		    		mEnd = start + keep;
		    	}
		    	valideStr = "";
		    	
		    	// Filtering runs after the cut, so the result can be shorter than keep when listed
		    	// characters are removed.
		    	for(int i=start;i<mEnd;i++) {
		    	    String strOne = String.valueOf(source.charAt(i));
		    	    if(!strRange.contains(strOne)) {
		    	        valideStr += strOne;
		    	    }
		    	}
		    	
		    	return valideStr;
		    }
	    
        }

 
        protected int calculateMaxLength(String expected) {
            // getByteLength returns str.length(), so the subtraction is zero and this returns
            // mMaxByte for any input.
            return mMaxByte - (getByteLength(expected)-expected.length());
        }
        
        /** 
         * 返回字符串的长度
         */  
        private int getByteLength(String str)  
        {  
            int i = 0;  
            try  
            {  
               i = str.length();
            }  
            catch(Exception ex)  
            {  
            }
            return i;  
        }
 
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_addrbook:
		{
			MyGlobal global = (MyGlobal)getApplication();
			// If the address book is not loaded yet, a worker thread waits for it and handler type
			// 2 then runs the same check as the else branch.
			if(global.bReadAddressBook == false) {
			//	等待通讯录读取完成
				prog = ProgressDialog.show(TitleAnalyzer.this, "", "请稍等!", true);
				new Thread() {
					public void run() {
						MyGlobal global = (MyGlobal)getApplication();
						
						// Busy-waits until another thread sets bReadAddressBook to true.
						while(global.bReadAddressBook == false) {
						};
						
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("type", 2);
						msg.setData(b);
						handler.sendMessage(msg);

					}
				}.start();
			} else {
				// When MyGlobal reports no "company" entries, a toast is shown and no list is
				// opened.
				if(global.isEmpty("company")) {
    				Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
    				return ;
    			}
			    Intent it = new Intent(this, ResultList1Activity.class);
    			it.putExtra("item_type", "title");
    			// Request code 10 is matched in onActivityResult, which copies the chosen title
    			// into the edit box.
    			startActivityForResult(it, 10);
			}
		}
			break;
		case R.id.title_ok:
			if(!bRunning) {
				bRunning = true;
				EditText tvName = (EditText)findViewById(R.id.title_edit_title);
	        	title = tvName.getText().toString();
	        	
	        	if(title.length() == 0)		//	首先判断名称录入
	        	{
	        		Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
	        		bRunning = false;
	        		return ;
	        	}
	        	
	        	// The dialog stays up until handler gets the type 1 message.
	        	prog = ProgressDialog.show(TitleAnalyzer.this, "", "请稍等!", true);
	        	AnalyzeThread analyzeThread = new AnalyzeThread(title);
				// A daemon thread does not keep the process alive if the activity goes away.
				analyzeThread.setDaemon(true);
				analyzeThread.start();
	        	
			}			
			break;
		default:
				break;			
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful return from the title list (request code 10) fills in the edit box.
    	if (resultCode == Activity.RESULT_OK && requestCode == 10) {
    		String value = data.getStringExtra("title");
    	    EditText tvNumber = (EditText)findViewById(R.id.title_edit_title);
    	    tvNumber.setText(value);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void pushToDatabase() {
    	Cursor cursor;
    	// Doubling single quotes keeps a quote in the title from ending the SQL string literal.
    	String safeTitle = title.replace("'", "''");
    	String strQuery = "select * from history where name='" + safeTitle + "' and type = 2";
    	cursor = MainActivity.dbAdp.execQuery(strQuery);
    	// With no cursor or no matching row, a type 2 history row is inserted with blank date
    	// fields; otherwise the cursor is closed and the title list is opened.
    	if(cursor == null || cursor.getCount() == 0) {
    		if(cursor != null) cursor.close();
    		strQuery = "insert into history (name,year,month,day,hour,minute,type) values ('"+safeTitle+"',' ', ' ',' ',' ',' ',2)";
    		MainActivity.dbAdp.execRawQuery(strQuery);
    	} else {
    		cursor.close();
    		MyGlobal global = (MyGlobal)getApplication();
			if(global.isEmpty("company")) {
   				Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
   				return ;
   			}
		    Intent it = new Intent(this, ResultList1Activity.class);
   			it.putExtra("item_type", "title");
   			startActivityForResult(it, 10);
    	}
    }
	
	/**
	 * Runs on the UI thread. Type 1 is the analysis result from AnalyzeThread; type 2 signals that the
	 * address book is ready.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            
            // Both message types were started by showing prog, so it is dismissed before either
            // case runs.
            prog.dismiss();
            
            switch (type) {
                case 1:
                	boolean bResult = msg.getData().getBoolean("result");
                	
                	// Cleared only here, so OK stays blocked until the analysis reports back.
                	bRunning = false;
                	
                    if (bResult) {
                    	Intent it = new Intent(TitleAnalyzer.this, ResultActivity.class);
    		    		it.putExtra("item_name", cf.name);	
    		    		it.putExtra("number", false);
    		    		it.putExtra("bihua", cf.bihua);
    		    		it.putExtra("score", cf.score);
    		    		it.putExtra("goodevil", cf.goodevil);
    		    		it.putExtra("detail", cf.detail);
    		    		startActivity(it);
    		    				    		
                    } else {
        				//	没有结果
                        Toast.makeText(TitleAnalyzer.this, "未有探索结果!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                	MyGlobal global = (MyGlobal)getApplication();
                	
                	if(global.isEmpty("company")) {
        				Toast.makeText(TitleAnalyzer.this, "没有记录", Toast.LENGTH_SHORT).show();
        				return ;
        			}
        		    Intent it = new Intent(TitleAnalyzer.this, ResultList1Activity.class);
        			it.putExtra("item_type", "title");
        			startActivityForResult(it, 10);
                	break;
            }
        }
    };
	
   /**
    * Runs the analysis off the UI thread and reports a boolean result as a type 1 message.
    */
   class AnalyzeThread extends Thread {
		String code = "";
		boolean bResult = false;
		String strSql = "";
		
		public AnalyzeThread(String title) {
			code = title;
		}
		public void run() {
		    // Only the characters getValideChineChars returns from the typed title are analysed.
		    cf.name = cf.getValideChineChars(code);
			bResult = cf.titleAnalyzer();
			Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("result", bResult);
            b.putInt("type", 1);
            msg.setData(b);
            handler.sendMessage(msg);
		    
		}	
	}
}
