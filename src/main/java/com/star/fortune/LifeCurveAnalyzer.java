/*
 * Collects a birth date and time in solar or lunar form, keeps a live preview of its lunar,
 * stem-branch and five-element readings, and on confirmation saves the entry and opens the result
 * screen. Each edit passes through the text watcher, which clears bad fields and then calls
 * updateContent. updateContent converts lunar input to solar when needed and hands the solar date
 * to birthdayAnalyze, which fills the sixteen preview labels from CalcFortune. The OK button
 * checks the input again, inserts a history row and starts a worker thread. The worker posts to
 * the handler, which passes CalcFortune's fields to LifeCurveResult.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * The handler below is an anonymous inner subclass, so it holds a reference to this activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class LifeCurveAnalyzer extends Activity implements View.OnClickListener{

	TextView tvLunarYear, tvLunarMonth, tvLunarDay, tvLunarHour;
	TextView tvZodiacYear, tvZodiacMonth, tvZodiacDay, tvZodiacHour;
	TextView tvTipsYear, tvTipsMonth, tvTipsDay, tvTipsHour;
	TextView tvFiveYear, tvFiveMonth, tvFiveDay, tvFiveHour;
	TextView tvSolar, tvLunar;
	
	/**
	 * Inputs as captured by the OK button, with defaults and lunar conversion applied; the handler
	 * reads them later to fill the result intent and compute the age.
	 */
	String year = "", month = "", day = "", hour = "", minute = "";
	/**
	 * True when the fields hold a solar date; false makes updateContent and the OK path convert
	 * through cf.lun2sol first.
	 */
	boolean bSolar = true;
	/**
	 * Whether the entered lunar month is the leap month; passed to lun2sol. Starts true, which
	 * matches the filled-but-disabled leap box set in onCreate.
	 */
	boolean bleapMonth = true;
	
	/**
	 * Set when OK starts an analysis and cleared by the handler or by any validation failure, so
	 * repeated taps cannot start a second thread or dialog.
	 */
	boolean bRunning = false;
	
	/**
	 * Shared calculator: it is written by both updateContent and the OK path, and the handler
	 * reads its outputs afterwards.
	 */
	CalcFortune cf = new CalcFortune();
	
	EditText etYear = null;
	EditText etMonth = null;
	EditText etDay = null;
	EditText etHour = null;
	EditText etMinute = null;
	
	TextView tvLeapMonth = null;
	
	ProgressDialog prog = null;
	
	Button btnMale = null;
	Button btnFemale = null;
	
	/**
	 * One watcher serves all five fields. Each callback re-reads every field, so the order of
	 * edits does not matter.
	 */
	TextWatcher textWatcherInput= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int nYear = 0, nMonth = 0, nDay = 0, nHour = 0, nMinute = 0;
			String sYear = etYear.getText().toString();
			String sMonth = etMonth.getText().toString();
			String sDay = etDay.getText().toString();
			String sHour = etHour.getText().toString();
			String sMinute = etMinute.getText().toString();
			
			// Calling setText("") inside this callback fires the watcher again with the field now
			// empty. That nested pass is what refreshes the preview after a bad value is cleared.
			try{
				if(sYear.length()>0)
				{
					try{
						// A year that does not parse is cleared and the rest of the checks are
						// skipped; the nested call from setText then runs them with an empty year.
						nYear = Integer.parseInt(sYear);
					}catch(Exception e){
						etYear.setText("");
						return;
					}
				
					// Only an upper bound is applied while typing, because partial entries such as
					// "19" must survive. The 1902 lower bound is checked on OK.
					if(nYear>2050)
					{
						etYear.setText("");
					}
				}
			
				if(sMonth.length()>0)
				{
					try{
						nMonth = Integer.parseInt(etMonth.getText().toString());
					}catch(Exception e){
						etMonth.setText("");
					}
					
					// A month that failed to parse stays 0 here, so it falls into this range check
					// too.
					if(nMonth<1 || nMonth>12)
					{
						etMonth.setText("");
					}
				}
			
				if(sDay.length()>0)
				{
					try{
						nDay = Integer.parseInt(etDay.getText().toString());
					}catch(Exception e){
						etDay.setText("");
					}
					
					if(nDay<1 || nDay>31)
					{
						etDay.setText("");
					}else{
						// The day is checked against its month only when both year and month
						// parsed to nonzero values. A 4-digit year above 2050 was cleared above
						// but still holds its parsed value in this pass.
						if(nYear!=0 && nMonth!=0)
						{
							if(!CalcFortune.isValidDate(nYear, nMonth, nDay))
							{
								etDay.setText("");
							}
						}
					}
				}
				
				if(sHour.length()>0)
				{
					try{
						nHour = Integer.parseInt(etHour.getText().toString());
					}catch(Exception e){
						etHour.setText("");
					}
				
					if(nHour<0 || nHour>23)
					{
						etHour.setText("");
					}
				}
				
				if(sMinute.length()>0)
				{
					try{
						nMinute = Integer.parseInt(etMinute.getText().toString());
					}catch(Exception e){
						etMinute.setText("");
					}
				
					if(nMinute<0 || nMinute>59)
					{
						etMinute.setText("");
					}
				}
			}catch(Exception e){
				;
			}
			
			// The preview refreshes only when the year is empty or exactly 4 characters. Typing
			// "198" does not refresh it; "1985" does.
			if(sYear.equals("") || sYear.length()==4)
			{
				updateContent();
			}
		}

		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			boolean bResult;
			
		    // The worker always sends true, so in practice only the success branch runs.
		    bResult = msg.getData().getBoolean("result");
			
			// The dialog is dismissed and the busy flag cleared before branching, so a later OK
			// press works whatever the outcome.
			prog.dismiss();
			bRunning = false;
			
			if(bResult)
			{				
				Calendar c = Calendar.getInstance();
				int todayYear = c.get(Calendar.YEAR);
				Intent it = new Intent(LifeCurveAnalyzer.this, LifeCurveResult.class);
				it.putExtra("starSit", cf.starSit);
				it.putExtra("starsitcontent", cf.starSitContent);
				it.putExtra("starPicName", cf.starPicName);
				it.putExtra("birthYear", year);
				it.putExtra("birthMonth", month);
				it.putExtra("birthDay", day);
				
				// The age counts calendar years only: for a birth year of 1980 it is the current
				// year minus 1980, whether or not the birthday has passed yet this year.
				it.putExtra("age", Integer.toString(todayYear - Integer.parseInt(year)));
				it.putExtra("weekday", cf.birthWeekday);
				it.putExtra("animal", cf.shuxiang);
				
				startActivity(it);
			}else{
				Toast.makeText(LifeCurveAnalyzer.this, "没找到"+cf.errorChars+"在数据库，这样的姓名不能分析！", Toast.LENGTH_SHORT).show();
			}
		}
    };
	
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lifecurve_analyze);

        
        etYear = (EditText)findViewById(R.id.lifecurve_year);
        etMonth = (EditText)findViewById(R.id.lifecurve_month);
        etDay = (EditText)findViewById(R.id.lifecurve_day);
        etHour = (EditText)findViewById(R.id.lifecurve_hour);
        etMinute = (EditText)findViewById(R.id.lifecurve_minute);
        
        // The watchers are attached before the history row is restored, so each setText below runs
        // validation and may refresh the preview.
        etYear.addTextChangedListener(textWatcherInput);
        etMonth.addTextChangedListener(textWatcherInput);
        etDay.addTextChangedListener(textWatcherInput);
        etHour.addTextChangedListener(textWatcherInput);
        etMinute.addTextChangedListener(textWatcherInput);
        
        Button btnOk = (Button)findViewById(R.id.lifecurve_ok);
        btnOk.setOnClickListener(this);

        Button btnBack = (Button)findViewById(R.id.lifecurve_back);
        btnBack.setOnClickListener(this);
        
        Button btnCheckSolar = (Button)findViewById(R.id.lifecurve_checksolar);
        btnCheckSolar.setOnClickListener(this);

        Button btnCheckLunar = (Button)findViewById(R.id.lifecurve_checklunar);
        btnCheckLunar.setOnClickListener(this);

        Button btnCheckLeapMonth = (Button)findViewById(R.id.lifecurve_checkleapmonth);
        btnCheckLeapMonth.setOnClickListener(this);
        btnCheckLeapMonth.setBackgroundResource(R.drawable.checkbox_fill_unenabled);
        
        tvLeapMonth = (TextView)findViewById(R.id.text_leapmonth);
        tvLeapMonth.setOnClickListener(this);
        tvLeapMonth.setTextColor(Color.rgb(100, 100, 100));
        
        tvLunarYear = (TextView)findViewById(R.id.text_lunaryear);
        tvLunarMonth = (TextView)findViewById(R.id.text_lunarmonth);
        tvLunarDay = (TextView)findViewById(R.id.text_lunarday);
        tvLunarHour = (TextView)findViewById(R.id.text_lunarhour);
        
        tvZodiacYear = (TextView)findViewById(R.id.text_zodiacyear);
        tvZodiacMonth = (TextView)findViewById(R.id.text_zodiacmonth);
        tvZodiacDay = (TextView)findViewById(R.id.text_zodiacday);
        tvZodiacHour = (TextView)findViewById(R.id.text_zodiachour);

        tvTipsYear = (TextView)findViewById(R.id.text_tipsyear);
        tvTipsMonth = (TextView)findViewById(R.id.text_tipsmonth);
        tvTipsDay = (TextView)findViewById(R.id.text_tipsday);
        tvTipsHour = (TextView)findViewById(R.id.text_tipshour);
        
        tvFiveYear = (TextView)findViewById(R.id.text_fiveyear);
        tvFiveMonth = (TextView)findViewById(R.id.text_fivemonth);
        tvFiveDay = (TextView)findViewById(R.id.text_fiveday);
        tvFiveHour = (TextView)findViewById(R.id.text_fivehour);


        tvSolar = (TextView)findViewById(R.id.text_solar);
        tvLunar = (TextView)findViewById(R.id.text_lunar);
        tvSolar.setOnClickListener(this);
        tvLunar.setOnClickListener(this);
                
		// Prefills the fields from the last history row, i.e. the most recently confirmed entry.
		// Any read error is swallowed and the fields stay empty.
		String strSql = "select * from history";

		Cursor cursor = MainActivity.dbAdp.execQuery(strSql);

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {

					if (cursor.moveToLast()) {
						etYear.setText(cursor.getString(cursor.getColumnIndex("YEAR")));
						etMonth.setText(cursor.getString(cursor.getColumnIndex("MONTH")));

						etDay.setText(cursor.getString(cursor.getColumnIndex("DAY")));
						etHour.setText(cursor.getString(cursor.getColumnIndex("HOUR")));

						etMinute.setText(cursor.getString(cursor.getColumnIndex("MINUTE")));
					}
				}
			} catch (Exception e) {
				;
			}
			cursor.close();
		}
		
        // Refreshes the preview even when no history exists; empty fields then fall back to
        // updateContent's defaults.
        updateContent();
    }
    
    
    /**
     * Builds the preview from the current fields. Empty fields default to 1980-3-3 00:00, and the
     * OK handler uses the same defaults, so the preview and the saved entry agree.
     */
    public void updateContent()
    {
    	String sYear = etYear.getText().toString();
    	String sMonth = etMonth.getText().toString();
    	String sDay = etDay.getText().toString();
    	String sHour = etHour.getText().toString();
    	String sMinute = etMinute.getText().toString();
    	
    	if(sYear.length()==0)
    		sYear = "1980";
    	
    	if(sMonth.length()==0)
    		sMonth = "3";
    	
    	if(sDay.length()==0)
    		sDay = "3";
    	
    	if(sHour.length()==0)
    		sHour = "0";
    	
    	if(sMinute.length()==0)
    		sMinute = "0";
    	
    	if(bSolar)
    	{
    		birthdayAnalyze(sYear, sMonth, sDay, sHour, sMinute);
    	}else{
    		// In lunar mode, the leap checkbox is synced with whether the entered month has a leap
    		// variant before converting. A failed conversion shows a toast and leaves the previous
    		// preview in place.
    		boolean bLunarLeapMonth, bState;
    		
    		cf.lunyear = sYear;
    		cf.lunmonth =  sMonth;
    		cf.lunday =  sDay;
    		
    		bLunarLeapMonth = cf.isLunarLeapMonth();
    		changeIcon(bLunarLeapMonth);
           		
    		// On success lun2sol fills cf.sy, cf.sm and cf.sd with the solar date; the hour and
    		// minute pass through unchanged.
    		bState = cf.lun2sol(bleapMonth);
    		
    		if(bState)
    		{
        		sYear = Integer.toString(cf.sy);
        		sMonth =  Integer.toString(cf.sm);
        		sDay =  Integer.toString(cf.sd);

        		birthdayAnalyze(sYear, sMonth, sDay, sHour, sMinute);    		    			
    		}else{
    			Toast.makeText(this, "对不起。您输入农历日子错了，请再输入！", Toast.LENGTH_LONG).show();
    		}
    	}
    }

    
    /**
     * Only ever switches the box to its empty look and clears bleapMonth, and only when the month
     * has no leap variant while the flag is set.
     */
    public void changeIcon(boolean bState)
    {
		if(!bState && bleapMonth)
		{
			Button btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			btn.setBackgroundResource(R.drawable.checkbox_empty);										
			bleapMonth = false;
		}
    }
    
    /**
     * Sets CalcFortune's solar inputs, runs calcLifeCurveData, and copies its string outputs into
     * the four rows of labels (lunar, stem-branch, hint and five-element) for year, month, day and
     * hour.
     */
    public void birthdayAnalyze(String sYear, String sMonth, String sDay, String sHour, String sMinute)
    {
    	String lunarYear;
		String lunarMonth;
		String lunarDay;
		String lunarHour;
    	
		String zodiacYear;
		String zodiacMonth;
		String zodiacDay;
		String zodiacHour;
		
		String tipsYear;
		String tipsMonth;
		String tipsDay;
		String tipsHour;

		String fiveYear;
		String fiveMonth;
		String fiveDay;
		String fiveHour;
		
    	cf.year = sYear;
    	cf.month = sMonth;
    	cf.day = sDay;
    	cf.hour = sHour;
    	cf.minute = sMinute;

    	cf.calcLifeCurveData();
    	
		// The lunar-year label drops the first character of cf.nl_n and adds the year suffix,
		// while the stem-branch label below shows cf.nl_n whole.
		lunarYear = cf.nl_n.substring(1) + "年";
		lunarMonth = cf.nl_y;
		lunarDay = cf.nl_r;
		lunarHour = cf.nl_s;

		zodiacYear = cf.nl_n;
		zodiacMonth = cf.gz_y;
		zodiacDay = cf.gz_r;
		zodiacHour = cf.gz_s;

		tipsYear = cf.wux_n1;
		tipsMonth = cf.wux_y1;
		tipsDay = cf.wux_r1;
		tipsHour = cf.wux_s1;


		fiveYear = cf.wux_n;
		fiveMonth = cf.wux_y;
		fiveDay = cf.wux_r;
		fiveHour = cf.wux_s;
		
		// A one-character lunar month name is padded with three spaces, presumably to line it up
		// with two-character names.
		if(lunarMonth.length()==1)
			lunarMonth = "   " + lunarMonth;
		
		tvLunarYear.setText(lunarYear);
		tvLunarMonth.setText(lunarMonth);
		tvLunarDay.setText(lunarDay);
		tvLunarHour.setText(lunarHour);

		tvZodiacYear.setText(zodiacYear);
		tvZodiacMonth.setText(zodiacMonth);
		tvZodiacDay.setText(zodiacDay);
		tvZodiacHour.setText(zodiacHour);

		tvTipsYear.setText(tipsYear);
		tvTipsMonth.setText(tipsMonth);
		tvTipsDay.setText(tipsDay);
		tvTipsHour.setText(tipsHour);

		tvFiveYear.setText(fiveYear);
		tvFiveMonth.setText(fiveMonth);
		tvFiveDay.setText(fiveDay);
		tvFiveHour.setText(fiveHour);		
    }
    
	@Override
	public void onClick(View v) {
		Button btn;
		
		switch(v.getId())
		{
		case R.id.lifecurve_back:
			finish();
			break;
			
		// Switching to solar keeps the leap box's checked state but shows it with the disabled
		// drawable and greys its label; the flag is left alone until lunar mode is chosen again.
		case R.id.lifecurve_checksolar:
			btn = (Button)findViewById(R.id.lifecurve_checksolar);
			btn.setBackgroundResource(R.drawable.combo_fill);

			btn = (Button)findViewById(R.id.lifecurve_checklunar);
			btn.setBackgroundResource(R.drawable.combo_empty); 

			btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			if(bleapMonth)
			   btn.setBackgroundResource(R.drawable.checkbox_fill_unenabled);
			else
			   btn.setBackgroundResource(R.drawable.checkbox_empty_unenabled);
			
			tvLeapMonth.setTextColor(Color.rgb(100, 100, 100));
			
			bSolar = true;
			updateContent();			
			break;
		
		// Same effect as the solar radio button, so tapping the label works like tapping the
		// control.
		case R.id.text_solar:
			btn = (Button)findViewById(R.id.lifecurve_checksolar);
			btn.setBackgroundResource(R.drawable.combo_fill);

			btn = (Button)findViewById(R.id.lifecurve_checklunar);
			btn.setBackgroundResource(R.drawable.combo_empty); 

			btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			if(bleapMonth)
			   btn.setBackgroundResource(R.drawable.checkbox_fill_unenabled);
			else
			   btn.setBackgroundResource(R.drawable.checkbox_empty_unenabled);

			tvLeapMonth.setTextColor(Color.rgb(100, 100, 100));
			
			bSolar = true;
			updateContent();
			break;
			
		case R.id.lifecurve_checklunar:
			btn = (Button)findViewById(R.id.lifecurve_checksolar);
			btn.setBackgroundResource(R.drawable.combo_empty);

			btn = (Button)findViewById(R.id.lifecurve_checklunar);
			btn.setBackgroundResource(R.drawable.combo_fill);  

			btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			btn.setEnabled(true);
			// Entering lunar mode always resets the leap flag, so the branch below always picks
			// the empty checkbox drawable.
			bleapMonth = false;
			
			if(bleapMonth)
			   btn.setBackgroundResource(R.drawable.checkbox_fill);
			else
			   btn.setBackgroundResource(R.drawable.checkbox_empty);

			bSolar = false;
			
            tvLeapMonth.setTextColor(Color.BLACK);
            
			updateContent();
			break;
			
		// Same effect as the lunar radio button, so tapping the label works like tapping the
		// control.
		case R.id.text_lunar:
			btn = (Button)findViewById(R.id.lifecurve_checksolar);
			btn.setBackgroundResource(R.drawable.combo_empty);

			btn = (Button)findViewById(R.id.lifecurve_checklunar);
			btn.setBackgroundResource(R.drawable.combo_fill);  

			btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			btn.setEnabled(true);
			bleapMonth = false;
			
			if(bleapMonth)
			   btn.setBackgroundResource(R.drawable.checkbox_fill);
			else
			   btn.setBackgroundResource(R.drawable.checkbox_empty);

			bSolar = false;
			
            tvLeapMonth.setTextColor(Color.BLACK);
            
			updateContent();
			break;
			
		// The leap toggle does nothing in solar mode. In lunar mode it flips the drawable and the
		// flag together, then re-runs the conversion.
		case R.id.lifecurve_checkleapmonth:
			if(!bSolar)
			{
			   btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			   if(bleapMonth)
			   {
				   btn.setBackgroundResource(R.drawable.checkbox_empty);			
			   }else{
			   	   btn.setBackgroundResource(R.drawable.checkbox_fill);			   			   
			   }				

			   bleapMonth = !bleapMonth;   
			   
			   updateContent();
			}
			break;
			
		// Same toggle as the checkbox itself, so tapping the label works like tapping the box.
		case R.id.text_leapmonth:
			if(!bSolar)
			{
			   btn = (Button)findViewById(R.id.lifecurve_checkleapmonth);
			   if(bleapMonth)
			   {
				   btn.setBackgroundResource(R.drawable.checkbox_empty);			
			   }else{
			   	   btn.setBackgroundResource(R.drawable.checkbox_fill);			   			   
			   }				

			   bleapMonth = !bleapMonth;
			   updateContent();
			}
			break;
			
		case R.id.lifecurve_ok: 
			if(bRunning)
				break;
			
			bRunning = true;
			
			// Re-reads the fields and applies the same defaults as updateContent, storing the
			// values in fields because the handler needs them after the thread finishes.
			year = ((EditText)findViewById(R.id.lifecurve_year)).getText().toString();
			month = ((EditText)findViewById(R.id.lifecurve_month)).getText().toString();
			day = ((EditText)findViewById(R.id.lifecurve_day)).getText().toString();
			hour = ((EditText)findViewById(R.id.lifecurve_hour)).getText().toString();
			minute = ((EditText)findViewById(R.id.lifecurve_minute)).getText().toString();

			if(year.length()==0)
				year = "1980";
			
			if(month.length()==0)
				month = "3";
			
			if(day.length()==0)
				day = "3";
			
			if(hour.length()==0)
				hour = "0";
			
			if(minute.length()==0)
				minute = "0";
			
			// Lunar input is converted to solar here, so the range and date checks and the saved
			// row all use the solar date.
			if(!bSolar)
			{
				boolean bState;
				
				cf.lunyear = year;
				cf.lunmonth = month;
				cf.lunday = day;
				
				bState = cf.lun2sol(bleapMonth);		    		
				
				if(bState==false)
				{
					Toast.makeText(this, "对不起。您输入农历日子错了，请再输入！", Toast.LENGTH_LONG).show();
					bRunning = false;
					break;
				}
				

				year = Integer.toString(cf.sy);
				month = Integer.toString(cf.sm);
				day = Integer.toString(cf.sd);
			}
			
			try{
			   int number = Integer.parseInt(year);
			   // The supported range is 1902–2025 inclusive, narrower than the 2050 limit applied
			   // while typing; a year that does not parse gets the same message.
			   if(number<1902 || number>2025)
			   {
			      Toast.makeText(this, "只限于1902 - 2025年。", Toast.LENGTH_LONG).show();
			      bRunning = false;
			      break;
			   }
		    }catch(Exception e){
		    	Toast.makeText(this, "只限于1902 - 2025年。", Toast.LENGTH_LONG).show();
		    	bRunning = false;
		        break;
		    }
			
			
			boolean bState;
			
		    bState = CalcFortune.isValidDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));		    		
			
			if(bState==false)
			{
				Toast.makeText(this, "请输入月的确定日号码", Toast.LENGTH_LONG).show();
				bRunning = false;
				break;
			}
			
		    String strSql;
			
			// Builds the history row as a single string, quoting every value and putting a single
			// space in NAME. onCreate later reads the last row of this table back.
			strSql = "INSERT INTO history (NAME,YEAR,MONTH,DAY,HOUR,MINUTE) VALUES(";
			strSql += "' ','";
			strSql += year;		
			strSql += "','";			
			strSql += month;
			strSql += "','";
			strSql += day;
			strSql += "','";
			strSql += hour;
			strSql += "','";
			strSql += minute;
			strSql += "');";
						
			// A failed insert is ignored, so the analysis still goes ahead.
			try{
			   MainActivity.dbAdp.execRawQuery(strSql);
			}catch(Exception e){
				;
			}
						
			// The dialog is stored in prog so the handler can dismiss it.
			prog = ProgressDialog.show(this, "", "请稍等!", true);			
			 
			AnalyzeThread analyzeThread = new AnalyzeThread();
			// As a daemon, the worker thread does not keep the process alive if the app exits
			// before it finishes.
			analyzeThread.setDaemon(true);
			analyzeThread.start();
			break;
		}
	}
	
	// Always reports a successful result back to the UI thread
	class AnalyzeThread extends Thread{
		boolean bResult = false;
		public void run(){
			// Takes a message bound to the UI-thread handler, so the result is delivered on the
			// thread that owns the views.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();						

			bundle.putBoolean("result", true);
			
			msg.setData(bundle);
			handler.sendMessage(msg);			
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only defers to the superclass; this activity adds no handling of returned results.
        super.onActivityResult(requestCode, resultCode, data);  
    }  	
	
	public void pushToDatabase()
	{

	}	
}
