/*
 * Drives the title and phone number screens from the home wheel to ResultActivity, their
 * address-book pickers and list screens, and the SMS share. It then calls
 * CalcFortune.titleAnalyzer and numberAnalyzer directly to pin down their rules. A title's number
 * is its characters' stroke sum, looked up as that sum less 80 once it is above 81. A phone's
 * number is its last four digits modulo 80, with 0 read as 80. Each CalcFortune is given a
 * database freshly opened into the static MainActivity.dbAdp.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class TitleNumberTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int edit, String s, int ok) {
		((TextView) a.findViewById(edit)).setText(s);
		a.findViewById(ok).performClick();
	}

	/** Wheel -> TitleAnalyzer -> ResultActivity, or the screen's toasts. */
	private static ResultActivity title(String name) throws InterruptedException {
		TestSupport.startMain().findViewById(R.id.home_image_title).performClick();
		TitleAnalyzer t = TestSupport.follow(TitleAnalyzer.class);
		// An empty title, then kana that match nothing, so both error toasts are checked before
		// the real query.
		t.findViewById(R.id.title_ok).performClick();
		assertEquals("请输入名称！", ShadowToast.getTextOfLatestToast());
		type(t, R.id.title_edit_title, "あいう", R.id.title_ok);
		// The no-result toast arrives after background work, so the looper is idled until it
		// shows.
		TestSupport.waitFor(() -> "未有探索结果!".equals(ShadowToast.getTextOfLatestToast()));
		type(t, R.id.title_edit_title, name, R.id.title_ok);
		return TestSupport.follow(ResultActivity.class);
	}

	@Test
	public void titleGivesStrokesAndItsNumberAndMasterButtonOpensWeb() throws Exception {
		ResultActivity r = title("星辰科技");		// 9 + 7 + 9 + 8 = 33
		assertEquals("星辰科技", text(r, R.id.result_text_number));
		assertEquals("名称得分", text(r, R.id.item_text_defen));
		assertEquals("90", text(r, R.id.result_score));
		assertEquals("数理 ： 33    暗示吉：旭日升天之数", text(r, R.id.result_goodevil));
		assertEquals("旭日升天之数，才德兼备，家门隆昌兴旺。", text(r, R.id.result_detail));
		r.findViewById(R.id.goodevil_view).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// A title result's goodevil view opens web type 7, the master page.
		assertEquals(7, web.getIntExtra("type", 0));
	}

	@Test
	public void numberGivesItsNumberAndLuckyNumberButtonOpensWeb() throws Exception {
		TestSupport.startMain().findViewById(R.id.home_image_number).performClick();
		NumberAnalyzer n = TestSupport.follow(NumberAnalyzer.class);
		n.findViewById(R.id.number_ok).performClick();
		type(n, R.id.number_edit_title, "138001380*#", R.id.number_ok);
		// The empty tap and the entry containing * and # each toast, two in all, and the latest is
		// the prompt to enter a number.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请输入号码！", ShadowToast.getTextOfLatestToast());
		type(n, R.id.number_edit_title, "13812345678", R.id.number_ok);	// 5678 / 80 = 70.975 -> 78
		ResultActivity r = TestSupport.follow(ResultActivity.class);
		assertEquals("13812345678", text(r, R.id.result_text_number));
		assertEquals("号码得分", text(r, R.id.item_text_defen));
		assertEquals("70", text(r, R.id.result_score));
		assertEquals("半吉：先甘后苦之数", text(r, R.id.result_goodevil));
		assertEquals("先甘后苦之数，中年有成，晚景渐显困顿。", text(r, R.id.result_detail));
		r.findViewById(R.id.goodevil_view).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// A number result opens type 6, the lucky-number page.
		assertEquals(6, web.getIntExtra("type", 0));
	}

	private static void pick(Activity screen, int row) throws InterruptedException {
		ResultList1Activity list = TestSupport.follow(ResultList1Activity.class);
		// Clicks the row, then passes the list's result code and intent back to the opening screen
		// through receiveResult, as a return to that screen would.
		list.listView.performItemClick(null, row, row);
		shadowOf(screen).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void addressBookPicksFillTitleAndNumber() throws Exception {
		TestSupport.contacts(new String[] { "张三", "+86 138-0013-8000", "星辰科技" }, new String[] { "李四", "13912345678", "" });
		MainActivity main = TestSupport.startMain();
		MyGlobal g = (MyGlobal) main.getApplication();
		TestSupport.waitFor(() -> g.bReadAddressBook);
		main.findViewById(R.id.home_image_title).performClick();
		TitleAnalyzer t = TestSupport.follow(TitleAnalyzer.class);
		g.bReadAddressBook = false;		// the list then opens from the type 2 message once the book is read
		t.findViewById(R.id.title_addrbook).performClick();
		// Restored right after the click, before the list is followed.
		g.bReadAddressBook = true;
		pick(t, 0);
		assertEquals("星辰科技", text(t, R.id.title_edit_title));

		main.findViewById(R.id.home_image_number).performClick();
		NumberAnalyzer n = TestSupport.follow(NumberAnalyzer.class);
		n.findViewById(R.id.number_addrbook).performClick();
		pick(n, 1);
		assertEquals("13912345678", text(n, R.id.number_edit_title));
		n.findViewById(R.id.number_addrbook).performClick();
		pick(n, 0);
		// The picked phone keeps only its digits: "+86 138-0013-8000" becomes 8613800138000.
		assertEquals("8613800138000", text(n, R.id.number_edit_title));
		g.addrbook.clear();
		n.findViewById(R.id.number_addrbook).performClick();
		// With the book emptied, the picker toasts instead of opening a list.
		assertEquals("没有记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleListsGiveTheCompanyAndShowNoPhonesAfterAFling() throws Exception {
		String[][] people = new String[21][];
		// Contact i has name 张i and company 公司i, so row 3 must return 公司3.
		for (int i = 0; i < 21; i++) people[i] = new String[] { "张" + i, "1380013800" + i, "公司" + i };
		TestSupport.contacts(people);
		MyGlobal g = (MyGlobal) TestSupport.startMain().getApplication();
		TestSupport.waitFor(() -> g.bReadAddressBook);
		// Both list activities implement OnScrollListener and must behave the same.
		for (Class<? extends Activity> cls : java.util.Arrays.asList(ResultList1Activity.class, ResultList2Activity.class)) {
			Intent it = new Intent(g, cls).putExtra("item_type", "title");
			Activity l = org.robolectric.Robolectric.buildActivity(cls, it).setup().visible().get();
			android.widget.ListView lv = (android.widget.ListView) l.findViewById(R.id.listView);
			android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) l;
			// Rows are rebound during a fling and the list then goes idle; every visible row must
			// keep its phone column hidden.
			scroll.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			((android.widget.BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			scroll.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(lv.getChildCount() > 0);
			for (int i = 0; i < lv.getChildCount(); i++)
				assertEquals(cls.getSimpleName(), android.view.View.GONE, lv.getChildAt(i).findViewById(R.id.ls_right_number).getVisibility());
			lv.performItemClick(null, 3, 3);
			assertEquals("公司3", shadowOf(l).getResultIntent().getStringExtra("title"));
		}
	}

	@Test
	public void shareSendsTheResultBySms() throws Exception {
		ResultActivity r = title("龙腾飞");		// 16 + 20 + 9 = 45
		r.findViewById(R.id.result_share).performClick();
		// dialog is the share chooser; the SMS choice starts a view intent with the mms-sms type
		// and must close the dialog.
		r.dialog.findViewById(R.id.share_sms).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		// The body carries the name, the score of 90, the number 45 and its detail text.
		assertTrue(body, body.contains("龙腾飞") && body.contains("得分 : 90") && body.contains("数理 ： 45")
				&& body.contains("顺风扬帆之数，新生泰和，能成就大业。"));
		assertFalse(r.dialog.isShowing());
	}

	private static CalcFortune calc(String name) {
		// Opens a fresh database into the static dbAdp that CalcFortune reads.
		MainActivity.dbAdp = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		CalcFortune cf = new CalcFortune();
		cf.name = name;
		return cf;
	}

	@Test
	public void numberTakesTheLastFourDigitsModuloEightyWithZeroAsEighty() {
		CalcFortune cf = calc("13900001280");		// 1280 / 80 = 16.0 -> 0 -> 80
		assertTrue(cf.numberAnalyzer());
		assertEquals("凶：遁世隐居之数", cf.goodevil);
		assertEquals("50", cf.score);
		cf.name = "15800000123";					// 123 / 80 = 1.5375 -> 43
		assertTrue(cf.numberAnalyzer());
		assertEquals("凶：外表风光之数", cf.goodevil);
		// A dash in the number makes numberAnalyzer return false.
		cf.name = "12345678-90";
		assertFalse(cf.numberAnalyzer());
	}

	@Test
	public void titleStrokesAboveEightyOneAreReducedByEighty() {
		CalcFortune cf = calc("鑫麟馨限");			// 24 + 23 + 20 + 14 = 81
		assertTrue(cf.titleAnalyzer());
		assertEquals(81, cf.bihua);
		assertEquals("吉：万物回春之数", cf.goodevil);
		cf.name = "鑫麟あ馨鞍";					// 24 + 23 + 20 + 15 = 82 -> 2
		// The kana is skipped in the stroke count instead of failing the title, unlike the
		// all-kana title earlier.
		assertTrue(cf.titleAnalyzer());
		// bihua keeps the raw total of 82, while the meaning shown is that of 2.
		assertEquals(82, cf.bihua);
		assertEquals("凶：混沌未定之数", cf.goodevil);
		assertEquals("混沌未定之数，进退两难，易生动摇不安。", cf.detail);
	}
}
