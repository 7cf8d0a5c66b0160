/*
 * Shows a home screen of six buttons placed on a circle inside the center area, which the user
 * drags around its middle; on release the wheel snaps to a multiple of 60 degrees and the center
 * button opens the screen of whichever button sits at the top. onCreate picks a layout from the
 * display size, starts a background contact read on the shared MyGlobal and opens the database
 * adapter. onWindowFocusChanged measures the center area once, places the buttons and may start
 * SpinThread, whose Handler moves them on the UI thread. Touches on the activity and on the
 * buttons both feed touchProcess, which shares gAngle, buttonIdx and the drag fields with
 * updateButtonsPosition.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/*
	 * Local  Variable
	 */
	static int SDK_INT=Build.VERSION.SDK_INT; 
	/**
	 * Touch position relative to the middle of the center area, with y growing downward; both
	 * touch paths overwrite it on every event.
	 */
	int X,Y;
	/**
	 * centerX and centerY are half the center area's size and stay 0 until onWindowFocusChanged
	 * runs; startX and startY hold the previous move point, so each move turns the wheel only by
	 * the change since the last one.
	 */
	int centerX,centerY,firstX,lastX,startX,firstY,lastY,startY,aWidth,aHeight,deg;
	Button[] myButton;
	double[] init_x;
	double[] init_y;
	/**
	 * mouse_flag marks a press that began inside the center area's vertical band and mouse_flag1
	 * that it has moved since; ACTION_UP snaps the wheel only when both are set, then clears them.
	 */
	boolean mouse_flag=false;
	boolean mouse_flag1=false;
	RelativeLayout lo;
	/**
	 * gAngle is the wheel's rotation in radians, growing as the buttons turn clockwise on screen;
	 * the drag code and the spin Handler both write it.
	 */
	double alpha1,alpha2,diffAlpha,diffAngle,radius,gAngle=0;
	/**
	 * buttonIdx is the index of the button now at the top of the wheel, recomputed by every
	 * updateButtonsPosition call and read by the center button.
	 */
	int j,buttonIdx=0;
	/**
	 * Press and snap times in milliseconds; lastTime is set only when a drag snaps, so after a
	 * plain tap it is older than startTime and the difference is negative.
	 */
	long startTime,lastTime;
    /**
     * Kept as a field because the drag code reads the loop's final value after the loop ends.
     */
    double i;
    boolean bFirst=true;
    /**
     * Layout choice 1, 2 or 3 from DetremineScreenLayout, selecting the ldp, mdp or hdp main
     * layout.
     */
    static int screenType=1;
    static int SCR_WIDTH;
	static int SCR_HEIGHT;
	static int SCR_DENSITY;
	/**
	 * Set by DetremineScreenLayout to true only for 240x320 and 320x480 displays.
	 */
	static boolean scr27 = false;
	static DBAdapter dbAdp = null;
	
	MyGlobal global;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//to disable title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//read screen information
		setDisPlayMetrics();
		// setDisPlayMetrics has just set screenType to 1, 2 or 3, so exactly one of these layouts
		// is loaded before any findViewById call.
		if(screenType==1){
		      setContentView(R.layout.activity_main_ldp);
		}
		if(screenType==2){
		      setContentView(R.layout.activity_main_mdp);
		}
		if(screenType==3){
		      setContentView(R.layout.activity_main_hdp);
		}
		
		global=(MyGlobal)getApplication();
		// The flag is set only at the end of readAddresBook and reset by MyGlobal.clear, so the
		// read repeats after each onDestroy.
		if(!global.bReadAddressBook){
			new Thread(){
				public void run(){
					global.readAddresBook();
				}
			}.start();
		}
		
		Button btn=(Button)findViewById(R.id.home_btn_center);
		btn.setOnClickListener(this);

		myButton=new Button[6];
		myButton[0]=(Button)findViewById(R.id.home_image_fullname);
		myButton[1]=(Button)findViewById(R.id.home_image_surname);
		myButton[2]=(Button)findViewById(R.id.home_image_title);
		myButton[3]=(Button)findViewById(R.id.home_image_number);
		myButton[4]=(Button)findViewById(R.id.home_image_lifecurve);
		myButton[5]=(Button)findViewById(R.id.home_image_companion);

		View.OnTouchListener  ont=new View.OnTouchListener(){
			   public boolean  onTouch(View v,MotionEvent  ea){
				
				// The button's own coordinates plus its offset inside the center area give a point
				// relative to the wheel middle; the last two arguments also add the area's offset
				// for the band test.
				X = (int)ea.getX()+ v.getLeft() - centerX;
				Y = (int)ea.getY()+ v.getTop() - centerY;
				touchProcess(X,Y,ea.getAction(),(int)ea.getX()+ v.getLeft()+lo.getLeft(),(int)ea.getY()+ v.getTop()+lo.getTop());
				
				// On release, a press that lasted 150 ms or more returns true so no click follows
				// a drag; a shorter one, or a tap whose stale lastTime gives a negative
				// difference, lets the click through.
				if(ea.getAction()==MotionEvent.ACTION_UP){
					if((lastTime-startTime)<150){
						return false;
					}else{
						return true;
					}
				}else{
					return false;
				}
			}
			 
		  };

		for(j=0;j<6;j++){
			   myButton[j].setOnTouchListener(ont);
			   myButton[j].setOnClickListener(this);
		}
		
			
		Button btn1=(Button)findViewById(R.id.home_setting);
		btn1.setOnClickListener(this);
		
		lo=(RelativeLayout)findViewById(R.id.center_area);
		
		// dbAdp is static and opened on each activity creation; onDestroy closes it.
		dbAdp= new DBAdapter(this);
		dbAdp.open();
		
		// onResume and onPause hand mContext to the analytics agent, so it is set here before they
		// run.
		mContext=this;
		
		//UMENG SDK
        MobclickAgent.setDebugMode(true);	//debug mode
        MobclickAgent.onError(this);
        //update online config
        MobclickAgent.updateOnlineConfig(this);
            
	}
	
	private Context mContext;
    
    /**
     * Copies online configuration values from the analytics service into MyGlobal's URL fields;
     * the type picks which ones, "all" fills all eight and an unknown type changes nothing. The
     * settings button calls it with "all" right before opening SettingsActivity.
     */
    private void getOnlineParameters(String type){
		MyGlobal global=(MyGlobal)getApplication();
		if(type.equals("buddist")){
			global.urlBuddist= MobclickAgent.getConfigParams(this, "sea_master_url");
		}else if(type.equals("goodevil")){
			global.urlGoodEvil=MobclickAgent.getConfigParams(this, "sea_lucknum_url");
		}else if(type.equals("all")){
			global.urlEval = MobclickAgent.getConfigParams(this, "rating_url");
			global.urlBuddist=MobclickAgent.getConfigParams(this, "sea_master_url");
			global.urlGoodEvil=MobclickAgent.getConfigParams(this, "sea_lucknum_url");
			global.urlHelp=MobclickAgent.getConfigParams(this, "sea_intoduct_url");
			global.urlFeedback=MobclickAgent.getConfigParams(this, "sea_feedback_url");
			global.urlAboutUs =MobclickAgent.getConfigParams(this, "sea_ours_url");
			global.urlBuddist_Hotline=MobclickAgent.getConfigParams(this, "sea_service_phone");
			global.urlGoodEvil_Hotline=MobclickAgent.getConfigParams(this, "sea_service_phone1");
		} 
		
	}
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//obtain center area layout information
		if(bFirst){
			bFirst=false;
				centerX=lo.getWidth()/2;
				centerY=lo.getHeight()/2;
				//radius formation
				radius=(centerX>centerY)? centerY*0.65:centerX*0.65;
				//button arrangement
				init_x=new double[6];
				init_y=new double[6];
				GetInitPosition();
				for(j=0;j<6;j++){
				   RelativeLayout.LayoutParams  btlo=(RelativeLayout.LayoutParams)myButton[j].getLayoutParams();
				   // Margins center each button on its point so a later layout pass keeps this
				   // unrotated arrangement.
				   btlo.leftMargin=(int)init_x[j]-myButton[j].getWidth()/2;
				   btlo.topMargin=(int)init_y[j]-myButton[j].getHeight()/2;
				   btlo.alignWithParent=true;
				   myButton[j].setLayoutParams(btlo);
				}
				
				// bFirstRun is cleared before the spin starts and set again by MyGlobal.clear in
				// onDestroy, so the intro plays once until the activity is destroyed; as a daemon
				// thread it does not keep the process alive.
				if(global.bFirstRun){
					global.bFirstRun=false;
					SpinThread spinThread = new SpinThread();
					spinThread.setDaemon(true);
					spinThread.start();
				}
		}
	}

	/*
	 * Touch event handling
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Event coordinates here are relative to the activity window, so the center area's offset
		// is subtracted to get a point relative to the wheel middle.
		X = (int)event.getX() - centerX - lo.getLeft();
		Y = (int)event.getY() - centerY - lo.getTop();
		
		touchProcess(X,Y,event.getAction(),(int)event.getX(),(int)event.getY());
		
		return false;
	}
	
	/**
	 * X and Y, relative to the wheel middle, drive the rotation; of the absolute pair only abY is
	 * used, to test whether a press starts between the center area's top and bottom.
	 */
	public void touchProcess(int X,int Y,int eventaction,int abX,int abY){
		switch (eventaction) {
        	case MotionEvent.ACTION_DOWN:
        		if(abY>= lo.getTop() && abY<=lo.getBottom()){
		    		mouse_flag=true;
			        diffAngle=0;
			        startTime=System.currentTimeMillis(); 
			        
			        
			        firstX=X;
					startX=X;
					firstY=Y;
					startY=Y;
        		}
				break;
			case MotionEvent.ACTION_UP:			     
				if(mouse_flag&&mouse_flag1){
	            	lastX=X;
	            	lastY=Y;

	            	// Snapping example: deg 75 gives 36075 % 60 = 15, below 30, so it rounds down
	            	// to 36060; deg 100 gives 40 and rounds up to 36120. Adding 36000, a hundred
	            	// full turns, keeps negative angles positive for % and /, and the result
	            	// points the same way as 60 or 120 degrees.
	            	deg=(int)Math.toDegrees(gAngle);
 
					if((deg+360*100)%60<30){
						deg=(deg+360*100)/60 *60; //round angle down to a multiple of 60 degrees
					}else{
						//round angle up to a multiple of 60 degrees
						deg=(deg+360*100+59)/60 *60;	
					}
					gAngle=Math.toRadians(deg);	
					updateButtonsPosition(gAngle);
					   
		            lastTime=System.currentTimeMillis(); 
				}
				mouse_flag=false;
			    mouse_flag1=false;

				break;
        	case MotionEvent.ACTION_MOVE:
			     
        		if(mouse_flag){
        			mouse_flag1=true;
            		// atan2 takes x first here, so angles are measured from the downward y axis:
            		// moving from the top point (0,-r), atan2 pi, to the right point (r,0), atan2
            		// pi/2, gives a positive diffAlpha and turns the wheel clockwise with the
            		// finger.
            		alpha1 = Math.atan2(startX, startY);
            		alpha2 = Math.atan2(X, Y);
            		// Crossing the upward axis makes atan2 jump between about pi and -pi, giving a
            		// diffAlpha near 2 pi that adds a whole turn and leaves the final positions
            		// unchanged.
            		diffAlpha=alpha1-alpha2;
            		diffAngle+=diffAlpha;
					//right
					if(diffAlpha>=0){
						// The turn is applied in 0.1 radian steps, each repositioning the buttons,
						// then the remainder: diffAlpha 0.25 steps at i = 0.1 and 0.2, exits with
						// i = 0.3 and adds the remaining 0.25 - 0.2 = 0.05.
						for (i=0.1;i<diffAlpha;i+=0.1){
							gAngle+=0.1;
							updateButtonsPosition(gAngle);		
						}
							//update residue part
						if(diffAlpha!=i){
							gAngle+=(diffAlpha-(i-0.1));
							updateButtonsPosition(gAngle);
						}
					}else{			//left 
						// Mirror of the branch above for counterclockwise motion, with negative
						// steps and remainder.
						for (i=-0.1;i>diffAlpha;i-=0.1){
							gAngle-=0.1;
							updateButtonsPosition(gAngle);		
						}
							//update residue part
						if(diffAlpha!=i){
							gAngle-=((i+0.1)-diffAlpha);
							 updateButtonsPosition(gAngle);	
						}
			
					}
			    			startX=X;
			    			startY=Y;
					}
			        
				break;
		 }
	}
	//update six button's initial position
	public void GetInitPosition(){
 
		// Six points on the circle 60 degrees apart clockwise from the top: index 1 upper right, 2
		// lower right, 3 bottom, 4 lower left, 5 upper left; the 30 degree terms express the 60
		// and 120 degree points from the horizontal.
		init_x[0] =centerX+(radius*Math.sin(0));
		init_y[0] =centerY-(radius*Math.cos(0));
	 
		init_x[1] =centerX+(radius*Math.cos( Math.toRadians(30)));
		init_y[1] =centerY-(radius*Math.sin( Math.toRadians(30)));
		
		init_x[2] =centerX+(radius*Math.cos(Math.toRadians(30)));
		init_y[2] =centerY+(radius*Math.sin( Math.toRadians(30)));
	 
		init_x[3] =centerX-(radius*Math.sin(0));
		init_y[3] =centerY+(radius*Math.cos(0));
	 
		init_x[4] =centerX-(radius*Math.cos( Math.toRadians(30)));
		init_y[4] =centerY+(radius*Math.sin( Math.toRadians(30)));
	 
		init_x[5] =centerX-(radius*Math.cos(Math.toRadians(30)));
		init_y[5] =centerY-(radius*Math.sin( Math.toRadians(30)));
		  
	}
  
	//update positions
	public void updateButtonsPosition(double angle){
		// Button k sits at 60k degrees plus angle, measured clockwise from the top, so a positive
		// angle turns the whole wheel clockwise on screen.
		double x[],y[];
		int i;
		 
		x=new double[6];
		y=new double[6];

		// Same layout as GetInitPosition rotated by angle; buttons are placed with layout()
		// directly, so a later layout pass returns them to the margins set in
		// onWindowFocusChanged.
		x[0] =centerX+radius*Math.sin(angle);
		y[0] =centerY-radius*Math.cos(angle);
	 
		x[1] =centerX+radius*Math.cos( Math.toRadians(30)-(angle));
		y[1] =centerY-radius*Math.sin( Math.toRadians(30)-(angle));
	 
		x[2] =centerX+radius*Math.cos(Math.toRadians(30.0)+(angle));
		y[2] =centerY+radius*Math.sin( Math.toRadians(30)+(angle));
	 
		x[3] =centerX-radius*Math.sin(angle);
		y[3] =centerY+radius*Math.cos(angle);
	 
		x[4] =centerX-radius*Math.cos( Math.toRadians(30)-(angle));
		y[4] =centerY+radius*Math.sin( Math.toRadians(30)-(angle));
	 
		x[5] =centerX-radius*Math.cos(Math.toRadians(30)+(angle));
		y[5] =centerY-radius*Math.sin( Math.toRadians(30)+(angle));
	 
		 
		 
		for(i=0;i<6;i++){
			myButton[i].layout((int)x[i]-myButton[i].getWidth()/2,
					(int)y[i]-myButton[i].getHeight()/2, 
				     (int)x[i]+myButton[i].getWidth()/2,
				     (int)y[i]+myButton[i].getHeight()/2);
			
		}
		
		// Button k is on top when 60k plus the angle is a multiple of 360, so a wheel turned 60
		// degrees puts button 5 there and 120 degrees button 4. The cast truncates, and adding
		// 36000 brings angles above -36000 degrees into 0 to 359.
		int deg=((int)Math.toDegrees(angle)+360*100)%360;
		if((deg>=0 && deg<30) || (deg>=330 && deg<360 )){
			buttonIdx=0;
		}else if(deg>=30 && deg<90) {
			buttonIdx=5;
		}else if(deg>=90 && deg<150)	{
			buttonIdx=4;
		}else if(deg>=150 && deg<210){
			buttonIdx=3;
		}else if(deg>=210 && deg<270){
			buttonIdx=2;
		}else if(deg>=270 && deg<330) {
			buttonIdx=1;
		}
	}
	
	
	
	/**
	 * Maps exact screen sizes in pixels, in the current orientation, to one of three layouts; a
	 * size matching none keeps scrType 3 and so layout 2. Only 800 and 854 pixel tall screens are
	 * also split by density, so 480x800 at 320 dpi falls to the default.
	 */
	private int DetremineScreenLayout(){
		int scrType=3,layout=1;
		scr27=false;
		
		/*
		 * LDP(240*320)
		 */
		
		if(SCR_HEIGHT==320 && SCR_WIDTH==240 ){
			scrType=1;
			scr27=true;
		}
		
		if(SCR_HEIGHT==480 && SCR_WIDTH==320 ){
			scrType=2;
			scr27=true;
		}
		
		if(SCR_HEIGHT==400 && SCR_WIDTH==240 ){
			scrType=3;
		}
		
		if(SCR_HEIGHT==432 && SCR_WIDTH==240 ){
			scrType=4;
		}
		
		if(SCR_HEIGHT==800 && SCR_WIDTH==480 && SCR_DENSITY==240){
			scrType=5;
		}
		if(SCR_HEIGHT==854 && SCR_WIDTH==480 && SCR_DENSITY==240 ){
			scrType=6;
		}

		/*
		 *  XHDP 1280*720
		 */
		if(SCR_HEIGHT==1280 && SCR_WIDTH==720 ){
			scrType=7;
		}
		if(SCR_HEIGHT==800 && SCR_WIDTH==480 && SCR_DENSITY==160 ){
			scrType=8;
		}
		if(SCR_HEIGHT==854 && SCR_WIDTH==480 && SCR_DENSITY==160 ){
			scrType=9;
		}
		
		// Types 1 and 2 use layout 1, 3 to 6 layout 2 and 7 to 9 layout 3; for example 720x1280
		// becomes type 7 and the hdp layout.
		switch(scrType){
		case 1:
			 layout=1;
			break;
		case 2:
			layout=1;
			break;
		case 3:
			layout=2;
			break;
		case 4:
			layout=2;
			break;
		case 5:
			layout=2;
			break;
		case 6:
			layout=2;
			break;
		case 7:
			layout=3;
			break;
		case 8:
			layout=3;
			break;
		case 9:
			layout=3;
			break;
		}
		
		return layout;
	}
	
	/**
	 * Must run before setContentView in onCreate, because it sets screenType.
	 */
	private void setDisPlayMetrics(){
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		SCR_WIDTH = dMetrics.widthPixels;
		SCR_HEIGHT = dMetrics.heightPixels;
		SCR_DENSITY = dMetrics.densityDpi;
		screenType=DetremineScreenLayout();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	//exit
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsumed=false;
		switch(item.getItemId()){
		  // Choosing menu_settings finishes this activity, which leads to the cleanup in
		  // onDestroy.
		  case R.id.menu_settings:
			  this.finish();
			  bConsumed=true;
			  break;
		  default:
			  bConsumed=false;
			  break;
		  }
		  return bConsumed;
	 }
	
	/**
	 * Satellite buttons open their screens directly; their touch listener decides, by returning
	 * true or false, whether a click reaches here after a drag.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		// The center button opens the screen of the button at the top, as tracked by buttonIdx.
		case R.id.home_btn_center:
			ExecuteActivity(buttonIdx);
			break;
		case R.id.home_image_fullname:
			{
				Intent it = new Intent(MainActivity.this,FullnameAnalyzer.class);						
				startActivity(it);
				break;
			}
		case R.id.home_image_title:
			{
				Intent it = new Intent(MainActivity.this,TitleAnalyzer.class);				
				startActivity(it);
				break;
			}
		case R.id.home_image_surname:
			{
				Intent it = new Intent(MainActivity.this,SurnameActivity.class);				
				startActivity(it);
				break;
			}
		case R.id.home_image_companion:
			{
				Intent it = new Intent(MainActivity.this,CompanionAnalyzer.class);
				startActivity(it);
				break;
			}
		case R.id.home_image_number:
			{
				Intent it = new Intent(MainActivity.this,NumberAnalyzer.class);
				startActivity(it);
				break;
			}
		case R.id.home_image_lifecurve:
			{
				Intent it = new Intent(MainActivity.this,LifeCurveAnalyzer.class);
				startActivity(it);
				break;
			}
		case R.id.home_setting:
			{
				getOnlineParameters("all");
				Intent it = new Intent(MainActivity.this,SettingsActivity.class);
				startActivity(it);
				break;
			}
		}		
	}
	
	/**
	 * Index order matches myButton: 0 full name, 1 surname, 2 title, 3 number, 4 life curve, 5
	 * companion; other values do nothing.
	 */
	public void ExecuteActivity(int resId){
		switch(resId){
		case 0:
		{
			Intent it = new Intent(MainActivity.this,FullnameAnalyzer.class);						
			startActivity(it);
			break;
		}
		case 1:
		{
			Intent it = new Intent(MainActivity.this,SurnameActivity.class);						
			startActivity(it);
			break;
		}
		case 2:
		{
			Intent it = new Intent(MainActivity.this,TitleAnalyzer.class);				
			startActivity(it);
			break;
		}
		case 3:
		{
			Intent it = new Intent(MainActivity.this,NumberAnalyzer.class);
			startActivity(it);
			break;
		}
		case 4:
		{
			Intent it = new Intent(MainActivity.this,LifeCurveAnalyzer.class);
			startActivity(it);
			break;
		}
		case 5:
		{
			Intent it = new Intent(MainActivity.this,CompanionAnalyzer.class);						
			startActivity(it);
			break;
		}
		}		
	}
	
	/**
	 * Deletes files under dir recursively, starting at the app cache directory when dir is null;
	 * directories themselves are left in place.
	 */
	private void clearApplicationCache(java.io.File dir){
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return;
	    java.io.File[] children = dir.listFiles();  
	    // Any exception, including a null listing from listFiles, ends the pass over that
	    // directory without notice.
	    try{
		    for(int i=0;i<children.length;i++)
		        if(children[i].isDirectory()){
		            clearApplicationCache(children[i]);
		        }else{ 
		        	children[i].delete();
		        }
	    }catch(Exception e){}
	    
	}
	/**
	 * Same as clearApplicationCache but rooted at the app's files directory.
	 */
	private void clearApplicationTemp(java.io.File dir){
	    if(dir==null)
	        dir = getFilesDir();
	    if(dir==null)
	        return;
	    java.io.File[] children = dir.listFiles();  
	    try{
		    for(int i=0;i<children.length;i++)
		        if(children[i].isDirectory()){
		            clearApplicationTemp(children[i]);
		        }else{ 
		        	children[i].delete();
		        }
	    }catch(Exception e){}
	    
	}
	
	/**
	 * Deletes these database files by name; a missing file makes delete return false, which is
	 * ignored.
	 */
	private void clearUmengData(){
		File f=getDatabasePath("UMENG_DATA");
		File f2=getDatabasePath("webview.db");
		File f3=getDatabasePath("webviewCache.db");
		f.delete();
		f2.delete();
		f3.delete();
	}
	
	@Override
	protected void onDestroy(){
		// The adapter is closed, cached and stored files and the listed databases are deleted,
		// then MyGlobal is reset so a new activity rereads contacts and replays the spin.
		dbAdp.close();
		clearApplicationCache(null);
		clearApplicationTemp(null);
		clearUmengData();
		MyGlobal global=(MyGlobal)getApplication();
		global.clear();
		
		super.onDestroy();
	}
	
	//intro spin animation of the button wheel

	@SuppressLint("HandlerLeak")
	class SpinThread extends Thread 
    {


	    /**
	     * Created when SpinThread is constructed on the UI thread, so handleMessage runs there and
	     * may move the buttons; each message carries an angle in degrees.
	     */
	    Handler handler=new Handler(){
		       public void handleMessage(Message msg){
			        	Bundle data=msg.getData();
			        	gAngle=Math.toRadians(data.getDouble("angle" ));
			        			        	
			        	updateButtonsPosition(gAngle);	
		          }
	    };
	    

		public SpinThread()
		{
			
		}

		public void run()
		{
			//spin at constant speed
			double rate=5;
			double t = 0; 	
			
			// Constant phase: 48 angles, 0 to 235 in 5 degree steps 20 ms apart, about a second;
			// the loop leaves t at 240.
			for(t=0;t<=235;t+=rate){
			        Message msg=handler.obtainMessage();
			        Bundle bd=new Bundle();
			        bd.putDouble("angle"    , t);
			        msg.setData(bd);
			        handler.sendMessage(msg);
			          //sleep briefly
			        try{
				            Thread.sleep(20);
			        }catch(InterruptedException ex){
				            ex.printStackTrace();
			        }
			      
			}
			    
			//slow down gradually	
			for(;t<=360;) 
			{
				// Each step is 0.1 smaller, starting at 4.9; the steps pass the remaining 120
				// degrees after about 43 of them, ending just past 360, long before rate reaches
				// 0.
				rate-=0.1;
				if(rate<0){
					break;
				}
					t+=rate; 
				
			    Message msg=handler.obtainMessage();
			    Bundle bd=new Bundle();
			    bd.putDouble("angle"    , t);
			    msg.setData(bd);
			    handler.sendMessage(msg);
			          //sleep briefly
			    try{
				        Thread.sleep(20);
			    }catch(InterruptedException ex){
				        ex.printStackTrace();
			    }
			    
		    }
			        	
	        // A final 0 degrees puts the wheel at rest with button 0 on top, the same direction as
	        // 360.
	        Message msg3=handler.obtainMessage();
	        Bundle bd3=new Bundle();
	        bd3.putDouble("angle"    , 0.0);
	        msg3.setData(bd3);
	        handler.sendMessage(msg3);
		}
	}

	
}
