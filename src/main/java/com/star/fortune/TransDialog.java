/*
 * Shows a translucent dialog with SMS, email and cancel buttons, each wired in onCreate to a
 * listener the caller passed to the constructor.
 */
package com.star.fortune;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class TransDialog extends Dialog implements android.view.View.OnClickListener {
	
	String result = "";
	
	Button btnSMS = null;
	Button btnEMAIL = null;
	Button btnCancel = null;
	
	private android.view.View.OnClickListener mSmsListener = null;
	private android.view.View.OnClickListener mEmailListener = null;
	private android.view.View.OnClickListener mCancelListener = null;

	/**
	 * This constructor leaves all three listeners null, so onCreate attaches null listeners and
	 * the buttons react to no clicks.
	 */
	public TransDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	
    
	/**
	 * The listeners are only stored here and bound to the buttons once onCreate inflates the
	 * layout.
	 */
	public TransDialog(Context context, int theme, android.view.View.OnClickListener smsListner, android.view.View.OnClickListener emailListner, android.view.View.OnClickListener cancelListner) {
		super(context, theme);
		mSmsListener = smsListner;
		mEmailListener = emailListner;
		mCancelListener = cancelListner;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Replaces the window attributes with fresh ones that dim whatever is behind the dialog by
	    // half.
	    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
	    lpWindow.dimAmount = 0.5f; 
	    getWindow().setAttributes(lpWindow);
	    
	    this.setContentView(R.layout.share_result_dialog);
	    
	    this.btnSMS = (Button)findViewById(R.id.share_sms);
	    this.btnSMS.setOnClickListener(mSmsListener);
	    
	    this.btnEMAIL = (Button)findViewById(R.id.share_email);
	    this.btnEMAIL.setOnClickListener(mEmailListener);
	    
	    this.btnCancel = (Button)findViewById(R.id.share_cancel);
	    this.btnCancel.setOnClickListener(mCancelListener);
	    
	}
	

	
	@Override
	public void onClick(View view) {
		
	}

}
