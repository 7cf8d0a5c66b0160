/*
 * Shows a life-curve result screen for a birth date that arrives in the launching Intent as string
 * extras. It fills text views with the date, age, zodiac animal and star sign, loads the sign's
 * picture from the assets, and hands the birth date to a GraphView. Buttons shift the graph's day
 * by one day, a week or thirty days, or reset it, and each is followed by a redraw. While the
 * activity is resumed, orientation sensor events drive displayRedraw, which hides the top bar,
 * bottom bar and sign text in landscape; the tap handler shares isNowLand and isBarsHidden with
 * it.
 */
package com.star.fortune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * The activity is its own click listener for every button and the graph, and its own sensor
 * listener.
 */
public class LifeCurveResult extends Activity implements OnClickListener, SensorEventListener
{
	int birthYear;
	int birthMonth;
	int birthDay;
	int birthTime;
	
	String star;
	String starPicName;
	String starxg;
	String age;
	String weekDay;
	String animal;
	
	LinearLayout starsitContent;
	LinearLayout topBar;
	LinearLayout llBtnGroup;
	LinearLayout botBar;
	GraphView gvGraph;
	TextView tvStarSitContent;
    TextView tvTopContent;
	TextView tvBotContent1;
	TextView tvBotContent2;
	ImageView ivStarSitImg;

	Button btnBack;
	Button btnUpMonth;
	Button btnUpWeek;
	Button btnUpDay;
	Button btnToday;
	Button btnDownMonth;
	Button btnDownWeek;
	Button btnDownDay;
	EditText evYear;
	EditText evMonth;
	EditText evDay;

	/**
	 * These four values equal the display rotation codes returned by Display.getOrientation, from
	 * 0 for no rotation to 3 for 270 degrees, and displayRedraw compares against them.
	 */
	static public final int ROTATION_0 = 0;
	static public final int ROTATION_90 = 1;
	static public final int ROTATION_180 = 2;
	static public final int ROTATION_270 = 3;

	Sensor m_ot_sensor;
	SensorManager m_sensor_manager;
	int m_check_count = 0;
    /**
     * Set to true on the first landscape reading in displayRedraw and never set back to false in
     * this class, so from then on taps on the graph no longer toggle the bars.
     */
    boolean isNowLand = false;
    /**
     * True only while a tap has hidden the bars; displayRedraw checks it before showing them again
     * and clears it on landscape.
     */
    boolean isBarsHidden = false;
	int idStarSit = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//设置不显示Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lifecurve_result);

