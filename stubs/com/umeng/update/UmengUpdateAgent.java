/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). No update server exists
 * here: update() answers the listener with status 1, no update. showUpdateDialog shows a plain
 * dialog with the response's text.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Ignored, so OnDownloadEnd never fires, unlike Umeng's downloads.
	 */
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage(response.updateLog).setPositiveButton("OK", null).show();
	}
}
