/*
 * Shows the full star-sign report for a pair, using three string extras sent by CompanionResult.
 * onCreate shows the pair title and splits the first text into four labelled parts with
 * getStarSitContents. It shows the second text with its literal escape sequences turned into real
 * line breaks, and onClick only closes the screen.
 */
package com.star.fortune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CompanionResult2 extends Activity implements OnClickListener {
	String maleStarSit;//男生星座
	String femaleStarSit;//女生星座
	String twoStarSitTitle;//星座配对人两人星座
	String starSitMatchingContent1;//星座1详细解释
	String starSitMatchingContent2;//星座2详细解释
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companion_result2);
		
		Button btn = (Button)findViewById(R.id.companion_back);
		btn.setOnClickListener(this);
		
		Intent it = getIntent();
		
		twoStarSitTitle = it.getStringExtra("twoStarSitTitle");
		starSitMatchingContent1 = it.getStringExtra("starSitMatchingContent1");
		starSitMatchingContent2 = it.getStringExtra("starSitMatchingContent2");
		
		 TextView tv = (TextView)findViewById(R.id.companion_starsitmatchingcontent1);
		tv.setText("双方星座:" + twoStarSitTitle);
		
		// Uses the same split as CompanionResult: the parts follow the labels 友情, 爱情, 婚姻, 亲情 in
		// that order, and a missing or misordered label makes substring throw.
		String [] strStarSitContents = getStarSitContents(starSitMatchingContent1);
		tv = (TextView)findViewById(R.id.companion_starsitfriendpotcontent);
		tv.setText(strStarSitContents[0]);
		tv = (TextView)findViewById(R.id.companion_starsitlovepotcontent);
		tv.setText(strStarSitContents[1]);
		tv = (TextView)findViewById(R.id.companion_starsitmachpotcontent);
		tv.setText(strStarSitContents[2]);
		tv = (TextView)findViewById(R.id.companion_starsitpatpotcontent);
		tv.setText(strStarSitContents[3]);
		
		// Turns each literal backslash-r-backslash-n in the second text into a real CR LF. replace
		// handles every occurrence, so the loop ends after at most one pass. A missing extra makes
		// indexOf throw.
		String strFind = "\\r\\n";
		String tmpStr = starSitMatchingContent2;
		int findAt = tmpStr.indexOf(strFind);
		while (findAt != -1) {
		     starSitMatchingContent2 = tmpStr.replace(strFind, "\r\n");
		     tmpStr = starSitMatchingContent2;
		     findAt = tmpStr.indexOf(strFind);
		}
		tv = (TextView)findViewById(R.id.companion_starsitmatchingmore);
		starSitMatchingContent2 = starSitMatchingContent2 + "\n\n" ;
		tv.setText(starSitMatchingContent2);
	}
	
	private String [] getStarSitContents(String strContent)
	{
		String [] result = new String[4];
		
		String strFind = "\\r\\n";
		int pos1 = strContent.indexOf("友情");
		int pos2 = strContent.indexOf("爱情");
		int pos3 = strContent.indexOf("婚姻");
		int pos4 = strContent.indexOf("亲情");
		
		result[0] = strContent.substring(pos1+3, pos2);
		result[1] = strContent.substring(pos2+3, pos3);
		result[2] = strContent.substring(pos3+3, pos4);
		result[3] = strContent.substring(pos4+3);
		
		for(int i =0;i<4;i++)
		{
			result[i] = result[i].replace(strFind, "");
		}
		
		return result;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.companion_back:
			finish();
			break;
		}
	}
}
