/*
 * Draws a biorhythm chart on an Android view: three sine curves with periods of 23, 33 and 28
 * days, plotted over 30 days centred on the current date for a birth date given to setBirth. The
 * phase of each curve is the whole-day difference between today and birth, from diffDay. onDraw
 * rebuilds the chart on every pass from the shared fields birth, today and mHeight, and the
 * add-days methods move those dates so that a later ReDraw shows the shift. setBirth must run
 * before the first draw, because birth starts null and onDraw subtracts it.
 */
package com.star.fortune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GraphView extends View {
	
	private Paint paint;  
    public static boolean BAR = true; 
    public static boolean LINE = false; 
    
    /**
     * Birth year, 1-based month and day, kept in step with birth by setBirth and addDaysToBirth.
     */
    int my = 0;
    int mm = 0;
    int md = 0;    
    int mt = 0;
    
    /**
     * Today's year, 1-based month and day, kept in step with today by calcToday and
     * addDaysToToday.
     */
    int ty = 0;
    int tm = 0;
    int td = 0;
    int tt = 0;
    
    /**
     * Height override; when it is zero, onDraw uses getHeight() minus 10.
     */
    int mHeight = 0;
    
    private Canvas canv = null;
    
    Date birth;
    Date today;
    
    public GraphView(Context context) { 
        this(context, null);  
    }
    public GraphView(Context context , AttributeSet attributeSet) {  
        super(context , attributeSet);  
        paint = new Paint();      
        calcToday();
        // The view is not laid out yet during construction, so getHeight() is normally 0 here and
        // onDraw falls back to the measured height.
        mHeight = this.getHeight();
    }  
    
    public void setBirth(int y, int m, int d, int t)
    {
    	my = y;
    	mm = m;
    	md = d;
    	mt = t;
        birth = new Date();
        
    	Calendar calder = Calendar.getInstance();
    	// Calendar months are zero-based, so the 1-based mm is shifted down by one. The time of
    	// day keeps the current clock time, and diffDay rounds that away.
    	calder.set(my, mm-1, md);
    	birth = calder.getTime();
    }
    
    /**
     * Asks for a new draw pass once the view has drawn, and does nothing before the first draw.
     */
    public void ReDraw(){
    	if( canv != null ){
    		invalidate();
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas){   
    	// Kept only so that ReDraw can tell a draw has already happened.
    	canv = canvas;
    	float graphheight = 0, graphwidth = 0, R = 0;
    	
        float GraphHeight = this.mHeight;
    	if( GraphHeight == 0 ){
    		GraphHeight = this.getHeight() - 10;
    	}
        float GraphWidth = this.getWidth() - 1;
        
        graphheight = GraphHeight;
        graphwidth = GraphWidth;        
        // R is half the smaller side, and each curve swings 0.5*R about centY. A 401x310 view
        // gives a 400x300 graph, R=150, an amplitude of 75 and centY=120.
        if( graphheight > graphwidth ){
        	R = graphwidth/2;
        }else{
        	R = graphheight/2;
        }

    	// Day offset x maps to spadX+centX+x*PerStep. For x=-15 this is 0.45W-0.4W=0.05W, for x=0
    	// it is 0.45W and for x=15 it is 0.85W.
    	float centX = GraphWidth*0.4f;
    	float centY = GraphHeight*0.4f;
    	float spadX =  GraphWidth*0.05f;				//	X轴左边偏差
    	float PerStep = GraphWidth*0.8f/30;				//	X轴分段宽度
	        
        double MyPi = 3.141592654;
        
        long diffs = 0;
        float rad1 = 0, x1 = 0, rad2 = 0, x2 = 0, y1 = 0, y2 = 0;
        
        	//	左边15天,和右边15天，共30天
        
        Date dleft = addDaysToDate( today,  0 - 15);
        Date dright = addDaysToDate(today, 15);
        int sy = dleft.getYear()+1900;
        int sm = dleft.getMonth()+1;
        int sd = dleft.getDate();
        int left   = 0 - 15;
        
        int ey = dright.getYear()+1900;
        int em = dright.getMonth()+1;
        int ed = dright.getDate();
        int right  = 15;
        
        
        String days[] = get30Days(today);
        
        String TopTitle = String.format("%d年%2d月%2d日出生之人的人体生物节律曲线图", my, mm, md);
        String BottomTitle = String.format("%d年%2d月%2d日至%d年%2d月%2d日", sy, sm, sd, ey, em, ed);
        
        // Rounded whole days from birth to today, used as the phase offset for every curve.
        diffs = diffDay( today, birth );
        int para = (int) diffs;
//画背景
        canvas.drawRGB(30,  30,  30);
//画体力曲线        
        paint.setColor(Color.RED);
//画各个点之间的直线        
        for( int x = left; x <= right-1; x++){
        	x1 = spadX + centX + x*PerStep;
        	x2 = spadX + centX + (x+1)*PerStep;
        	// Each segment joins day x to day x+1. When x+para is negative, Java's % gives a
        	// negative remainder, but the sine's period keeps the value the same. For para=100 and
        	// x=0, the remainder is 8, so the point is sin(2π·8/23).
        	rad1 = (float) Math.sin(2*MyPi*((x+ para)%23)/23 );
        	rad2 = (float) Math.sin(2*MyPi*((x+ para + 1)%23)/23 );
        	
    		// Screen y grows downward, so a positive sine value is drawn above centY.
    		y1 =  centY-0.5f*R*rad1;
    		y2 =  centY-0.5f*R*rad2;
    		canvas.drawLine(x1, y1, x2, y2, paint );  
        }  
//画智力曲线        
        paint.setColor(Color.GREEN);
//画各个点之间的直线        
        for( int x = left; x <= right-1; x++){
        	x1 = spadX + centX + x*PerStep;
        	x2 = spadX + centX + (x+1)*PerStep;
        	rad1 = (float) Math.sin(2*MyPi*((x+ para)%33)/33 );
        	rad2 = (float) Math.sin(2*MyPi*((x+ para + 1)%33)/33 );
        	
    		y1 =  centY-0.5f*R*rad1;
    		y2 =  centY-0.5f*R*rad2;
    		canvas.drawLine(x1, y1, x2, y2, paint );
        }  
//画情绪曲线        
        paint.setColor(Color.CYAN);
//画各个点之间的直线        
        for( int x = left; x <= right-1; x++){
        	x1 = spadX + centX + x*PerStep;
        	x2 = spadX + centX + (x+1)*PerStep;
        	rad1 = (float) Math.sin(2*MyPi*((x+ para)%28)/28 );
        	rad2 = (float) Math.sin(2*MyPi*((x+ para + 1)%28)/28 );
        	
    		y1 =  centY-0.5f*R*rad1;
    		y2 =  centY-0.5f*R*rad2;
    		canvas.drawLine(x1, y1, x2, y2, paint );
        }
        
//画临界线、高潮线、低潮线、日期
        y1 =  centY-0.5f*R;
        y2 =  centY+0.5f*R;
        paint.getTextSize();  
        // There are 31 vertical day lines, with index 0 at today-15, index 15 at today and index
        // 30 at today+15. Their positions match the curve mapping above.
        for( int x = 0; x <= 30; x++){
        	paint.setColor(Color.rgb(100,120,100));
        	x1 = spadX + x*PerStep;
        	canvas.drawLine(x1, y1, x1, y2, paint );
        	
        	paint.setColor(Color.GREEN);
        	paint.setTextAlign(Align.CENTER);
        	paint.setTextSize( GraphWidth/30 );        	
        	if( x % 2 == 0 ){
        		// days is 1-based, so day line x reads days[x+1]. Only even indexes are labelled,
        		// which keeps the labels from crowding.
        		canvas.drawText( days[x+1], x1, y2+19, paint);        		
        	}
        }
        paint.setTextSize(GraphWidth/25);
        paint.setColor(Color.GREEN);
        paint.setTextAlign(Align.CENTER);        
        paint.setColor(Color.GREEN);
        // The horizontal reference lines reach one step past the first and last day lines, and the
        // right end x2 anchors their text labels.
        x1 = spadX - PerStep; 
        x2 = spadX + 31*PerStep; 
        canvas.drawLine(x1, y1, x2, y1, paint );
        canvas.drawLine( x1, y2, x2, y2, paint );
        
        paint.setTextAlign(Align.LEFT);        
        canvas.drawText("高潮", x2, y1+10, paint);
        canvas.drawText("低潮", x2, y2, paint);
        
//画分隔线
        canvas.drawLine( x1, (y1+y2)/2, x2, (y1+y2)/2, paint );
        canvas.drawText("临界", x2, (y1+y2)/2+5, paint);
                        
        x2 = spadX + 15*PerStep;
        canvas.drawLine( x2, y1, x2, y2, paint );
        
//画两个标题
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(TopTitle, GraphWidth/2, GraphHeight/10, paint); 
        canvas.drawText(BottomTitle, GraphWidth/2, (float)(GraphHeight*0.8)+3, paint); 

//画三种波的说明        
        paint.setColor(Color.RED);
        canvas.drawText("～体力曲线", (float)(GraphWidth*0.25), (float)(GraphHeight*0.9), paint);
        paint.setColor(Color.GREEN);
        canvas.drawText("～智力曲线", (float)(GraphWidth*0.5), (float)(GraphHeight*0.9), paint);
        paint.setColor(Color.CYAN);        
        canvas.drawText("～情绪曲线", (float)(GraphWidth*0.75), (float)(GraphHeight*0.9), paint);
        paint.setColor(Color.LTGRAY);                
    }
	
	/**
	 * A zero falls back to the current getHeight(). Before layout that is also 0, so onDraw still
	 * applies its own fallback.
	 */
	public void setHeight(int mHeight) {
		if( mHeight != 0 ){
			this.mHeight = mHeight;
		}else{
			this.mHeight = this.getHeight(); 
		}
	}
	
	/**
	 * Both dates are parsed as yyyy/MM/dd with 1-based months. The millisecond difference is
	 * divided with integer division, so a span a little short of n days counts as n-1.
	 */
	public long diffDay(int y, int m, int d, int dy, int dm, int dd) {
		SimpleDateFormat formatter = null;
		Date today = null, past = null;
		String strToday = String.format("%d/%d/%d", y, m, d);
		String strPast = String.format("%d/%d/%d", dy, dm, dd);
		
		formatter = new SimpleDateFormat("yyyy/MM/dd");
		try {
			past = formatter.parse(strPast);
		} catch (ParseException e) {
			past = null;
			e.printStackTrace();
		}
		try {
			today = formatter.parse(strToday);
		} catch (ParseException e) {
			today = null;
			e.printStackTrace();
		}
		 
		return (today.getTime() - past.getTime())/(1000 * 60 * 60 * 24);
	}
	
	public long diffDay(Date today, Date past) {
		 
		// Calendar-built dates keep the current clock time, and a DST change shifts a span by an
		// hour, so the difference is rounded to whole days: 1.9 days becomes 2.
		return Math.round((today.getTime() - past.getTime())/(1000.0 * 60 * 60 * 24));
	}
		
	/**
	 * Rebuilds the date from ty/tm/td, so today takes the current clock time. The day count may be
	 * negative. The chart changes only on the next draw, for example after ReDraw.
	 */
	public void addDaysToToday(int day){		//	往后加减天数，如果day<0，则为后退
    	Calendar calder = Calendar.getInstance();
    	calder.set(ty, tm-1, td);
    	calder.add(Calendar.DATE, day);
    	today = calder.getTime();
    	ty = today.getYear()+1900;
    	tm = today.getMonth()+1;
    	td = today.getDate();

	}
	
	/**
	 * Only the date part of mdate is used, and Calendar rolls across month and year ends. Adding
	 * 15 to the 20th of a 30-day month gives the 5th of the next month.
	 */
	public Date addDaysToDate(Date mdate, int day){		//	往后加减天数，如果day<0，则为后退
    	Calendar calder = Calendar.getInstance();
    	int thisyear = mdate.getYear()+1900;
    	int thismonth = mdate.getMonth()+1;
    	int thisday = mdate.getDate();
    	calder.set(thisyear, thismonth-1, thisday);
    	calder.add(Calendar.DATE, day);
    	return calder.getTime();
	}

	/**
	 * Works the same way as addDaysToToday, but on the birth fields, and keeps my/mm/md in step
	 * with birth.
	 */
	public void addDaysToBirth(int day){		//	往后加减天数，如果day<0，则为后退
    	Calendar calder = Calendar.getInstance();
    	calder.set(my, mm-1, md);
    	calder.add(Calendar.DATE, day);
    	birth = calder.getTime();
    	my = birth.getYear()+1900;
    	mm = birth.getMonth()+1;
    	md = birth.getDate();
	}

	public void calcToday(){
    	today = new Date();
    	ty = today.getYear()+1900;
    	tm = today.getMonth()+1;
    	td = today.getDate();
	}

	/**
	 * Returns 32 slots. Indexes 1 to 31 hold the day-of-month numbers for date-15 through date+15,
	 * with date itself at index 16. Index 0 stays null, and onDraw never reads it.
	 */
	public String[] get30Days( Date date ){
		String[] retDays = new String[32];
		retDays[16] = Integer.toString(date.getDate());
    	Calendar calder1 = Calendar.getInstance();
    	Calendar calder2 = Calendar.getInstance();
    	calder1.set(date.getYear()+1900, date.getMonth(), date.getDate());
    	calder2.set(date.getYear()+1900, date.getMonth(), date.getDate());
		
		// Each step moves one calendar back and the other forward by a single day, filling the
		// array outward from index 16.
		for( int i=1; i<=15; i++ ){
			calder1.add(Calendar.DATE, -1);
			calder2.add(Calendar.DATE, 1);
			
			retDays[16-i] = Integer.toString(calder1.get(Calendar.DATE));
			retDays[16+i] = Integer.toString(calder2.get(Calendar.DATE));
		}
		return retDays;		
		
	}
}
