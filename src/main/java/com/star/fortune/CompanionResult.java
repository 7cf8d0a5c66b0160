/*
 * Shows the combined compatibility report for two people, built entirely from string extras on the
 * launching Intent: names with sexes, a name score and text, zodiac pairing, star-sign pairing,
 * blood-type and phone-number results. onCreate reads every extra into fields, reformats the text
 * and fills the views, and getStarSitContents splits the star-sign text into four labelled parts.
 * The blood-type and phone sections start hidden and are shown only when their extras are
 * non-empty. onClick either finishes the screen or opens CompanionResult2 or CompanionResult3,
 * passing on fields that onCreate stored.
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

public class CompanionResult extends Activity implements OnClickListener {
	//男生姓名
	String maleName;
	//女生姓名
	String femaleName;
	String maleSex;
	String femaleSex;
	//男生星座
	String maleStarSit;
	//女生星座
	String femaleStarSit;
	//姓名配对结果
	String nameMatchingResult = "";
	String nameMatchingPoint = "";
	String nameRelationResult = "";
	//生肖配对
	String zodiacMatchingTitle;
	/**
	 * The four zodiac extras are joined into one text block in onCreate; any that is null or empty
	 * is left out.
	 */
	String zodiacMatching1 = "";
	String zodiacMatching11 = "";
	String zodiacMatching2 = "";
	String zodiacMatching22 = "";
	//星座配对
	String twoStarSitTitle;//星座配对人两人星座
	String starSitMatchingContent1;//星座1详细解释
	String starSitMatchingContent2;//星座2详细解释
	//血型配对
	String bloodTypeMatchingTitle1;//血型配对描述
	String bloodTypeMatchingTitle2;//血型配对描述
	String bloodTypeMatchingContent;//血型配对详细解释
	//号码配对
	String phoneNumMatchingResult;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companion_result1);
		
		Button btn = (Button)findViewById(R.id.companion_back);
		btn.setOnClickListener(this);
		
		// The two "more" texts act as links to the detail screens, and onClick tells them apart by
		// view id.
		TextView tv = (TextView)findViewById(R.id.companion_bloodtypematchingmore);
		tv.setOnClickListener(this);
		
		tv = (TextView)findViewById(R.id.companion_starsitmatchingmore);
		tv.setOnClickListener(this);
		
		Intent it = getIntent();
		maleName = it.getStringExtra("maleName");
		femaleName = it.getStringExtra("femaleName");
		maleSex = it.getStringExtra("maleSex");
		femaleSex = it.getStringExtra("femaleSex");
		nameMatchingResult = it.getStringExtra("nameMatchingResult");
		nameMatchingPoint = it.getStringExtra("nameMatchingPoint");
		
		nameRelationResult = it.getStringExtra("nameRelationResult");
		
		
		
		zodiacMatchingTitle = it.getStringExtra("zodiacMatchingTitle");
		
		zodiacMatching1 = it.getStringExtra("zodiacMatching1");
		zodiacMatching11 = it.getStringExtra("zodiacMatching11");
		
		 
		
		zodiacMatching2 = it.getStringExtra("zodiacMatching2");
		
		zodiacMatching22 = it.getStringExtra("zodiacMatching22");
		
		
		
		twoStarSitTitle = it.getStringExtra("twoStarSitTitle");
		starSitMatchingContent1 = it.getStringExtra("starSitMatchingContent1");
		starSitMatchingContent2 = it.getStringExtra("starSitMatchingContent2");
		
		bloodTypeMatchingTitle1 = it.getStringExtra("bloodTypeMatchingTitle1");
		bloodTypeMatchingTitle2 = it.getStringExtra("bloodTypeMatchingTitle2");
		bloodTypeMatchingContent = it.getStringExtra("bloodTypeMatchingContent");
		phoneNumMatchingResult = it.getStringExtra("phoneNumMatchingResult");
		
		tv = (TextView)findViewById(R.id.companion_malename);
		// The sex is appended in brackets, so a name "A" with sex "M" shows as "A( M )"; the field
		// keeps this combined text.
		maleName = maleName+"( "+maleSex +" )";
		tv.setText(maleName);
		tv = (TextView)findViewById(R.id.companion_femalename);
		femaleName = femaleName+"( "+femaleSex +" )";
		tv.setText(femaleName);
		tv = (TextView)findViewById(R.id.companion_namematchingpoint);
		tv.setText(nameMatchingPoint);
		tv = (TextView)findViewById(R.id.companion_namematchingcontent);
		tv.setText(nameMatchingResult);
		tv = (TextView)findViewById(R.id.companion_namerelationcontent);
		// Removes the literal four-character text backslash-r-backslash-n, not a real line break,
		// so the relation text runs on as one line; a missing extra is null and makes this call
		// throw.
		String tmpStr = nameRelationResult.replace("\\r\\n", "");
		nameRelationResult ="关系揭密:"+ tmpStr;
		tv.setText(nameRelationResult);
		
		
		
		tv = (TextView)findViewById(R.id.companion_zodiacmatchingcontent);
		// Builds the zodiac block as a title line followed by each non-empty part, with a blank
		// line after each part.
		String strTt = "配对生肖:"+zodiacMatchingTitle+"\n";
		if(zodiacMatching1 != null && !zodiacMatching1.equals(""))
		{
			// Only the first part keeps its colon and breaks the line after it; the other three
			// swap each colon for a line break, so "x:y" becomes "x:\r\ny" here but "x\r\ny"
			// below.
			tmpStr = zodiacMatching1.replace(":", ":\r\n");
			strTt += tmpStr + "\r\n\n";
			
		}
		if(zodiacMatching11 != null && !zodiacMatching11.equals(""))
		{
			tmpStr = zodiacMatching11.replace(":", "\r\n");
			strTt += tmpStr + "\r\n\n";
		}
		if(zodiacMatching2 != null && !zodiacMatching2.equals(""))
		{
			tmpStr = zodiacMatching2.replace(":", "\r\n");
			strTt += tmpStr + "\r\n\n";
		}
		if(zodiacMatching22 != null && !zodiacMatching22.equals(""))
		{
			tmpStr = zodiacMatching22.replace(":", "\r\n");
			strTt += tmpStr + "\r\n\n";
		}
		tv.setText(strTt);
		
		
		
		tv = (TextView)findViewById(R.id.companion_starsitmatchingcontent1);
		tv.setText("双方星座:" + twoStarSitTitle);
		
		// Only the first star-sign text is split here into friendship, love, marriage and family
		// parts; the second is shown only on CompanionResult2.
		String [] strStarSitContents = getStarSitContents(starSitMatchingContent1);
		tv = (TextView)findViewById(R.id.companion_starsitfriendpotcontent);
		tv.setText(strStarSitContents[0]);
		tv = (TextView)findViewById(R.id.companion_starsitlovepotcontent);
		tv.setText(strStarSitContents[1]);
		tv = (TextView)findViewById(R.id.companion_starsitmachpotcontent);
		tv.setText(strStarSitContents[2]);
		tv = (TextView)findViewById(R.id.companion_starsitpatpotcontent);
		tv.setText(strStarSitContents[3]);
		
		// The whole blood-type section is hidden first and shown again below only if a title came
		// in, so an empty title leaves no blank headings.
		tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent1);
		tv.setVisibility(View.GONE);
		tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent2);
		tv.setVisibility(View.GONE);
		tv = (TextView)findViewById(R.id.companion_bloodtypematchingmore);
		tv.setVisibility(View.GONE);
		tv = (TextView)findViewById(R.id.companion_bloodtypetitle);
		tv.setVisibility(View.GONE);
		
		// Requires the extra to be present: an absent extra is null and equals would throw here.
		if(!bloodTypeMatchingTitle1.equals(""))
		{
			tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent1);
			tv.setVisibility(View.VISIBLE);
			tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent2);
			tv.setVisibility(View.VISIBLE);
			tv = (TextView)findViewById(R.id.companion_bloodtypematchingmore);
			tv.setVisibility(View.VISIBLE);
			tv = (TextView)findViewById(R.id.companion_bloodtypetitle);
			tv.setVisibility(View.VISIBLE);
			
			tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent1);
			tv.setText("配对血型: " + bloodTypeMatchingTitle1);
			tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent2);
			tv.setText(bloodTypeMatchingTitle2);
		}
		

		
		
		tv = (TextView)findViewById(R.id.companion_phonenummatchingcontent);
		tv.setVisibility(View.GONE);
		tv = (TextView)findViewById(R.id.companion_phonenumtitle);
		tv.setVisibility(View.GONE);
		// As with blood type, the phone section appears only for a non-empty result; its text gets
		// the same literal escape removal and prefix, plus trailing blank lines.
		if(!phoneNumMatchingResult.equals(""))
		{//显示手机号码的匹配描述
			tv = (TextView)findViewById(R.id.companion_phonenumtitle);
			tv.setVisibility(View.VISIBLE);
			tv = (TextView)findViewById(R.id.companion_phonenummatchingcontent);
			tv.setVisibility(View.VISIBLE);
			
			tmpStr = phoneNumMatchingResult.replace("\\r\\n", "");
			phoneNumMatchingResult ="关系揭密:"+ tmpStr;
			phoneNumMatchingResult += "\n\n";
			tv.setText(phoneNumMatchingResult);
		}
	}
	/**
	 * Splits text made of blocks labelled 友情, 爱情, 婚姻, 亲情, in that fixed order. Each part starts
	 * three characters after its two-character label and ends where the next label begins. For
	 * "友情:ab爱情:cd婚姻:ef亲情:gh" the labels sit at 0, 5, 10 and 15, giving "ab", "cd", "ef" and "gh".
	 * A missing label gives -1 and a label out of order gives a reversed range, and either makes
	 * substring throw.
	 */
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
		
		// Strips the literal backslash-r-backslash-n text left inside each part.
		for(int i =0;i<4;i++)
		{
			result[i] = result[i].replace(strFind, "");
		}
		
		return result;
		
	}
	@Override
	public void onClick(View v) {
		Intent it ;
		switch (v.getId()) {
		case R.id.companion_back:
			finish();
			break;
		// Passes both star-sign texts on, so the detail screen can split the first and show the
		// second in full.
		case R.id.companion_starsitmatchingmore:
			it = new Intent(this,CompanionResult2.class);
			it.putExtra("twoStarSitTitle", twoStarSitTitle);
			it.putExtra("starSitMatchingContent1", starSitMatchingContent1);
			it.putExtra("starSitMatchingContent2", starSitMatchingContent2);
			startActivity(it);
			break;
		// Reachable only when onCreate made the blood-type section visible.
		case R.id.companion_bloodtypematchingmore:
			it = new Intent(this,CompanionResult3.class);
			it.putExtra("bloodTypeMatchingTitle1", bloodTypeMatchingTitle1);
			it.putExtra("bloodTypeMatchingTitle2", bloodTypeMatchingTitle2);
			it.putExtra("bloodTypeMatchingContent", bloodTypeMatchingContent);
			startActivity(it);
			break;
		}
	}
	
	
}
