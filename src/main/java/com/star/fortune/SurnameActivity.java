/*
 * Collects a surname, optional given-name characters, sex, a one- or two-character name choice and
 * a birth date and time, then runs a CalcFortune surname analysis on a background thread. A shared
 * TextWatcher clears date and time fields as soon as they hold values out of range, and
 * ByteLengthFilter caps the name fields. Pressing OK copies the fields into activity state,
 * validates them and shows a progress dialog before starting AnalyzeThread. The thread fills cf,
 * runs the analysis and posts messages back through handler. A "finish" message opens
 * ResultList1Activity when the analysis returned names.
 */
package com.star.fortune;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SurnameActivity extends Activity implements View.OnClickListener{

	/**
	 * Snapshot of the inputs taken when OK is pressed; AnalyzeThread reads these and the "finish"
	 * branch of handler passes them on as extras.
	 */
	String surname="" ;
	String name1="" ;
	String name2="" ;
	String year="" ;
	String month="" ;
	String day="" ;
	String hour="" ;
	String minute="" ;
	boolean bMale=true ;
	/**
	 * When false, name2 is forced empty on OK and only name1 goes to cf.
	 */
	boolean bTwoChar=true ;
	/**
	 * Result of cf.surnameAnalyzer(); an empty string means no result screen is opened.
	 */
	String names ="" ;

	EditText evSurname=null ;
	EditText evName1=null ;
	EditText evName2=null ;
	EditText evYear=null ;
	EditText evMonth=null ;
	EditText evDay=null ;
	EditText evHour=null ;
	EditText evMinute=null ;
	String strSurname="" ;
	String strName1="" ;
	String strName2="" ;

	CalcFortune cf=new CalcFortune() ;
	ProgressDialog prog=null ;

	Button btnMale=null ;
	Button btnFemale=null ;
	Button btnOneChar=null ;
	Button btnTwoChar=null ;
	TextView tvMale=null ;
	TextView tvFemale=null ;
	/**
	 * Shared by all five date and time fields, so every edit rechecks all of them, not just the
	 * field that changed.
	 */
	TextWatcher textWatcherInput=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int nYear=0 ;
			int nMonth=0 ;
			int nDay=0 ;
			int nHour=0 ;
			int nMinute=0 ;
			// Each setText below fires this watcher again, so the next pass sees the corrected
			// text.
			String sYear=evYear.getText().toString() ;
			String sMonth=evMonth.getText().toString() ;
			String sDay=evDay.getText().toString() ;
			String sHour=evHour.getText().toString() ;
			String sMinute=evMinute.getText().toString() ;
			try{
			if(sYear.length()>0){
				try{
					// On a parse failure the field is cleared and the value stays 0.
					nYear=Integer.parseInt(sYear) ;
				}catch(Exception e){
					evYear.setText("") ;
				}
				// After more than four year characters the year field keeps its first four and input
				// moves on to month.
				if(sYear.length()>4){
					evYear.setText(sYear.substring(0, 4)) ;
					evMonth.requestFocus() ;
				}
			}
			if(sMonth.length()>0){
				try{
					nMonth=Integer.parseInt(sMonth) ;
				}catch(Exception e){
					evMonth.setText("") ;
				}
				// A month that fails to parse stays 0, so this check clears it too.
				if(nMonth<1||nMonth>12){
					evMonth.setText("") ;
				}
			}
			if(sDay.length()>0){
				try{
					nDay=Integer.parseInt(sDay) ;
				}catch(Exception e){
					evDay.setText("") ;
				}
				if(nDay<1||nDay>31){
					evDay.setText("") ;
				}else{
					// A day is checked against its month only once year and month are both set,
					// e.g. 2001, 2, 30 is cleared if cf.isValidDate rejects it.
					if(nYear!=0&&nMonth!=0){
						if(!cf.isValidDate(nYear, nMonth, nDay))evDay.setText("") ;
					}
				}
			}
			if(sHour.length()>0){
				try{
					nHour=Integer.parseInt(sHour) ;
				}catch(Exception e){
					evHour.setText("") ;
				}
				if(nHour<0||nHour>23){
					evHour.setText("") ;
				}
			}
			if(sMinute.length()>0){
				try{
					nMinute=Integer.parseInt(sMinute) ;
				}catch(Exception e){
					evMinute.setText("") ;
				}
				if(nMinute<0||nMinute>59){
					evMinute.setText("") ;
				}
			}
			}catch(Exception e){}
		}
	} ;

	/**
	 * Runs on the main thread. Messages come from AnalyzeThread and from cf through setHandler. Every
	 * message dismisses the current progress dialog, so each sender must have shown one first.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// prog must not be null here; onClick and the dialog buttons always show one before a
			// message can arrive.
			prog.dismiss() ;
			String type=msg.getData().getString("type") ;
			// "question" pauses cf until the user picks a button. Both buttons clear cf.bLoop,
			// which cf polls, and bContinue chooses whether it goes on; the back key
			// stops as 停止 does. A new progress dialog is shown so the next message has one to
			// dismiss.
			if(type.equals("question")){
				String strMessage=msg.getData().getString("message") ;
				AlertDialog alertDlg=new AlertDialog.Builder(SurnameActivity.this)
					.setTitle("通知").setMessage(strMessage)
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prog=ProgressDialog.show(SurnameActivity.this,"", "请稍等!",true) ;
							cf.bLoop=false ;
							cf.bContinue=true ;
						}
					})
					.setNegativeButton("停止", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							prog=ProgressDialog.show(SurnameActivity.this,"", "正在册除临时数据!",true) ;
							cf.bLoop=false ;
							cf.bContinue=false ;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							prog=ProgressDialog.show(SurnameActivity.this,"", "正在册除临时数据!",true) ;
							cf.bLoop=false ;
							cf.bContinue=false ;
						}
					}).create();
				alertDlg.show();
			}else if(type.equals("finish")){
				// Navigation only happens when the analysis produced names; otherwise the dialog
				// is simply closed.
				if(!names.equals("")){
					Intent it=new Intent(SurnameActivity.this,ResultList1Activity.class) ;
					it.putExtra("item_type","sur_name") ;
					it.putExtra("surname", surname ) ;
					it.putExtra("male", bMale) ;
					it.putExtra("names", names ) ;
					it.putExtra("year", year ) ;
					it.putExtra("month", month ) ;
					it.putExtra("day", day ) ;
					it.putExtra("hour", hour ) ;
					it.putExtra("minute", minute ) ;
					startActivity(it);
				}
			}
		}
	} ;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.surname_analyze) ;
		btnMale=(Button)findViewById(R.id.surname_checkMale) ;
		btnFemale=(Button)findViewById(R.id.surname_checkFemale) ;
		Button btn=(Button)findViewById(R.id.surname_ok) ;
		btn.setOnClickListener(this) ;
		btn=(Button)findViewById(R.id.surname_back) ;
		btn.setOnClickListener(this) ;
		btnOneChar=(Button)findViewById(R.id.surname_one_char) ;
		btnOneChar.setOnClickListener(this) ;
		btnTwoChar=(Button)findViewById(R.id.surname_two_char) ;
		btnTwoChar.setOnClickListener(this) ;
		btnMale.setOnClickListener(this) ;
		btnFemale.setOnClickListener(this) ;
		evSurname=(EditText)findViewById(R.id.surname_surname) ;
		evName1=(EditText)findViewById(R.id.surname_name1) ;
		evName2=(EditText)findViewById(R.id.surname_name2) ;
		tvMale=(TextView)findViewById(R.id.text_male) ;
		tvMale.setOnClickListener(this) ;
		tvFemale=(TextView)findViewById(R.id.text_female) ;
		tvFemale.setOnClickListener(this) ;
		evYear=(EditText)findViewById(R.id.surname_year) ;
		evYear.addTextChangedListener(textWatcherInput) ;
		evMonth=(EditText)findViewById(R.id.surname_month) ;
		evMonth.addTextChangedListener(textWatcherInput) ;
		evDay=(EditText)findViewById(R.id.surname_day) ;
		evDay.addTextChangedListener(textWatcherInput) ;
		evHour=(EditText)findViewById(R.id.surname_hour) ;
		evHour.addTextChangedListener(textWatcherInput) ;
		evMinute=(EditText)findViewById(R.id.surname_minute) ;
		evMinute.addTextChangedListener(textWatcherInput) ;
		TextView tv=(TextView)findViewById(R.id.text_one_char) ;
		tv.setOnClickListener(this) ;
		tv=(TextView)findViewById(R.id.text_two_char) ;
		tv.setOnClickListener(this) ;

		// The limits are counted in characters because getByteLength returns the string length: 2
		// for the surname and 1 for each given-name field.
		InputFilter[] filters1={new ByteLengthFilter(1)} ;
		InputFilter[] filters2={new ByteLengthFilter(2)} ;

		evSurname.setFilters(filters2) ;
		evName1.setFilters(filters1) ;
		evName2.setFilters(filters1) ;
	}

	@Override
	public void onClick(View v){
		// Each choice has a button and a text label with the same behaviour, so both ids share the
		// same effect.
		switch(v.getId()){

		case R.id.text_male:
			bMale=true ;
			btnMale.setBackgroundResource(R.drawable.check) ;
			btnFemale.setBackgroundResource(R.drawable.uncheck) ;
			break ;

		case R.id.text_female:
			bMale=false ;
			btnFemale.setBackgroundResource(R.drawable.check) ;
			btnMale.setBackgroundResource(R.drawable.uncheck) ;
			break ;

		case R.id.surname_back:
			finish() ;
			break ;

		case R.id.surname_checkMale:
			bMale=true ;
			btnMale.setBackgroundResource(R.drawable.check) ;
			btnFemale.setBackgroundResource(R.drawable.uncheck) ;
			break ;

		case R.id.surname_checkFemale:
			bMale=false ;
			btnFemale.setBackgroundResource(R.drawable.check) ;
			btnMale.setBackgroundResource(R.drawable.uncheck) ;
			break ;

		case R.id.surname_two_char:
			bTwoChar=true ;
			btnTwoChar.setBackgroundResource(R.drawable.check) ;
			btnOneChar.setBackgroundResource(R.drawable.uncheck) ;
			// name2 is cleared when the second field is shown again, so old text does not come
			// back.
			evName2.setText("") ;
			evName2.setVisibility(View.VISIBLE) ;
			break ;

		case R.id.text_two_char:
			bTwoChar=true ;
			btnTwoChar.setBackgroundResource(R.drawable.check) ;
			btnOneChar.setBackgroundResource(R.drawable.uncheck) ;
			evName2.setText("") ;
			evName2.setVisibility(View.VISIBLE) ;
			break ;

		case R.id.surname_one_char:
			bTwoChar=false ;
			btnOneChar.setBackgroundResource(R.drawable.check) ;
			btnTwoChar.setBackgroundResource(R.drawable.uncheck) ;
			// The text stays in the hidden field; the OK branch drops it by clearing name2 when
			// bTwoChar is false.
			evName2.setVisibility(View.INVISIBLE) ;
			break ;

		case R.id.text_one_char:
			bTwoChar=false ;
			btnOneChar.setBackgroundResource(R.drawable.check) ;
			btnTwoChar.setBackgroundResource(R.drawable.uncheck) ;
			evName2.setVisibility(View.INVISIBLE) ;
			break ;

		case R.id.surname_ok:

			// The field values are read again by id here rather than through the stored EditText
			// fields; both refer to the same views.
			surname=((EditText)findViewById(R.id.surname_surname)).getText().toString() ;
			name1=((EditText)findViewById(R.id.surname_name1)).getText().toString() ;
			name2=((EditText)findViewById(R.id.surname_name2)).getText().toString() ;
			if(!bTwoChar)name2="" ;
			year=((EditText)findViewById(R.id.surname_year)).getText().toString() ;
			month=((EditText)findViewById(R.id.surname_month)).getText().toString() ;
			day=((EditText)findViewById(R.id.surname_day)).getText().toString() ;
			hour=((EditText)findViewById(R.id.surname_hour)).getText().toString() ;
			minute=((EditText)findViewById(R.id.surname_minute)).getText().toString() ;

			// Each failed check shows a toast and breaks out of the switch, so no analysis starts.
			if(surname.length()<1||surname.length()>2){
				Toast.makeText(SurnameActivity.this,"可输入1-2个字的中文姓",Toast.LENGTH_SHORT).show() ;
				break ;
			}
			if(name1.length()>1){
				Toast.makeText(SurnameActivity.this,"在有“？”的 编辑框里只能输入一个字!",Toast.LENGTH_SHORT).show() ;
				break ;
			}
			if(name2.length()>1){
				Toast.makeText(SurnameActivity.this,"在有“？”的 编辑框里只能输入一个字!",Toast.LENGTH_SHORT).show() ;
				break ;
			}
			// The whole name is checked in one call; cf.errorChars then holds the characters it
			// could not find.
			if(!cf.isValidChineseChars(surname+name1+name2)){
				Toast.makeText(SurnameActivity.this,"没找到 <"+cf.errorChars+"> 在数据库，这样的姓名不能分析！",Toast.LENGTH_SHORT).show() ;
				break ;
			}
			// Empty date and time fields fall back to defaults, e.g. an empty year becomes "1980"
			// and an empty hour becomes "0".
			if(year.length()==0)year="1980" ;
			if(month.length()==0)month="3" ;
			if(day.length()==0)day="3" ;
			if(hour.length()==0)hour="0" ;
			if(minute.length()==0)minute="0" ;
			int nYear=0 ;
			int nMonth=0 ;
			int nDay=0 ;
			int nHour=0 ;
			int nMinute=0 ;
			try{
				// If parsing fails, nYear stays 0, so the range check below also rejects it and
				// ends the branch.
				nYear=Integer.parseInt(year) ;
			}catch(Exception e){
				Toast.makeText(SurnameActivity.this,"错误的输入。",Toast.LENGTH_LONG).show() ;
			}
			if(nYear<1902||nYear>2025){
				Toast.makeText(SurnameActivity.this,"只限于1902 - 2025年。",Toast.LENGTH_LONG).show() ;
				break ;
			}
			try{
				nMonth=Integer.parseInt(month) ;
			}catch(Exception e){
				Toast.makeText(SurnameActivity.this,"错误的输入。",Toast.LENGTH_LONG).show() ;
			}
			if(nMonth<1||nMonth>12){
				Toast.makeText(SurnameActivity.this,"请输入值的月号 1 - 12。",Toast.LENGTH_LONG).show() ;
				break ;
			}
			try{
				nDay=Integer.parseInt(day) ;
			}catch(Exception e){
				Toast.makeText(SurnameActivity.this,"错误的输入。",Toast.LENGTH_LONG).show() ;
			}
			if(nDay<1||nDay>31){
				Toast.makeText(SurnameActivity.this,"请输入值的日号 1 - 31。",Toast.LENGTH_LONG).show() ;
				break ;
			}
			try{
				nHour=Integer.parseInt(hour) ;
			}catch(Exception e){
				Toast.makeText(SurnameActivity.this,"错误的输入。",Toast.LENGTH_LONG).show() ;
			}
			if(nHour<0||nHour>23){
				Toast.makeText(SurnameActivity.this,"请输入值的时间 0 - 23。",Toast.LENGTH_LONG).show() ;
				break ;
			}
			try{
				nMinute=Integer.parseInt(minute) ;
			}catch(Exception e){
				Toast.makeText(SurnameActivity.this,"错误的输入。",Toast.LENGTH_LONG).show() ;
			}
			if(nMinute<0||nMinute>59){
				Toast.makeText(SurnameActivity.this,"请输入值的分钟  0 - 59。",Toast.LENGTH_LONG).show() ;
				break ;
			}
			// The per-field ranges allow a day up to 31 for any month; this catches combinations
			// such as 2, 30.
			if(!cf.isValidDate(nYear, nMonth, nDay)){
				Toast.makeText(SurnameActivity.this,"请输2月的确定号码",Toast.LENGTH_LONG).show() ;
				break ;
			}

			// Shown before the thread starts because handler dismisses prog on every message.
			prog=ProgressDialog.show(this,"", "请稍等!",true) ;
			AnalyzeThread analyzeThread=new AnalyzeThread() ;
			// As a daemon, the thread does not keep the process alive on its own.
			analyzeThread.setDaemon(true) ;
			analyzeThread.start() ;

			break ;
		default :
			break ;
		}
	}

	/**
	 * Limits the total text length and strips every character that appears in strRange from what
	 * is inserted.
	 */
	public class ByteLengthFilter implements InputFilter {
		protected int mMaxByte ;
		public ByteLengthFilter(int maxbyte){
			mMaxByte=maxbyte ;
		}
		@Override
		// source: Input character string.
		// dest: the original displayed string.
		// dstart, dend: Position in the original string.
		public CharSequence filter(CharSequence source,int start,int end,
				Spanned dest,int dstart,int dend){
			String strRange="[`1234567890-=\\~!@#$%^&*()_+|<>;':\",.?/\u3009\u3002\uff1a\uff1b\uff0c\u2026-\u2014\u2014\u2026\u2014\u300a#\uffe5%\u2026\u2026\u2014*\uff08\uff09\u2014\u2014-+=|{}\u201c\u201d\uff1f\u3009  ,.~`\u00b1\u00d7\u00f7\u2022\u00b0\u3011\u3010\u2103\u00ae\u20ac\u00a3\u00a9\u2122\u2018\u2019\u221a\u3001\uff01\u2109\u00aeABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]" ;
			String mStr=new String() ;
			// mStr is the text as it would be after the edit: dest before dstart, the new source
			// range, then dest after dend.
			mStr+=dest.subSequence(0, dstart) ;
			mStr+=source.subSequence(start, end) ;
			mStr+=dest.subSequence(dend, dest.length()) ;
			// keep is how many new characters fit. With limit 1 and dest "王", appending gives keep
			// = 1 - (1 - 0) = 0, so nothing is inserted, while replacing the selected "王" gives
			// keep = 1 - (1 - 1) = 1.
			int keep=calculateMaxLength(mStr)-(dest.length()-(dend-dstart)) ;
			String valideStr ;
			// Returning an empty string rejects the whole insertion.
			if(keep<=0){
				valideStr="" ;
			}else{
				int mEnd ;
				if(keep>=end-start){
					mEnd=end ;
				}else{
					mEnd=start+keep ;
				}
				valideStr="" ;
				for(int i=start;i<mEnd;i++){
					String strOne=String.valueOf(source.charAt(i)) ;
					// Listed characters are skipped without shrinking the insertion count, so the
					// result can be shorter than keep.
					if(strRange.contains(strOne))continue ;
					valideStr+=strOne ;
				}
			}
			return valideStr ;
		}
		protected int calculateMaxLength(String expected){
			// With getByteLength returning the character count, this always yields mMaxByte.
			return mMaxByte-(getByteLength(expected)-expected.length()) ;
		}
		private int getByteLength(String str){
			int i=0 ;
			try{
				i=str.length() ;
			}catch(Exception e){}
			return i ;
		}
	}

	/**
	 * Runs off the main thread; its only way back to the UI is through handler.
	 */
	class AnalyzeThread extends Thread{
		boolean bResult=false ;
		@Override
		public void run(){
			cf.surName=surname ;
			// Empty name fields are sent to cf as "?", the placeholder for a character still to be
			// chosen.
			if(name1.length()==0)name1="?"  ;
			if(name2.length()==0)name2="?"  ;
			if(bTwoChar)
				cf.name=name1+name2 ;
			else
				cf.name=name1 ;
			cf.year=year ;
			cf.month=month ;
			cf.day=day ;
			cf.hour=hour ;
			cf.minute=minute ;
			cf.bMale=bMale ;
			cf.bTwoChar=bTwoChar ;

			names ="" ;
			// The handler must be set before surnameAnalyzer so that cf can post "question"
			// messages while the analysis runs.
			cf.setHandler(handler) ;
			names=cf.surnameAnalyzer() ;
			// After the analysis, the temporary tables are reset and the database is compacted
			// with the SQL VACUUM command before completion is reported.
			cf.InitTempTables() ;
			MainActivity.dbAdp.execRawQuery("VACUUM") ;
			// This "finish" message dismisses the last progress dialog and leads to the result
			// screen.
			Message msg=handler.obtainMessage() ;
			Bundle b=new Bundle() ;
			b.putString("type", "finish") ;
			msg.setData(b) ;
			handler.sendMessage(msg) ;
		}
	}
}
