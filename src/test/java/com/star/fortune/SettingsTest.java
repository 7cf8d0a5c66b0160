/*
 * Exercises SettingsActivity and the WebViewActivity and FeedbackActivity screens it opens,
 * against a local HttpServer started fresh for every test by StandInServer. Page addresses and
 * hotline numbers reach the app through system properties, and @After clears every name in PROPS
 * so no test's settings reach the next one. The web tests compare the HTML loaded into the WebView
 * with the matching file under stubs/server/pages. The feedback tests send HTTP through the same
 * server by making it the proxy, then look for the posted fields in the temp file named by the
 * standin.feedback property.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String[] PROPS = { "umeng.sea_intoduct_url", "umeng.sea_ours_url", "umeng.rating_url", "umeng.sea_lucknum_url",
			"umeng.sea_master_url", "umeng.sea_service_phone", "umeng.sea_service_phone1", "http.proxyHost", "http.proxyPort", "standin.feedback" };
	HttpServer server;
	String base;
	File log;

	@Before
	public void startServer() throws Exception {
		// The actual port is read back from the running server, so base always names the port in
		// use.
		server = StandInServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		log = File.createTempFile("feedback", ".txt");
		System.setProperty("standin.feedback", log.getPath());
	}

	@After
	public void stopServer() {
		// Tests that stopped the server themselves reach this call too, so stop runs twice for
		// them.
		StandInServer.stop(server);
		for (String p : PROPS) System.clearProperty(p);
		log.delete();
	}

	/**
	 * Opens settings as a user would: launch MainActivity, tap its settings button, then build the
	 * activity that tap asked for.
	 */
	static SettingsActivity settings() throws Exception {
		TestSupport.startMain().findViewById(R.id.home_setting).performClick();
		return TestSupport.follow(SettingsActivity.class);
	}

	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	/**
	 * Reads the expected page as UTF-8 from stubs/server/pages, a path relative to the working
	 * directory.
	 */
	static String page(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/server/pages", name)), "UTF-8");
	}

	@Test
	public void helpAboutAndRateShowTitleAndPage() throws Exception {
		System.setProperty("umeng.sea_intoduct_url", base + "help.html");
		System.setProperty("umeng.sea_ours_url", base + "about.html");
		System.setProperty("umeng.rating_url", base + "rate.html");
		SettingsActivity s = settings();
		int[] buttons = { R.id.setting_help, R.id.setting_about, R.id.setting_eval };
		String[] titles = { "使用帮助", "关于我们", "评价软件" };
		String[] pages = { "help.html", "about.html", "rate.html" };
		for (int i = 0; i < 3; i++) {
			s.findViewById(buttons[i]).performClick();
			WebViewActivity w = TestSupport.follow(WebViewActivity.class);
			// The page arrives after background work, so the looper is idled until the WebView has
			// received data.
			TestSupport.waitFor(() -> web(w).getLastLoadDataWithBaseURL() != null);
			assertEquals(titles[i], ((TextView) w.findViewById(R.id.webview_title)).getText().toString());
			assertEquals(page(pages[i]), web(w).getLastLoadDataWithBaseURL().data);
			assertEquals(View.VISIBLE, w.findViewById(R.id.webView).getVisibility());
			// The call button stays hidden on help, about and rate; only the lucky-number and
			// master pages show it.
			assertEquals(View.GONE, w.findViewById(R.id.service_call).getVisibility());
		}
	}

	@Test
	public void noUrlOrNoServerToastsAndCloses() throws Exception {
		// Only the about URL is set and the server is then stopped, so help has no URL and about
		// has no server; both must toast the network error and finish.
		System.setProperty("umeng.sea_ours_url", base + "about.html");
		StandInServer.stop(server);
		SettingsActivity s = settings();
		for (int id : new int[] { R.id.setting_help, R.id.setting_about }) {
			// Reset on each round so the toast read back is the one this click produced.
			ShadowToast.reset();
			s.findViewById(id).performClick();
			WebViewActivity w = TestSupport.follow(WebViewActivity.class);
			TestSupport.waitFor(w::isFinishing);
			assertEquals("网络错误请检查网络设置!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void luckyNumberAndMasterPagesCallTheirHotlines() throws Exception {
		System.setProperty("umeng.sea_lucknum_url", base + "lucknum.html");
		System.setProperty("umeng.sea_master_url", base + "master.html");
		System.setProperty("umeng.sea_service_phone1", "01012345678");
		System.setProperty("umeng.sea_service_phone", "02087654321");
		SettingsActivity s = settings();
		// Each row holds the type extra, the expected title, the page file and the tel: URI to
		// dial; type 6 uses service_phone1 and type 7 uses service_phone.
		String[][] cases = { { "6", "挑选吉码", "lucknum.html", "tel:01012345678" }, { "7", "大师起名", "master.html", "tel:02087654321" } };
		for (String[] c : cases) {
			// These two pages have no settings button here, so WebViewActivity is started directly
			// with the type extra.
			s.startActivity(new Intent(s, WebViewActivity.class).putExtra("type", Integer.parseInt(c[0])));
			WebViewActivity w = TestSupport.follow(WebViewActivity.class);
			TestSupport.waitFor(() -> web(w).getLastLoadDataWithBaseURL() != null);
			assertEquals(c[1], ((TextView) w.findViewById(R.id.webview_title)).getText().toString());
			assertEquals(page(c[2]), web(w).getLastLoadDataWithBaseURL().data);
			View call = w.findViewById(R.id.service_call);
			assertEquals(View.VISIBLE, call.getVisibility());
			call.performClick();
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, it.getAction());
			assertEquals(c[3], it.getDataString());
		}
	}

	@Test
	public void updateSaysLatestVersion() throws Exception {
		// No URL or server is involved: the toast is already there right after the click.
		settings().findViewById(R.id.setting_update).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackChecksFieldsAndPostsToServer() throws Exception {
		// Pointing the JVM proxy properties at the local server sends HTTP that honours them to
		// this server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		settings().findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity f = TestSupport.follow(FeedbackActivity.class);
		// With both fields empty, the contact check fires first.
		f.findViewById(R.id.feedback_ok).performClick();
		assertEquals("请输入联系信息！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.edit_feedback_contact)).setText("lee@example.com");
		f.findViewById(R.id.feedback_ok).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.edit_feedback_content)).setText("算得很准，谢谢");
		f.findViewById(R.id.feedback_ok).performClick();
		// Success is reported by a dialog shown after background work, not by a toast.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发送反馈成功！", shadowOf(d).getMessage().toString());
		String line = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The record must hold the contact and the suggestion as tab-separated key=value pairs;
		// the file text doubles as the failure message.
		assertTrue(line, line.contains("contact=lee@example.com\tsuggestion=算得很准，谢谢"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click queued before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isFinishing());
	}

	@Test
	public void feedbackWithServerDownToasts() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The proxy points at a server that is already stopped, so the post cannot connect and the
		// screen must toast instead of showing the success dialog.
		StandInServer.stop(server);
		settings().findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity f = TestSupport.follow(FeedbackActivity.class);
		((EditText) f.findViewById(R.id.edit_feedback_contact)).setText("13800138000");
		((EditText) f.findViewById(R.id.edit_feedback_content)).setText("想要更多解读");
		f.findViewById(R.id.feedback_ok).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网路未连接，不可能发送反馈！", ShadowToast.getTextOfLatestToast());
	}
}
