/*
 * Shows a name analysis whose fields all arrive as string extras on the launching intent, and lets
 * the user share it. onCreate copies the extras into fields, fills the text views and builds one
 * plain-text summary in result; both share listeners later send that buffer. Three tab buttons set
 * tabPos and call changeStatus, which shows one of three sections. The share button opens a
 * TransDialog wired to the SMS, email and cancel listeners, which reach it through the dialog
 * field, and goodevil_view loads online URL settings into MyGlobal before opening WebViewActivity.
 */
package com.star.fortune;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class Result5Activity extends Activity implements View.OnClickListener{
	
	String surname = "";
	String name = "";
	String en_name = "";
	String score = "";
	
	String year = "";
	String month = "";
	String day = "";
	String hour = "";
	
	/**
	 * Each of the five groups below holds the score, content and goodevil text read from one set
	 * of three extras, for example TWX, TGSM and TGJX for this group.
	 */
	String score_tiange = "";
	String content_tiange = "";
	String goodevil_tiange = "";
	
	String score_renge = "";
	String content_renge = "";
	String goodevil_renge = "";
	
	String score_zhige = "";
	String content_zhige = "";
	String goodevil_zhige = "";
	
	String score_waige = "";
	String content_waige = "";
	String goodevil_waige = "";
	
	String score_zhongge = "";
	String content_zhongge = "";
	String goodevil_zhongge = "";

	String five_fortune = "";	// 五行数理
	String char_meaning = "";	// 字义
	
	String animal = "";
	String recomend = "";
	String prohibit = "";
	String goodevil_three = "";
	String content_three = "";
	String grow_fortune = "";

	String shuInfo = "";
	
	/**
	 * Selected tab, 1 to 3; onCreate does not call changeStatus, so the first look comes from the
	 * layout until a tab is clicked.
	 */
	int tabPos = 1;
	
	/**
	 * Replaced on each share click; the three listeners cancel whichever dialog it holds when they
	 * run.
	 */
	TransDialog dialog = null;
	
	Button btnGrowFortune = null;
	Button btnFiveFortune = null;
	Button btnCharMeaning = null;
	
	LinearLayout layoutGrowFortune = null;
	LinearLayout layoutFiveFortune = null;
	LinearLayout layoutCharMeaning = null;
	
	/**
	 * Filled once in onCreate and never cleared, so the SMS and email paths send the same text.
	 */
	StringBuilder result = new StringBuilder();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only screen types 1, 2 and 3 set a layout, with 2 and 3 sharing the hdp one; the
        // findViewById calls below depend on it.
        if (MainActivity.screenType == 1) {
    		setContentView(R.layout.result5_view_tab_ldp);        	
        }
        if (MainActivity.screenType == 2)
        {
    		setContentView(R.layout.result5_view_tab_hdp);
        }
        
        if (MainActivity.screenType == 3)
        {
    		setContentView(R.layout.result5_view_tab_hdp);        	
        }        
        
        Button btn = (Button) findViewById(R.id.result_back);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.result_share);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.goodevil_view);
        btn.setOnClickListener(this);				
        
        btnGrowFortune = (Button) findViewById(R.id.tab_grow_fortune);
        btnGrowFortune.setOnClickListener(this);				
        btnFiveFortune = (Button) findViewById(R.id.tab_five_fortune);
        btnFiveFortune.setOnClickListener(this);				
        btnCharMeaning = (Button) findViewById(R.id.tab_char_meaning);
        btnCharMeaning.setOnClickListener(this);				
        
        layoutGrowFortune = (LinearLayout) findViewById(R.id.section_grow_fortune);
        layoutFiveFortune = (LinearLayout) findViewById(R.id.section_five_fortune);
        layoutCharMeaning = (LinearLayout) findViewById(R.id.section_char_meaning);
        
		// A key absent from the intent sets its field to null, replacing the empty default.
		Intent it = getIntent();
		
		surname = it.getStringExtra("surname");
		name = it.getStringExtra("name");
		en_name = it.getStringExtra("en_name");
		score = it.getStringExtra("score");
		
		year = it.getStringExtra("year");
		month = it.getStringExtra("month");
		day = it.getStringExtra("day");
		hour = it.getStringExtra("hour");
		
		score_tiange = it.getStringExtra("TWX");
		content_tiange = it.getStringExtra("TGSM");
		goodevil_tiange = it.getStringExtra("TGJX");
		
		score_renge = it.getStringExtra("RWX");
		content_renge = it.getStringExtra("RGSM");
		goodevil_renge = it.getStringExtra("RGJX");
		
		score_zhige = it.getStringExtra("DWX");
		content_zhige = it.getStringExtra("DGSM");
		goodevil_zhige = it.getStringExtra("DGJX");
		
		score_waige = it.getStringExtra("WWX");
		content_waige = it.getStringExtra("WGSM");
		goodevil_waige = it.getStringExtra("WGJX");
		
		score_zhongge = it.getStringExtra("ZWX");
		content_zhongge = it.getStringExtra("ZGSM");
		goodevil_zhongge = it.getStringExtra("ZGJX");
		
		// Joins ZY11 and ZY12, a real CR LF, then ZY21 and ZY22; a missing extra is concatenated
		// as the text "null".
		String strTmp = it.getStringExtra("ZY11") + it.getStringExtra("ZY12")
				+ "\r\n" + it.getStringExtra("ZY21") + it.getStringExtra("ZY22");
		
		// the data carries escaped line breaks
		String strFind = "\\r\\n";
		
		// Replaces every four-character backslash-r-backslash-n sequence with a real CR LF; the
		// break inserted above is already real and is left as it is.
		char_meaning = strTmp.replace(strFind, "\r\n");
		animal = it.getStringExtra("animal");
		recomend = it.getStringExtra("recomend");
		prohibit = it.getStringExtra("prohibit");
		goodevil_three = it.getStringExtra("three_goodevil");
		content_three = it.getStringExtra("three_content");
		grow_fortune = it.getStringExtra("grow_fortune");
		five_fortune = it.getStringExtra("five_fortune");
		
		shuInfo = it.getStringExtra("shuInfo");
        
        TextView tv = (TextView) findViewById(R.id.result5_name);
        tv.setText(surname + name);
        
        TextView tv1 = (TextView) findViewById(R.id.result5_en_name);
        tv1.setText(en_name);
        
        TextView tv2 = (TextView) findViewById(R.id.result5_score);
        tv2.setText(score);
        
        TextView tv3 = (TextView) findViewById(R.id.result5_content_grow_fortune);

        String fortune = "生肖  : " + animal + "\r\n\r\n";
        
        // Order is grow_fortune, a blank line, the animal line, then shuInfo; the same text fills
        // tv3 and goes into the summary below.
        fortune = grow_fortune + "\r\n\r\n"+ fortune + shuInfo;
        tv3.setText(fortune);
        
        TextView tv4 = (TextView) findViewById(R.id.result5_content_recomend);
        tv4.setText(recomend);
        
        TextView tv5 = (TextView) findViewById(R.id.result5_content_prohibit);
        tv5.setText(prohibit);
        
        TextView tv6 = (TextView) findViewById(R.id.result5_score_tiange);
        tv6.setText(score_tiange);
        
        TextView tv7 = (TextView) findViewById(R.id.result5_score_renge);
        tv7.setText(score_renge);
        
        TextView tv8 = (TextView) findViewById(R.id.result5_score_zhige);
        tv8.setText(score_zhige);
        
        TextView tv9 = (TextView) findViewById(R.id.result5_score_waige);
        tv9.setText(score_waige);
        
        TextView tv10 = (TextView) findViewById(R.id.result5_score_zhongge);
        tv10.setText(score_zhongge);
        
        TextView tv11 = (TextView) findViewById(R.id.result5_five_fortune);
        tv11.setText(five_fortune);
        
        TextView tv12 = (TextView) findViewById(R.id.result5_char_meaning);
        tv12.setText(char_meaning);
        
        // construct the string.
        result.append("分析结果" + "\r\n\r\n");
        // Each summary line is a label, a colon and the value; fortune, five_fortune and
        // char_meaning start on a new line after their label because they span several lines.
        result.append("分析项目" + " : " + surname + name + "\r\n");
        result.append("得分" + " : " + score + "\r\n");
        result.append("生辰八字" + " : " + "\r\n" + fortune  + "\r\n");
        result.append("宜用部首" + " : " + recomend  + "\r\n");
        result.append("忌用部首" + " : " + prohibit  + "\r\n");
        result.append("五行数理" + " : "  +"\r\n" + five_fortune  + "\r\n");
        result.append("姓名字义" + ": "  +"\r\n" + char_meaning  + "\r\n");
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.result_back:
			finish();
			break;
			
		case R.id.result_share:
			// A new dialog is built on each click and stored in dialog before show, so the
			// listeners cancel this instance.
			dialog=new TransDialog(this, R.style.Theme_Transparent, smsListener,
										emailListener, cancelListener);
			dialog.show();
			break;
			
		case R.id.goodevil_view:
			// Sets every URL and hotline field in MyGlobal first, so they are filled before
			// WebViewActivity starts.
			getOnlineParameters("all");
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("type", 7);
			this.startActivity(it);
			break;
			
		case R.id.tab_grow_fortune:
			tabPos = 1;
			changeStatus();
			break;
		case R.id.tab_five_fortune:
			tabPos = 2;
			changeStatus();
			break;
		case R.id.tab_char_meaning:
			tabPos = 3;
			changeStatus();
			break;			
		}
	}
	
	   /**
	    * Copies MobclickAgent config params into MyGlobal: "buddist" sets one URL, "goodevil"
	    * another, and "all" sets eight fields including both hotlines; any other type changes
	    * nothing.
	    */
	   private void getOnlineParameters(String type)
	    {   
		    MyGlobal global = (MyGlobal)getApplication();
		    if (type.equals("buddist"))
		    {
		    	global.urlBuddist = MobclickAgent.getConfigParams(this, "sea_master_url");
		    }
		    else if (type.equals("goodevil"))
		    {
		    	global.urlGoodEvil = MobclickAgent.getConfigParams(this, "sea_lucknum_url");
		    }
		    else if (type.equals("all"))
		    {
		    	global.urlEval = MobclickAgent.getConfigParams(this, "rating_url");
		    	global.urlBuddist = MobclickAgent.getConfigParams(this, "sea_master_url");
		    	global.urlGoodEvil = MobclickAgent.getConfigParams(this, "sea_lucknum_url");
		    	global.urlHelp = MobclickAgent.getConfigParams(this, "sea_intoduct_url");
		    	global.urlFeedback = MobclickAgent.getConfigParams(this, "sea_feedback_url");
		    	global.urlAboutUs = MobclickAgent.getConfigParams(this, "sea_ours_url");
				
		    	global.urlBuddist_Hotline = MobclickAgent.getConfigParams(this, "sea_service_phone");
				global.urlGoodEvil_Hotline = MobclickAgent.getConfigParams(this, "sea_service_phone1");
		    }	    	
	    }	    	
	
	/**
	 * For tabPos 1, 2 or 3, shows exactly one section and hides the other two with GONE so they
	 * take no space; the selected tab's button gets the drawable without the _act suffix, the
	 * others the _act one.
	 */
	public void changeStatus()
	{
		if (tabPos == 1)
		{
			btnGrowFortune.setBackgroundResource(R.drawable.palza);
			btnFiveFortune.setBackgroundResource(R.drawable.ohaeng_act);
			btnCharMeaning.setBackgroundResource(R.drawable.meaning_act);
			
			layoutGrowFortune.setVisibility(View.VISIBLE);
			layoutFiveFortune.setVisibility(View.GONE);
			layoutCharMeaning.setVisibility(View.GONE);
		}
		
		if (tabPos == 2)
		{
			btnGrowFortune.setBackgroundResource(R.drawable.palza_act);
			btnFiveFortune.setBackgroundResource(R.drawable.ohaeng);
			btnCharMeaning.setBackgroundResource(R.drawable.meaning_act);
			
			layoutGrowFortune.setVisibility(View.GONE);
			layoutFiveFortune.setVisibility(View.VISIBLE);
			layoutCharMeaning.setVisibility(View.GONE);
		}
		
		if (tabPos == 3)
		{
			btnGrowFortune.setBackgroundResource(R.drawable.palza_act);
			btnFiveFortune.setBackgroundResource(R.drawable.ohaeng_act);
			btnCharMeaning.setBackgroundResource(R.drawable.meaning);
			
			layoutGrowFortune.setVisibility(View.GONE);
			layoutFiveFortune.setVisibility(View.GONE);
			layoutCharMeaning.setVisibility(View.VISIBLE);
		}
		
		// Scrolls to the top so the newly shown section starts at its beginning rather than at the
		// previous tab's offset; this runs even when tabPos matched no branch.
		ScrollView sv = (ScrollView)findViewById(R.id.scrollView1);
		sv.scrollTo(0, 0);
	}
	
	private View.OnClickListener cancelListener= new View.OnClickListener() {
        public void onClick(View v) {
            dialog.cancel();
        }
    };
    
    private View.OnClickListener smsListener = new View.OnClickListener() {
		public void onClick(View v) {
    		dialog.cancel();
    		
    		// An ACTION_VIEW intent typed vnd.android-dir/mms-sms, with an sms_body extra, opens a
    		// messaging draft that already holds the summary.
    		Intent it = new Intent(Intent.ACTION_VIEW);
    		it.putExtra("sms_body", result.toString());
    		it.setType("vnd.android-dir/mms-sms");
    		startActivity(it);
		}
	};
	
    private View.OnClickListener emailListener = new View.OnClickListener() {
		public void onClick(View v) {
    		dialog.cancel();
    		
    		// ACTION_SENDTO with a bare mailto: URI is handled only by email apps and names no
    		// recipient; the summary goes in as EXTRA_TEXT.
    		Uri emailUri=Uri.parse("mailto:");
    		Intent it =new Intent(Intent.ACTION_SENDTO, emailUri);
    		it.putExtra(Intent.EXTRA_TEXT, result.toString());
    		startActivity(it);
     
		}
	};
}
