/*
 * Settings screen whose buttons open help, about and rating pages in WebViewActivity (types 1, 2
 * and 4), open FeedbackActivity, go back, or run a manual update check through the Umeng update
 * agent. The check registers a result listener and a download listener before calling update. The
 * result listener either shows the library's update dialog or a toast for each outcome. onDestroy
 * clears both listeners.
 */
package com.star.fortune;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.common.Log;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingsActivity extends Activity implements OnClickListener {
	/**
	 * Kept so the anonymous update listeners can reach the activity as a Context.
	 */
	SettingsActivity mContext;
	ProgressDialog  prog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// MainActivity.scr27 selects between two layouts, which must both define every button id
		// looked up below.
		if (MainActivity.scr27)
			setContentView(R.layout.settings_ldp);
		else
			setContentView(R.layout.settings);

		Button btn = (Button) findViewById(R.id.setting_help);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.setting_about);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.setting_update);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.setting_feedback);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.setting_eval);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.setting_back);
		btn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The update agent keeps its listeners statically, and they hold this activity.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setOnDownloadListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Created before the switch and shared by the web-page cases; the feedback case replaces
		// it with its own intent.
		Intent it = new Intent(this, WebViewActivity.class);
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;

		case R.id.setting_help:
			it.putExtra("type", 1);
			startActivity(it);
			break;

		case R.id.setting_about:
			it.putExtra("type", 2);
			startActivity(it);
			break;

		case R.id.setting_update:
			// Turns on the library's logging, allows the check on any network, and turns off
			// automatic popups so the listener below decides what is shown.
			Log.LOG = true;
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);

			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			
			// Reports the download outcome code both to the log and in a toast.
			UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
				@Override
				public void OnDownloadEnd(int result) {
					android.util.Log.i("Download End", "download result : " + result);
					Toast.makeText(mContext, "download result : " + result, Toast.LENGTH_SHORT).show();
				}
			});
			
			// Starts the check; its outcome arrives later through the listener registered above.
			UmengUpdateAgent.update(mContext);
			break;

		case R.id.setting_feedback:
			it = new Intent(this, FeedbackActivity.class);
			startActivity(it);
			break;

		case R.id.setting_eval:
			it.putExtra("type", 4);
			startActivity(it);
			break;

		default:
			break;
		}
	}

}
