/*
 * Collects a surname, given name, sex and birth date and time, validates them, records a history
 * row and runs the name and birthday analysis on a background thread. Input fields are copied into
 * activity fields in onClick; AnalyzeThread copies those into the shared cf object, runs the
 * analysis and posts a type 1 message, and the handler then reads cf's outputs to start the result
 * screen. The address-book path waits on a flag in MyGlobal, posts a type 2 message to open a
 * picker, and onActivityResult splits the picked name into the two name fields. bRunning keeps a
 * second analysis from starting while one is in progress.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("HandlerLeak")
public class FullnameAnalyzer extends Activity implements View.OnClickListener {
	String surname = "";
	String name = "";
	String year = "";
	String month = "";
	String day = "";
	String hour = "";
	String minute="";
	boolean bMale = true; // 是否男性，默认为男，女为false;
	/**
	 * Set when OK is accepted and cleared on every validation failure and when the handler
	 * receives the type 1 result, so repeated taps start at most one AnalyzeThread at a time.
	 */
	boolean bRunning = false;
	
	/**
	 * Shared between threads: AnalyzeThread writes its inputs and runs the analysis, then the
	 * handler on the UI thread reads its results after the message arrives.
	 */
	CalcFortune cf = new CalcFortune();
 
	EditText evYear   = null;
	EditText evMonth  = null;
	EditText evDay    = null;
	EditText evHour   = null;
	EditText evMinute = null;
	
	EditText evSurname = null;
	EditText evName = null;
	String strSurname = "";
	String strName = "";
	TextView tvMale = null;
	TextView tvFemale = null;
	String  names = "";
	ProgressDialog prog = null;
	Button btnMale = null;
	Button btnFemale = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fullname_analyze);
		btnMale	  = (Button) findViewById(R.id.fullname_checkMale);
		btnFemale = (Button) findViewById(R.id.fullname_checkFemale);
		
		Button btn = (Button) findViewById(R.id.fullname_ok);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.fullname_back);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.fullname_addrbook);
		btn.setOnClickListener(this);
	    
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		
		evSurname = (EditText) findViewById(R.id.fullname_surname);
		evName = (EditText) findViewById(R.id.fullname_name);
		
		tvMale = (TextView) findViewById(R.id.text_male);
		tvFemale = (TextView) findViewById(R.id.text_female);		
		tvMale.setOnClickListener(this);
		tvFemale.setOnClickListener(this);
		
		evYear   = (EditText) findViewById(R.id.fullname_year);
		evYear.addTextChangedListener(textWatcherInput);	
		
		evMonth  = (EditText) findViewById(R.id.fullname_month);
		evMonth.addTextChangedListener(textWatcherInput);
		evDay    = (EditText) findViewById(R.id.fullname_day);
		evDay.addTextChangedListener(textWatcherInput);
		evHour   = (EditText) findViewById(R.id.fullname_hour);
		evHour.addTextChangedListener(textWatcherInput);
		evMinute = (EditText) findViewById(R.id.fullname_minute);
		evMinute.addTextChangedListener(textWatcherInput);
 
	
		// One filter instance serves both name fields and caps each at two characters.
		// getByteLength returns the character count, so calculateMaxLength always yields mMaxByte.
		InputFilter[] filters = { new ByteLengthFilter(2) };
		evSurname.setFilters(filters);
		evName.setFilters(filters);
		
		//用最后一条历史记录填入生日
		String strSql = "select * from history";
		// The last row in cursor order supplies the birthday. Any exception while reading is
		// swallowed, leaving the fields empty, and the cursor is still closed afterwards.
		Cursor cursor = MainActivity.dbAdp.execQuery(strSql);
		if(cursor != null){
			try{
				if(cursor.getCount() > 0){
				    if(cursor.moveToLast()){
					   evYear.setText(cursor.getString(cursor.getColumnIndex("YEAR")));
					   evMonth.setText(cursor.getString(cursor.getColumnIndex("MONTH")));
				       evDay.setText(cursor.getString(cursor.getColumnIndex("DAY")));
					   evHour.setText(cursor.getString(cursor.getColumnIndex("HOUR")));	
					   evMinute.setText(cursor.getString(cursor.getColumnIndex("MINUTE")));
					}
				}
			}catch(Exception e){
			}
			cursor.close();
		}	
	}
	
	@Override
	public void onClick(View v) {
		boolean blnFind = false;
		switch(v.getId()) {
		   case R.id.fullname_back:
			   finish();
			   break;
		   case R.id.fullname_addrbook:
			   MyGlobal global = (MyGlobal) getApplication();
			   // If the address book is not loaded yet, a progress dialog is shown and a thread
			   // keeps checking the flag until it is set. It then posts a type 2 message, whose
			   // handler dismisses the dialog and opens the picker.
			   if(!global.bReadAddressBook){
				   prog = ProgressDialog.show(this, "", "请稍等!", true);
				   new Thread(){
				  	  @Override  
					  public void run(){
				  		  MyGlobal global = (MyGlobal) getApplication();
						  while(true){
							  if(global.bReadAddressBook)
								  break;
						  }
						  Message msg = handler.obtainMessage();
				  	      Bundle b = new Bundle();
				  	      b.putInt("type", 2);		
				  	      msg.setData(b);
				  	      handler.sendMessage(msg);
				  	  }
				   }.start();			   
			  }
			  else{
				  if(global.addrbook.size() == 0){
		            Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
				  }
				  else{
					  Intent it = new Intent(this, ResultList1Activity.class);
					  it.putExtra("item_type", "fullname");
					  // Request code 10 is the only one onActivityResult acts on.
					  startActivityForResult(it, 10);
			      }
			  }
			  break;
		   // The check button and its text label do the same thing, so tapping either one selects
		   // male.
		   case R.id.fullname_checkMale:
			   bMale = true;
			   btnMale.setBackgroundResource(R.drawable.check);
               btnFemale.setBackgroundResource(R.drawable.uncheck);
			   break;
		   case R.id.text_male:
			   bMale = true;
			   btnMale.setBackgroundResource(R.drawable.check);
               btnFemale.setBackgroundResource(R.drawable.uncheck);
			   break;
		   // As with male, both the button and the label select female.
		   case R.id.fullname_checkFemale:
			   bMale  = false;
			   btnFemale.setBackgroundResource(R.drawable.check);
			   btnMale.setBackgroundResource(R.drawable.uncheck);
			   break;
		   case R.id.text_female:
			   bMale  = false;
			   btnFemale.setBackgroundResource(R.drawable.check);
			   btnMale.setBackgroundResource(R.drawable.uncheck);
			   break;
		   case R.id.fullname_ok:{
			    if(bRunning)
			    	return;
			    bRunning = true;
			    
				// The views are looked up again by id; they are the same widgets held in the
				// evSurname and evYear fields.
				surname = ((EditText)findViewById(R.id.fullname_surname)).getText().toString();
				name    = ((EditText)findViewById(R.id.fullname_name)).getText().toString(); 
				
				year    = ((EditText)findViewById(R.id.fullname_year)).getText().toString();
				month   = ((EditText)findViewById(R.id.fullname_month)).getText().toString();
				day     = ((EditText)findViewById(R.id.fullname_day)).getText().toString();
				hour    = ((EditText)findViewById(R.id.fullname_hour)).getText().toString();	
				minute  = ((EditText)findViewById(R.id.fullname_minute)).getText().toString();	
				    
				// The character check on the full name runs before the length checks, so an
				// unknown character is reported even when the length is also wrong. The toast
				// quotes cf.errorChars.
				blnFind = cf.isValidChineseChars(surname + name);
				if(!blnFind){				
					Toast.makeText(this, "没找到 <" + cf.errorChars + "> 在数据库，这样的姓名不能分析！",Toast.LENGTH_SHORT).show();
		            bRunning = false;
					break;
				}
				// Each part must be one or two characters, which limits the full name to between
				// two and four characters.
				if((surname.length() < 1) || (surname.length() > 2)){
					Toast.makeText(this, "可输入2-4个字的中文姓氏",Toast.LENGTH_LONG).show();
					bRunning = false;
					break;
				}
				
				if((name.length() < 1) || (name.length() > 2)){
					Toast.makeText(this, "可输入2-4个字的中文名字",Toast.LENGTH_LONG).show();
					bRunning = false;
					break;
				}
				
				// Empty birthday fields fall back to defaults. With everything blank, the entry
				// becomes year 1980, month 3, day 3, at 0:00.
				if(year.length() == 0)
					year = "1980";
				if(month.length() == 0)
					month = "3";
				if(day.length() == 0)
					day = "3";
				if(hour.length() == 0)
					hour = "0";
				if(minute.length() == 0)
					minute = "0";
				
				// The year must parse and lie in 1902..2025. For example, "1901" fails the range
				// check and "19a0" fails the parse, and both show the same toast.
				int number;
				try{
					number = Integer.parseInt(year);
				}
				catch(Exception e){
					Toast.makeText(this, "只限于1902 - 2025年。", Toast.LENGTH_LONG).show();
					bRunning = false;
					break;
				}
				if((number < 1902) || (number > 2025)){
					Toast.makeText(this, "只限于1902 - 2025年。", Toast.LENGTH_LONG).show();
					bRunning = false;
					break;				
				}
				
				//检测输入的生日是否合法
				if(!CalcFortune.isValidDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day))) {
					bRunning = false;
					break;
				}
				
				String strSql;
				// Every value goes through sqlEscape, which doubles single quotes. A failed insert
				// is ignored, so the analysis still runs.
				strSql = "INSERT INTO history (NAME,YEAR,MONTH,DAY,HOUR,MINUTE) VALUES(";
				strSql += "'" + sqlEscape(surname + name) + "',";
				strSql += "'" + sqlEscape(year)  + "',";
				strSql += "'" + sqlEscape(month) + "',";
				strSql += "'" + sqlEscape(day)   + "',";
				strSql += "'" + sqlEscape(hour)  + "',";
				strSql += "'" + sqlEscape(minute)  + "');";
				try{
					MainActivity.dbAdp.execRawQuery(strSql);
				}
				catch(Exception e){}
				
				// The handler dismisses this dialog when AnalyzeThread posts its type 1 message.
				// As a daemon thread, it does not keep the process alive.
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				AnalyzeThread analyzeThread = new AnalyzeThread();
				analyzeThread.setDaemon(true);
				analyzeThread.start();				
		   }
		   
		   // The fullname_ok block has no break of its own, so control falls into default, which
		   // only breaks.
		   default:
			   break;
		}
	}
	
	/**
	 * Created as a field initializer while the activity is being built on the main thread, so
	 * handleMessage runs on the UI thread. Both senders showed prog before posting, which is why
	 * it is dismissed first for every type.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	int type = msg.getData().getInt("type");
	    	prog.dismiss();
	    	
	    	switch(type){
	    	   case 1:{
			       boolean bResult = msg.getData().getBoolean("result");
			       bRunning = false;
			       // On success, every field is read from cf, which AnalyzeThread filled before
			       // posting the message.
			       if(bResult){		    	   
			    	   // The extras copy cf's results under their own keys. Several keys, such as
			    	   // animal, recomend, prohibit and five_fortune, differ from the cf field
			    	   // names they carry.
			    	   Intent it = new Intent(FullnameAnalyzer.this, Result5Activity.class);
			    	   it.putExtra("surname",    cf.surName);
					   it.putExtra("name",       cf.name);				 
					   it.putExtra("score",      cf.score);
					   it.putExtra("en_name",    cf.enName);
					   it.putExtra("year",       cf.year);
					   it.putExtra("month",      cf.month);
					   it.putExtra("day",        cf.day);
					   it.putExtra("hour",       cf.hour);
					   it.putExtra("TWX",        cf.TWX);
					   it.putExtra("RWX",        cf.RWX);
					   it.putExtra("DWX",        cf.DWX);
					   it.putExtra("ZWX",        cf.ZWX);
					   it.putExtra("WWX",        cf.WWX);
					   it.putExtra("TGJX",       cf.TGJX);
					   it.putExtra("RGJX",       cf.RGJX);
					   it.putExtra("DGJX",       cf.DGJX);
					   it.putExtra("WGJX",       cf.WGJX);
					   it.putExtra("ZGJX",       cf.ZGJX);
					   it.putExtra("TGSM",       cf.TGSM);
					   it.putExtra("RGSM",       cf.RGSM);
					   it.putExtra("DGSM",       cf.DGSM);
					   it.putExtra("WGSM",       cf.WGSM);
					   it.putExtra("ZGSM",       cf.ZGSM);
					   it.putExtra("ZY11",       cf.ZY11);
					   it.putExtra("ZY12",       cf.ZY12);
					   it.putExtra("ZY21",       cf.ZY21);
					   it.putExtra("ZY22",       cf.ZY22);
					   it.putExtra("animal",     cf.shuxiang);
					   it.putExtra("recomend",   cf.bsy);
					   it.putExtra("prohibit",   cf.bsn);
					   it.putExtra("three_goodevil", cf.SCJX);
					   it.putExtra("three_content",  cf.SCSM);
					   it.putExtra("grow_fortune",   cf.gzwx);
					   it.putExtra("five_fortune",   cf.Z_Y1);
					   it.putExtra("shuInfo",cf.shuInfo);
						startActivity(it);
			       }
			       else{
			           // A false result from nameAnalyzer ends here with a toast naming
			           // cf.errorChars, and no result screen is started.
			           Toast.makeText(FullnameAnalyzer.this, "没找到" + cf.errorChars + "在数据库，这样的姓名不能分析！", Toast.LENGTH_SHORT).show();
		           }
			       break;
	    	   }
	    	   // Type 2 comes from the address-book wait thread. It repeats the empty check from
	    	   // onClick because the book was not loaded when that check would have run.
	    	   case 2:{
	    		   MyGlobal global = (MyGlobal) getApplication();
	    		   if(global.addrbook.size() == 0){
	    	            Toast.makeText(FullnameAnalyzer.this, "没有记录", Toast.LENGTH_SHORT).show();
	    		   }
	    		   else{
	    			   Intent it = new Intent(FullnameAnalyzer.this, ResultList1Activity.class);
	    			   it.putExtra("item_type", "fullname");
	    			   startActivityForResult(it, 10);
	    	      }
	    		   break;
	    	   }
	    	   default:
	    		   break;
	    	}
	    }
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A missing position extra falls back to 0. If divName returns null, both name fields are
	    // left unchanged. super is called on every path.
	    if(resultCode == Activity.RESULT_OK && requestCode == 10){
	    	MyGlobal global = (MyGlobal) getApplication();
	    	int pos = data.getIntExtra("position", 0);	
	    	String value = global.addrbook.get(pos).name;
	    	String[] fullname = cf.divName(value);
	        if(fullname == null)
	        	return;
	        
	        TextView tvSurname = (TextView) findViewById(R.id.fullname_surname);
	        tvSurname.setText(fullname[0]);
	        TextView tvName = (TextView) findViewById(R.id.fullname_name);
	        tvName.setText(fullname[1]);
	    }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the activity's input fields into cf, then runs nameAnalyzer for the result flag and
	 * birthdayAnalyzer regardless of that flag. It then posts a type 1 message carrying the flag.
	 */
	class AnalyzeThread extends Thread {
		boolean bResult = false;
				
		public void run(){		
		    cf.surName = surname;
		    cf.name = name;
		    cf.year = year;
			cf.month = month;
			cf.day = day;
			cf.hour = hour;
			cf.minute = minute;
			cf.bMale = bMale;
			
			bResult = cf.nameAnalyzer();
			cf.birthdayAnalyzer();
            	
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 1);		
			b.putBoolean("result", bResult);			
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}	
	
	public class ByteLengthFilter implements InputFilter{
		protected int mMaxByte;
		public ByteLengthFilter(int maxbyte)
		{
			mMaxByte = maxbyte;			
		}
		
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Any inserted character found in this set is dropped, which covers ASCII digits and
			// letters plus common ASCII and full-width punctuation, so only other characters reach
			// the name fields.
			String strRange = "[`1234567890-=\\~!@#$%^&*()_+|<>;':\",.?/〉。：；，…-——…—《#￥%……—*（）——-+=|{}“”？〉  ,.~`±×÷•°】【℃®€£©™‘’√、！℉®ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]";	
			String expected = new String();
			expected += dest.subSequence(0, dstart);            //取目标的前面部分
			expected += source.subSequence(start, end);         //取源码的被选中的部分
			expected += dest.subSequence(dend, dest.length());  //取目标的后面部分
			
			// keep is the room left after the untouched part of dest. Example: dest "王", inserting
			// "ab李" at the end gives expected length 4, calculateMaxLength 2, and keep = 2 - (1 -
			// 0) = 1.
			int keep = calculateMaxLength(expected) - (dest.length() - (dend - dstart));
			if(keep <= 0)
				return "";
			// Only the first keep characters of the insertion are considered. In the example above
			// that is just "a", which is in strRange, so "" is returned and nothing is inserted.
			int mEnd = ((keep >= (end - start)) ? end : (start + keep));

			char keyTemp;
			String valideStr = "";
			//只取被选中的部分
			for(int i = start; i < mEnd; i++){
				keyTemp = source.charAt(i);
				String strOne = String.valueOf(keyTemp);
				if(!strRange.contains(strOne)){
					valideStr += strOne;
				}
			}

			return valideStr;
		}
		
		protected int calculateMaxLength(String expected) {
			// The extra-width term is the difference between getByteLength and length, which is
			// always zero here.
			return mMaxByte - (getByteLength(expected) - expected.length());
		}

		/**
		 * Returns the character count, or 0 if length() throws, for example when str is null.
		 */
		private int getByteLength(String str) {
			int i = 0;
			try {
				i = str.length();
			} catch (Exception e) {
			}
			return i;
		}
	}
	
	/**
	 * Looks up a type 3 history row whose name matches the given name only, without the surname.
	 * If one exists, the first match's date and time are updated by id; otherwise a new type 3 row
	 * is inserted.
	 */
	public void pushToDatabase(){
		String strQuery = "select * from history where name='" + sqlEscape(name)  + "' and type = 3";
		Cursor cursor1 = MainActivity.dbAdp.execQuery(strQuery);
		if(cursor1 != null && cursor1.getCount() != 0){
			cursor1.moveToFirst();
			strQuery = "update history set year='" + sqlEscape(year) + "' ,month='" + sqlEscape(month) + "' ,day='" +
				       sqlEscape(day) + "' ,hour='" + sqlEscape(hour) + "' ,minute='" + sqlEscape(minute) + "' where id=" + cursor1.getInt(cursor1.getColumnIndex("id"));
		    MainActivity.dbAdp.execRawQuery(strQuery);
		}
		else{
			strQuery = "insert into history (name,year,month,day,hour,minute,type) values ('" + sqlEscape(name) + "','" +
				   sqlEscape(year) + "','" + sqlEscape(month) + "','" + sqlEscape(day) + "','" + sqlEscape(hour) + "','" + sqlEscape(minute) + "', 3)";
			MainActivity.dbAdp.execRawQuery(strQuery);
		}
		if(cursor1 != null) cursor1.close();
	}
	
	//SQL字符串中的单引号转义
	private static String sqlEscape(String s) {
		// A null argument passes through as null rather than being escaped.
		return s == null ? null : s.replace("'", "''");
	}
	
	//校验生日输入，不合法的内容清空
	TextWatcher textWatcherInput = new TextWatcher(){  
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	        
	    }  
	    
	    @Override  
	    public void afterTextChanged(Editable s) {  
	       
	    }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    // All five birthday fields share this watcher, and each keystroke re-checks all of
		    // them. Calling setText inside fires the watcher again on the edited field, so a
		    // cleared field is re-checked as empty and skipped.
		    int nYear = 0, nMonth = 0, nDay = 0, nHour = 0, nMinute = 0;
		    String sYear = evYear.getText().toString();
		    String sMonth = evMonth.getText().toString();
		    String sDay = evDay.getText().toString();
		    String sHour = evHour.getText().toString();
		    String sMinute = evMinute.getText().toString();
		    
			if(sYear.length() > 0){
			    try{
			    	nYear = Integer.parseInt(sYear);
			    }
			    catch(Exception e){
			    	evYear.setText("");
			    	return; 
			    }
			    // More than 4 digits keeps the first four in the year field and moves focus to month.
			    if(sYear.length() > 4){
			    	evYear.setText(sYear.substring(0, 4));
			    	evMonth.requestFocus();
			    }
			}
			
		    if(sMonth.length() > 0){
		    	try{
		    	   nMonth = Integer.parseInt(evMonth.getText().toString());
		    	}
		    	catch(Exception e){
		    		evMonth.setText("");
		    	}
		    	// A failed parse leaves nMonth at 0, so this range check clears the field as well.
		    	// For example, "13" is cleared.
		    	if(nMonth < 1 || nMonth > 12)
		    		evMonth.setText("");
		    }
		    
		    if(sDay.length() > 0){
		    	try{
		    	   nDay = Integer.parseInt(evDay.getText().toString());
		    	}
		    	catch(Exception e){
		    		evDay.setText("");
		    	}
		    	// Day is checked against the calendar only when year and month both parsed as
		    	// non-zero. For example, year 2023, month 2 and day 30 clear the day.
		    	if(nDay < 1 || nDay > 31)
		    		evDay.setText("");
		    	else if(nYear != 0 && nMonth != 0)
		    		if(!CalcFortune.isValidDate(nYear, nMonth, nDay))
		    			evDay.setText("");
		    }
		    
		    if(sHour.length() > 0){
		    	try{
		    	   nHour = Integer.parseInt(evHour.getText().toString());
		    	}
		    	catch(Exception e){
		    		evHour.setText("");
		    	}		    	
		    	// A failed parse leaves nHour at 0, which is within 0..23. The field is still
		    	// cleared by the catch block above.
		    	if(nHour < 0 || nHour > 23)
		    		evHour.setText("");
		    }
		    
		    if(sMinute.length() > 0){
		    	try{
		    	   nMinute = Integer.parseInt(evMinute.getText().toString());
		    	}
		    	catch(Exception e){
		    		evMinute.setText("");
		    	}		    	
		    	// Minutes must lie in 0..59, so "60" is cleared.
		    	if(nMinute < 0 || nMinute > 59)
		    		evMinute.setText("");
		    }  
		}
	};
}
