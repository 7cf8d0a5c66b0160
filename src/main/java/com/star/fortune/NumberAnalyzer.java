/*
 * Checks a phone number typed by the user or picked from the address book, then scores it on a
 * background thread. A number_ok click validates the input, shows a progress dialog and starts an
 * AnalyzeThread. That thread fills the shared CalcFortune cf and posts a type 1 message, and
 * handler, bound to the activity's thread, dismisses the dialog and opens ResultActivity with cf's
 * fields. A number_addrbook click opens ResultList1Activity at once, or, while the address book is
 * still loading, waits on a thread that posts type 2 so handler opens it later; the chosen number
 * comes back through onActivityResult.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NumberAnalyzer extends Activity implements View.OnClickListener{
	
	String number = "";
	String names = "";
	ProgressDialog prog = null;
	/**
	 * Blocks a second analysis while one is running; set on number_ok, cleared on an input error
	 * or when handler receives the type 1 result.
	 */
	boolean bRunning = false;
	/**
	 * Shared with AnalyzeThread, which writes name and the results; handler reads them only after
	 * that thread's message arrives.
	 */
	CalcFortune cf = new CalcFortune();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.number_analyze);
		
        Button btn = (Button) findViewById(R.id.number_ok);
        btn.setOnClickListener(this); 		

        btn = (Button) findViewById(R.id.number_back);
        btn.setOnClickListener(this); 		

        btn = (Button) findViewById(R.id.number_addrbook);
        btn.setOnClickListener(this); 		
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.number_back:
			finish();
			break;
			
		case R.id.number_addrbook:
			final MyGlobal global = (MyGlobal)getApplication();
			
			if (global.bReadAddressBook == false)
			{
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				
				// wait until the address book has been read, then report back
				new Thread() {
					public void run() {
						MyGlobal global = (MyGlobal)getApplication();
						while(global.bReadAddressBook == false)
						{
						}
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("type", 2);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}.start();
			}
			else
			{
				if (global.isEmpty("phone") == true)
				{
					Toast.makeText(NumberAnalyzer.this, "没有记录", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent it = new Intent(this, ResultList1Activity.class);
					it.putExtra("item_type", "number");
					// Request code 10 is the one onActivityResult checks before taking the picked
					// number.
					startActivityForResult(it, 10);
				}
			}
			break;
			
		case R.id.number_ok:
			if (bRunning == false)
			{
				bRunning = true;
				
		        EditText et = (EditText) findViewById(R.id.number_edit_title);
		        number = et.getText().toString();
		
		        if (number.length() == 0)
		        {
		        	Toast.makeText(this, "请输入号码！", Toast.LENGTH_SHORT).show();
		        	bRunning = false;
		        	return;
		        }
		        
				// Only the last four characters are test-parsed, so "138-0013" passes because
				// "0013" parses, while "12ab" fails; characters before the last four are not
				// checked.
				String strTmp = number;
				
				if (number.length() > 4)
				{
					strTmp = number.substring(number.length()-4);
				}
		        
		        try {
					Integer.parseInt(strTmp);
					
		        	} catch (Exception ex)
		        {
		        	Toast.makeText(this, "请输入号码！", Toast.LENGTH_SHORT).show();
		        	bRunning = false;
		        	return;
		        }
		        
				prog = ProgressDialog.show(this, "", "请稍等!", true);
		
		        // begin thread go calc fortune 
				AnalyzeThread analyzeThread = new AnalyzeThread(number);
				analyzeThread.setDaemon(true);
				analyzeThread.start();
              
			}
		}
	}
	
    @Override
    protected void onActivityResult (int requestCode,
            int resultCode, Intent data){
        // Any other request code, or a cancelled pick, leaves the edit box unchanged, and the
        // super call below runs in every case.
        if (resultCode == RESULT_OK && requestCode == 10)
        {
			String value = filterPhoneNumber(data.getStringExtra("number"));
			
			// A value of exactly 18 characters is kept whole, and a longer one is cut to 18.
			if (value.length() > 18)
			{
				value = value.substring(0, 18);
			}
			
			TextView tvNumber = (TextView) findViewById(R.id.number_edit_title);
			tvNumber.setText(value);
       }
 
        super.onActivityResult(requestCode, resultCode, data);
    }	
	
	/**
	 * Removes dashes and "++86", then keeps each character that Integer.parseInt reads as one
	 * digit, dropping spaces, "+", brackets and letters. Example: "++86-138-0000-1234" loses its
	 * dashes to become "++8613800001234", then its prefix to become "13800001234"; a plain "+86"
	 * keeps its 86.
	 */
	private String filterPhoneNumber(String number)
	{
		number = number.replace("-", "");
		number = number.replace("++86", "");
		
		int iResult = 0;
		String strResult = "";
		for (int i=0; i<number.length(); i++)
		{
			try {
				iResult = Integer.parseInt(number.substring(i, i+1));
				strResult = strResult + iResult; 
			} catch (Exception exp)
			{
				
			}
		}
		return strResult;
	}
	
	 /**
	  * Adds number to the history table with type 1 unless a row with that name and type already
	  * exists; the date columns each get a single space.
	  */
	 public void pushToDatabase()
	 {
		// Single quotes are doubled so the number stays inside the quoted SQL literal.
		String safeNumber = number.replace("'", "''");
		String strQuery = "select * from history where name='" + safeNumber + "' and" + " type = 1";
		 
		Cursor cursor = MainActivity.dbAdp.execQuery(strQuery);
		
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null) cursor.close();
			strQuery = "insert into history (name,year,month,day,hour,minute,type) values ('" + safeNumber + "',' ', ' ',' ',' ',' ',1)";
		}
		else {
			cursor.close();
			return;
		}
		MainActivity.dbAdp.execRawQuery(strQuery);
	 }	

     /**
      * Keeps its own reference to the number given at construction, so later reassignment of the
      * activity's number field does not change what it analyzes.
      */
     class AnalyzeThread extends Thread {
		boolean bResult = false;
     	private String code = "";
 		public AnalyzeThread(String number)
 		{
 			code = number;
 		}

 		@Override
 		public void run() {
 	        cf.name = code;
 	        bResult = cf.numberAnalyzer();
 	        
 			Message msg = handler.obtainMessage();
 			Bundle b = new Bundle();
 			b.putBoolean("result", bResult);
 			b.putInt("type", 1);
 			msg.setData(b);
 			handler.sendMessage(msg);
 		}
     } 	
	 
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Type 1 is the calculation result from AnalyzeThread, type 2 the address-book-ready
			// signal; prog is dismissed for both, so each sender must have shown it first.
			int type = msg.getData().getInt("type");
			
			prog.dismiss();
			
			switch(type)
			{
			case 1:
				{
					boolean bResult = msg.getData().getBoolean("result");
					// Cleared here rather than at thread start, so number_ok stays blocked until
					// the result has been handled.
					bRunning = false;
					
					if (bResult == true)
					{		        
				        Intent it = new Intent(NumberAnalyzer.this, ResultActivity.class);
				        
				        it.putExtra("item_name", cf.name);
				        it.putExtra("number", true);
				        it.putExtra("score", cf.score);
				        it.putExtra("goodevil", cf.goodevil);
				        it.putExtra("detail", cf.detail);
				        NumberAnalyzer.this.startActivity(it);
					}
					else
					{
						Toast.makeText(NumberAnalyzer.this, "未有探索结果!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Repeats onClick's address-book check once the waiting thread reports that reading
			// has finished.
			case 2:
				{
					MyGlobal global = (MyGlobal)getApplication();
					
					if (global.isEmpty("phone") == true)
					{
						Toast.makeText(NumberAnalyzer.this, "没有记录", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent it = new Intent(NumberAnalyzer.this, ResultList1Activity.class);
						it.putExtra("item_type", "number");
						startActivityForResult(it, 10);
					}
				}
				break;
			}
		}	
	};	
}