		// getDefaultSensor returns null when the device has no orientation sensor; the reference
		// is kept for registration in onResume.
		m_sensor_manager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);    
		m_ot_sensor = m_sensor_manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);  	

		gvGraph = (GraphView)this.findViewById(R.id.gvGraph1);
		gvGraph.setOnClickListener(this);
		
		Intent it = getIntent();
		// The three date extras must be integer strings: Integer.parseInt throws
		// NumberFormatException on a missing or non-numeric value, and it propagates out of
		// onCreate.
		String sYear = it.getStringExtra("birthYear");
		birthYear = Integer.parseInt(sYear);
		String sMonth = it.getStringExtra("birthMonth");
		birthMonth = Integer.parseInt(sMonth);
		String sDay = it.getStringExtra("birthDay");
		birthDay = Integer.parseInt(sDay);
		star = it.getStringExtra("starSit");
		starxg = it.getStringExtra("starsitcontent");
		starPicName = it.getStringExtra("starPicName");
		age = it.getStringExtra("age");
		weekDay = it.getStringExtra("weekday");
		animal = it.getStringExtra("animal");
		
        tvTopContent = (TextView)this.findViewById(R.id.tvTopContent);
		tvBotContent1 = (TextView)this.findViewById(R.id.tvBotContent1);
		tvBotContent2 = (TextView)this.findViewById(R.id.tvBotContent2);
		tvStarSitContent = (TextView)this.findViewById(R.id.tvStarSitContent);
		ivStarSitImg = (ImageView)this.findViewById(R.id.ivStarSit);
		
		btnBack = (Button)this.findViewById(R.id.btnBack);
		btnUpMonth = (Button)this.findViewById(R.id.btnUpMonth);
		btnUpWeek = (Button)this.findViewById(R.id.btnUpWeek);
		btnUpDay = (Button)this.findViewById(R.id.btnUpDay);
		btnToday = (Button)this.findViewById(R.id.btnToday);
		btnDownMonth = (Button)this.findViewById(R.id.btnDownMonth);
		btnDownWeek = (Button)this.findViewById(R.id.btnDownWeek);
		btnDownDay = (Button)this.findViewById(R.id.btnDownDay);
		llBtnGroup = (LinearLayout)this.findViewById(R.id.llBtnGroup);
		topBar = (LinearLayout)this.findViewById(R.id.topBar);
		botBar = (LinearLayout)this.findViewById(R.id.botBar);
		starsitContent = (LinearLayout)this.findViewById(R.id.starsitContent);

		btnBack.setOnClickListener(this);
		btnUpMonth.setOnClickListener(this);
		btnUpWeek.setOnClickListener(this);
		btnUpDay.setOnClickListener(this);
		btnToday.setOnClickListener(this);
		btnDownMonth.setOnClickListener(this);
		btnDownWeek.setOnClickListener(this);
		btnDownDay.setOnClickListener(this);

        // starPicName is a path inside the app's assets; on an IOException the trace is printed, d
        // stays null, and the ImageView keeps what the layout gave it.
        AssetManager am = this.getAssets();
		Drawable d = null;
        try {
			InputStream is = am.open(starPicName);
			d = Drawable.createFromStream(is, null);
			is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (d != null)
        	ivStarSitImg.setImageDrawable(d);

		// The raw strings, not the parsed ints, are shown, so for extras "1990", "5", "3" and
		// weekday "三" the top line reads 出生日期 : 1990年5月3日   星期三.
		String topContent = "出生日期 : " + sYear + "年" + sMonth + "月" + sDay + "日   星期" + weekDay;
		String botContent1 = "今年 : " + age + "岁,  属相 : " + animal + ",  星座 : ";
		String botContent2 = star;
		
		tvTopContent.setText(topContent);
		tvBotContent1.setText(botContent1);
		tvBotContent2.setText(botContent2);
    	tvStarSitContent.setText(starxg);

    	Calendar calder = Calendar.getInstance();
    	calder.set(birthYear, birthMonth-1, birthDay);
		// The month goes to the graph as 1 to 12, as it came in the Intent.
		gvGraph.setBirth(birthYear, birthMonth, birthDay, birthTime);

    	// onCreate runs before the first layout pass, so both tops are still 0 and this gives 0:
    	// GraphView then takes its own height at each draw, which follows the bars as they hide.
    	int height = Math.abs(llBtnGroup.getTop() - gvGraph.getTop()); 
		gvGraph.setHeight(height);
    	
		// The same call the Today button makes, so the graph starts at the state that button
		// returns to; invalidate then requests the first draw.
		gvGraph.calcToday();		
		gvGraph.invalidate();
	}
	
	  @Override
	  protected void onResume() {
	    super.onResume();
	    // Registration is paired with unregisterListener in onPause, so no orientation events
	    // arrive while paused; SENSOR_DELAY_UI keeps the rate suited to UI updates.
	    m_check_count = 0;
	    m_sensor_manager.registerListener(this, m_ot_sensor,  SensorManager.SENSOR_DELAY_UI);
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    m_sensor_manager.unregisterListener(this);
	  }
	  
	  @Override  
	  public void onAccuracyChanged(Sensor sensor, int accuracy) {
		  // Accuracy changes are ignored; only onSensorChanged leads to a redraw.
		  ;	  
	  }
	  
	  @Override  
	  public void onSensorChanged(SensorEvent event) {
	      // The event values are not read: displayRedraw asks the window's display for its
	      // rotation instead.
	      if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
	    	  displayRedraw();
	      }	  	  
	  }
	  
	  public void onClick(View v)
	  {
		  // Each date button changes the graph's day and then calls invalidate so the graph is
		  // drawn again; a month step is a fixed 30 days, not a calendar month.
		  switch(v.getId())
		  {
		  case R.id.btnBack:
			  finish();
			  break;
		  case R.id.gvGraph1:
			  // A tap on the graph toggles the bars only while isNowLand is false.
			  if(!isNowLand) {
				  if(!isBarsHidden) {
					  // Only the top bar, sign text and bottom bar are hidden; llBtnGroup with the
					  // date buttons stays visible.
					  topBar.setVisibility(View.GONE);
			    	  starsitContent.setVisibility(View.GONE);
					  botBar.setVisibility(View.GONE);
			    	  isBarsHidden = true;
				  }
				  else {
					  topBar.setVisibility(View.VISIBLE);
			    	  starsitContent.setVisibility(View.VISIBLE);
					  botBar.setVisibility(View.VISIBLE);
			    	  isBarsHidden = false;
				  }
			  }
			  break;
		  case R.id.btnDownMonth:
			  gvGraph.addDaysToToday(-30);
			  gvGraph.invalidate();
			  break;
		  case R.id.btnDownWeek:
			  gvGraph.addDaysToToday(-7);
			  gvGraph.invalidate();
			  break;
		  case R.id.btnDownDay:
			  gvGraph.addDaysToToday(-1);
			  gvGraph.invalidate();
			  break;
		  case R.id.btnToday:
			  gvGraph.calcToday();
			  gvGraph.invalidate();
			  break;
		  case R.id.btnUpDay:
			  gvGraph.addDaysToToday(1);
			  gvGraph.invalidate();
			  break;
		  case R.id.btnUpWeek:
			  gvGraph.addDaysToToday(7);
			  gvGraph.invalidate();
			  break;
		  case R.id.btnUpMonth:
			  gvGraph.addDaysToToday(30);
			  gvGraph.invalidate();
			  break;
		  }
	  }
	  
	  public void displayRedraw() {
	      // getOrientation returns the display rotation; a value outside the four constants
	      // changes nothing.
	      int orien = getWindowManager().getDefaultDisplay().getOrientation();
	      // Rotations 0 and 180 are handled alike: the bars come back only if a tap has not hidden
	      // them, so after a tap sets isBarsHidden a ROTATION_0 reading leaves them hidden.
	      if (orien == ROTATION_0) {
	    	  if(!isBarsHidden) {
	    		  topBar.setVisibility(View.VISIBLE);
	    		  botBar.setVisibility(View.VISIBLE);
	    		  starsitContent.setVisibility(View.VISIBLE);
	    	  }
	      } else if (orien == ROTATION_90) {
	    	  topBar.setVisibility(View.GONE);
	    	  botBar.setVisibility(View.GONE);
	    	  starsitContent.setVisibility(View.GONE);
	    	  // Landscape always hides the bars and clears isBarsHidden, so a tap-hide made
	    	  // earlier in portrait is dropped here.
	    	  isNowLand = true;
	    	  isBarsHidden = false;
	      } else if (orien == ROTATION_180) {
	    	  if(!isBarsHidden) {
	    		  topBar.setVisibility(View.VISIBLE);
	    		  botBar.setVisibility(View.VISIBLE);
	    		  starsitContent.setVisibility(View.VISIBLE);
	    	  }
	      } else if (orien == ROTATION_270) {
	    	  // ROTATION_270 gets the same handling as ROTATION_90.
	    	  topBar.setVisibility(View.GONE);
	    	  botBar.setVisibility(View.GONE);
	    	  starsitContent.setVisibility(View.GONE);
	    	  isNowLand = true;
	    	  isBarsHidden = false;
	      }
	  }
}
