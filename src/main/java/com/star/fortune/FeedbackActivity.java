/*
 * Collects a contact and a feedback message, checks that neither is empty, and posts them with the
 * device's first non-loopback IP address on a background thread. onClick fills the contact,
 * content and ip fields before starting NetThread, which reads them. The server reply comes back
 * to the main thread through handler: an empty reply is reported as no connection, and one
 * containing "SUCCESS" opens a dialog that closes the screen.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity implements View.OnClickListener {

	/**
	 * Every feedback post goes to this endpoint.
	 */
	String strUrl = "http://feedback.example/name/index.php";
	String content = "";
	String contact = "";
	String ip = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		Button btn = (Button) findViewById(R.id.feedback_back);
		btn.setOnClickListener(this);
		Button btn1 = (Button) findViewById(R.id.feedback_ok);
		btn1.setOnClickListener(this);
	}

	public String getLocalIpAddress() {
		String Address = "127.0.0.1";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Address = inetAddress.getHostAddress();
						return Address;
					}
				}
			}
		} catch (SocketException ex) {
		}
		return Address;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.feedback_ok:
			EditText evContact = (EditText) findViewById(R.id.edit_feedback_contact);
			EditText evContent = (EditText) findViewById(R.id.edit_feedback_content);
			contact = evContact.getText().toString();
			content = evContent.getText().toString();
			// Contact is checked first, so with both fields empty only the contact prompt appears
			// and nothing is sent.
			if(contact.length() == 0)
			{
				Toast.makeText(this, "请输入联系信息！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(content.length() == 0)
			{
				Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
				break;
			}
			// These fields must be set before start() because NetThread reads them, and start()
			// makes the writes visible to the new thread.
			ip = getLocalIpAddress();
			NetThread netThread = new NetThread();
			// As a daemon, a pending post does not keep the process alive.
			netThread.setDaemon(true);
			netThread.start();
			break;
		}

	}

	class NetThread extends Thread {
		public void run() {
			ArrayList<HttpParams> params = new ArrayList<HttpParams>();
			// Six name/value pairs are posted, and os and version are fixed values.
			params.add(new HttpParams("mod", "feedback"));
			params.add(new HttpParams("contact", contact));
			params.add(new HttpParams("suggestion", content));
			params.add(new HttpParams("fromip", ip));
			params.add(new HttpParams("os", "200"));
			params.add(new HttpParams("version", "1.0"));

			HttpWorkClass hwc = new HttpWorkClass(strUrl, params);
			// The server reply goes to a local, so the entered text stays in the field for a
			// second tap; the Handler reads only the copy carried in the Bundle.
			String content = hwc.callHttpPost();
			// 使用Message对象将data对象带回主线程
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("content", content);
			msg.setData(b);
			// The reply is queued to handler's thread, where Toasts and dialogs may be shown.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created without a Looper argument while the activity is constructed, so handleMessage runs
	 * on the main thread.
	 */
	Handler handler = new Handler() { // 重写Handler，处理接收的消息
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String content = b.getString("content");
			if(content.length() == 0)
			{
				Toast.makeText(FeedbackActivity.this, "网路未连接，不可能发送反馈！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-empty reply without "SUCCESS" shows nothing and leaves the form as filled in.
			if(content.contains("SUCCESS"))
			{
				new AlertDialog.Builder(FeedbackActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(" 通知")
				.setMessage("发送反馈成功！")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The screen closes only after the user confirms the dialog.
								dialog.dismiss();
								//系统返回上一个页面
								finish();

							}

						}) 
				.show();
			}
		}
	};

}
