/*
 * Shows the detailed blood-type pairing from three string extras sent by CompanionResult: two
 * title lines and a long text whose literal backslash-r-backslash-n sequences become real line
 * breaks. The back button is the only click handled, and it closes the screen.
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

public class CompanionResult3 extends Activity implements OnClickListener {
	
	String bloodTypeMatchingTitle1;//血型配对描述
	String bloodTypeMatchingTitle2;//血型配对描述
	String bloodTypeMatchingContent;//血型配对详细解释
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companion_result3);
		
		Button btn = (Button)findViewById(R.id.companion_back);
		btn.setOnClickListener(this);
		
		Intent it = getIntent();
		
		bloodTypeMatchingTitle1 = it.getStringExtra("bloodTypeMatchingTitle1");
		bloodTypeMatchingTitle2 = it.getStringExtra("bloodTypeMatchingTitle2");
		bloodTypeMatchingContent = it.getStringExtra("bloodTypeMatchingContent");
		
		
		TextView	tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent1);
		tv.setText("配对血型: " + bloodTypeMatchingTitle1);
		tv = (TextView)findViewById(R.id.companion_bloodtypematchingcontent2);
		tv.setText(bloodTypeMatchingTitle2);
		tv = (TextView)findViewById(R.id.companion_bloodtypematchingmore);
		// Uses the same conversion as CompanionResult2: it repeats until indexOf finds no literal
		// sequence, and a missing content extra makes indexOf throw.
		String strFind = "\\r\\n";
		String tmpStr = bloodTypeMatchingContent;
		int findAt = tmpStr.indexOf(strFind);
		while (findAt != -1) {
		     bloodTypeMatchingContent = tmpStr.replace(strFind, "\r\n");
		     tmpStr = bloodTypeMatchingContent;
		     findAt = tmpStr.indexOf(strFind);
		}
		bloodTypeMatchingContent = bloodTypeMatchingContent + "\n\n" ;
		tv.setText(bloodTypeMatchingContent);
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
