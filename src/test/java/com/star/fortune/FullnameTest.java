/*
 * Robolectric tests for the full-name analysis. The screen tests type a surname, given name and
 * birth time into FullnameAnalyzer and press OK, then follow the app to Result5Activity. There
 * they check the five grids, the birth text, the tabs, the share dialog and the web link. Other
 * tests cover stored dates, input limits and the address-book picker ResultList1Activity. The rule
 * tests call CalcFortune.nameAnalyzer, divName and isValidChineseChars directly on a shared,
 * lazily opened MainActivity.dbAdp.
 */
package com.star.fortune;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullnameTest {

	/**
	 * Shadow of the application, used to read the intents the screens start.
	 */
	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static FullnameAnalyzer openFullname() throws InterruptedException {
		TestSupport.startMain().findViewById(R.id.home_image_fullname).performClick();
		return TestSupport.follow(FullnameAnalyzer.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the form (null leaves a field as it is) and presses OK. */
	private static void submit(FullnameAnalyzer fa, String... v) {
		// Field order is surname, given name, year, month, day, hour, minute; v may be shorter,
		// and missing tail fields stay as they are.
		int[] ids = { R.id.fullname_surname, R.id.fullname_name, R.id.fullname_year, R.id.fullname_month,
				R.id.fullname_day, R.id.fullname_hour, R.id.fullname_minute };
		for (int i = 0; i < v.length; i++) if (v[i] != null) type(fa, ids[i], v[i]);
		fa.findViewById(R.id.fullname_ok).performClick();
		// Idles the main looper so work posted by the click runs before the caller checks toasts
		// or intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the analysis thread and builds the Result5Activity it starts. */
	private static Result5Activity result(FullnameAnalyzer fa) throws InterruptedException {
		return TestSupport.follow(Result5Activity.class);
	}

	private static Result5Activity zhangMinghua() throws InterruptedException {
		FullnameAnalyzer fa = openFullname();
		// Female is chosen before submitting, which makes the birth text open with 坤造 instead of
		// the male form.
		fa.findViewById(R.id.text_female).performClick();
		submit(fa, "张", "明华", "1980", "3", "3", "10", "30");
		return result(fa);
	}

	@Test
	public void nameAndBirthGiveResultWithThreeTabs() throws Exception {
		Result5Activity r = zhangMinghua();
		assertEquals("张明华", text(r, R.id.result5_name));
		assertEquals("Zhāng Mínghuá", text(r, R.id.result5_en_name));
		assertEquals("50", text(r, R.id.result5_score));
		int[] grids = { R.id.result5_score_tiange, R.id.result5_score_renge, R.id.result5_score_zhige,
				R.id.result5_score_waige, R.id.result5_score_zhongge };
		// With 张 at 11, 明 at 8 and 华 at 14 strokes: 天格 11+1 = 12, 人格 11+8 = 19, 地格 8+14 = 22, 总格
		// 33, and 外格 33-19+1 = 15.
		String[] want = { "12 木", "19 水", "22 木", "15 土", "33 火" };
		for (int i = 0; i < 5; i++) assertEquals(want[i], text(r, grids[i]));
		assertTrue(text(r, R.id.result5_five_fortune).startsWith("天格 12 木 凶："));
		String bazi = text(r, R.id.result5_content_grow_fortune);
		// 1980 gives the 庚申 year pillar and March 3 the 戊寅 month pillar, each followed by its two
		// elements.
		assertTrue(bazi, bazi.startsWith("坤造（女）\n年柱 庚申（金金）\n月柱 戊寅（土木）"));
		assertTrue(bazi, bazi.contains("生肖  : 猴") && bazi.contains("五行个数："));
		assertTrue(text(r, R.id.result5_content_recomend).startsWith("木、口、宀"));
		assertTrue(text(r, R.id.result5_content_prohibit).startsWith("火、灬、寅"));
		// One line per given-name character, joined by \r\n.
		assertEquals("明：míng，8画，五行属金\r\n华：huá，14画，五行属火", text(r, R.id.result5_char_meaning));

		int[] tabs = { R.id.tab_grow_fortune, R.id.tab_five_fortune, R.id.tab_char_meaning };
		int[] sections = { R.id.section_grow_fortune, R.id.section_five_fortune, R.id.section_char_meaning };
		// -1 checks the default before any tap, where Math.max maps it to the first section; then
		// each tab in turn must show only its own section.
		for (int shown : new int[] { -1, 1, 2, 0 }) {
			if (shown >= 0) r.findViewById(tabs[shown]).performClick();
			for (int i = 0; i < 3; i++)
				assertEquals(i == Math.max(shown, 0) ? View.VISIBLE : View.GONE, r.findViewById(sections[i]).getVisibility());
		}
	}

	@Test
	public void missingCharOrBadInputGivesNoResult() throws Exception {
		FullnameAnalyzer fa = openFullname();
		// A character missing from the database stops the analysis with a toast naming it.
		submit(fa, "张", "龍", "1980", "3", "3", "", "");
		assertEquals("没找到 <龍> 在数据库，这样的姓名不能分析！", ShadowToast.getTextOfLatestToast());
		submit(fa, "", "明华");
		assertEquals("可输入2-4个字的中文姓氏", ShadowToast.getTextOfLatestToast());
		submit(fa, "张", "");
		assertEquals("可输入2-4个字的中文名字", ShadowToast.getTextOfLatestToast());
		// The given-name field keeps only two characters of three typed.
		type(fa, R.id.fullname_name, "明华光");
		assertEquals("明华", text(fa, R.id.fullname_name));
		type(fa, R.id.fullname_year, "19801");	// a fifth digit is dropped and the field stays open to corrections
		assertEquals("1980", text(fa, R.id.fullname_year));
		assertTrue(fa.findViewById(R.id.fullname_year).isFocusable());
		submit(fa, null, null, "1901");
		assertEquals("只限于1902 - 2025年。", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts first makes the null check below mean that this input raised no
		// toast at all.
		ShadowToast.reset();
		// An empty year with February 30 is rejected silently: no toast, no result screen and no
		// dialog.
		submit(fa, null, null, "", "2", "30");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(app().getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void dateIsStoredAndFillsTheFormNextTime() throws Exception {
		FullnameAnalyzer fa = openFullname();
		// After a finished analysis the date and time are saved, so a newly opened analyzer shows
		// them prefilled.
		submit(fa, "李", "明", "1990", "7", "15", "8", "5");
		result(fa);
		fa = openFullname();
		int[] ids = { R.id.fullname_year, R.id.fullname_month, R.id.fullname_day, R.id.fullname_hour, R.id.fullname_minute };
		String[] want = { "1990", "7", "15", "8", "5" };
		for (int i = 0; i < 5; i++) assertEquals(want[i], text(fa, ids[i]));
	}

	@Test
	public void shareSendsResultTextAndMasterOpensWeb() throws Exception {
		Result5Activity r = zhangMinghua();
		// One round per dialog button: SMS, email, then cancel, which starts nothing, so sent[2]
		// is null.
		int[] buttons = { R.id.share_sms, R.id.share_email, R.id.share_cancel };
		Intent[] sent = new Intent[3];
		for (int i = 0; i < 3; i++) {
			r.findViewById(R.id.result_share).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof TransDialog && d.isShowing());
			d.findViewById(buttons[i]).performClick();
			assertFalse(d.isShowing());
			sent[i] = app().getNextStartedActivity();
		}
		// SMS goes through the mms-sms type with the text in sms_body, and the email uses
		// ACTION_SENDTO to a bare mailto: with the same text.
		assertEquals("vnd.android-dir/mms-sms", sent[0].getType());
		String sms = sent[0].getStringExtra("sms_body");
		assertTrue(sms, sms.contains("分析项目 : 张明华") && sms.contains("得分 : 50") && sms.contains("年柱 庚申"));
		assertEquals(Intent.ACTION_SENDTO, sent[1].getAction());
		assertEquals("mailto:", sent[1].getDataString());
		assertEquals(sms, sent[1].getStringExtra(Intent.EXTRA_TEXT));
		assertNull(sent[2]);
		r.findViewById(R.id.goodevil_view).performClick();
		Intent web = app().getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web view receives its page as the int extra type.
		assertEquals(7, web.getIntExtra("type", 0));
	}

	/**
	 * Waits up to 5 s for the background contact read, then taps the address-book button.
	 */
	private static FullnameAnalyzer addressBook(FullnameAnalyzer fa) throws InterruptedException {
		MyGlobal global = (MyGlobal) fa.getApplication();
		for (int i = 0; i < 100 && !global.bReadAddressBook; i++) Thread.sleep(50);
		fa.findViewById(R.id.fullname_addrbook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fa;
	}

	@Test
	public void addressBookListsSearchesAndPickFillsTheName() throws Exception {
		// The controller is kept so this first main activity can be torn down before contacts are
		// added and a fresh one is started.
		ActivityController<MainActivity> main = TestSupport.startMainController();
		main.get().findViewById(R.id.home_image_fullname).performClick();
		addressBook(TestSupport.follow(FullnameAnalyzer.class));
		// Without contacts the button only shows the 没有记录 toast and opens no list.
		assertEquals("没有记录", ShadowToast.getTextOfLatestToast());
		assertNull(app().getNextStartedActivity());
		main.pause().stop().destroy();

		TestSupport.contacts(new String[] { "欧阳修文", "13800000001", "" }, new String[] { "张三丰", "13800000002", "" },
				new String[] { "李四", "13800000003", "" });
		FullnameAnalyzer fa = addressBook(openFullname());
		// Peeking leaves the request queued for follow while keeping the intent for receiveResult.
		Intent asked = app().peekNextStartedActivity();
		ResultList1Activity list = TestSupport.follow(ResultList1Activity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		assertEquals(3, lv.getAdapter().getCount());
		// The search box filters the three rows down to the one containing 阳.
		type(list, R.id.edit_search, "阳");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(fa).receiveResult(asked, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// The picked full name is split with divName, so the compound surname 欧阳 fills the surname
		// field.
		assertEquals("欧阳", text(fa, R.id.fullname_surname));
		assertEquals("修文", text(fa, R.id.fullname_name));
	}

	/* ---------------- rules ---------------- */

	private static CalcFortune analyse(String surname, String name) {
		// Opens the shared database once if no earlier test did; nameAnalyzer must then succeed.
		if (MainActivity.dbAdp == null) MainActivity.dbAdp = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		CalcFortune cf = new CalcFortune();
		cf.surName = surname;
		cf.name = name;
		assertTrue(cf.nameAnalyzer());
		return cf;
	}

	private static String[] grids(CalcFortune cf) {
		// Grid order is 天格, 人格, 地格, 外格, 总格.
		return new String[] { cf.TWX, cf.RWX, cf.DWX, cf.WWX, cf.ZWX };
	}

	@Test
	public void fiveGridsForOneAndTwoCharSurnamesAndGivenNames() {
		// strokes: 李7 明8, 欧15 阳17 修10, 司5 马10 光6 华14, 诸16 葛15 鸾30 鹦28
		CalcFortune cf = analyse("李", "明");
		// 李7 明8: 天 7+1 = 8, 人 7+8 = 15, 地 8+1 = 9, 外 2, 总 15.
		assertArrayEquals(new String[] { "8 金", "15 土", "9 水", "2 木", "15 土" }, grids(cf));
		assertEquals("吉", cf.TGJX);
		assertEquals("凶", cf.DGJX);
		assertEquals(cf.TGSM, CalcFortune.shuli(8)[1]);
		assertTrue(cf.Z_Y1.startsWith("天格 8 金 吉：" + cf.TGSM + "\n人格 15 土 吉："));
		cf = analyse("欧阳", "修");
		// 欧15 阳17 修10: 天 15+17 = 32, 人 17+10 = 27, 地 10+1 = 11, 总 42 and 外 42-27+1 = 16.
		assertArrayEquals(new String[] { "32 木", "27 金", "11 木", "16 土", "42 木" }, grids(cf));
		assertEquals("Ōuyáng Xiū", cf.enName);
		assertArrayEquals(new String[] { "15 土", "16 土", "20 水", "19 水", "35 土" }, grids(analyse("司马", "光华")));
		// 总格 89 is taken as 9
		cf = analyse("诸葛", "鸾鹦");
		// 总格 is 16+15+30+28 = 89.
		assertArrayEquals(new String[] { "31 木", "45 土", "58 金", "44 火", "9 水" }, grids(cf));
		assertEquals(CalcFortune.shuli(9)[0], cf.ZGJX);
	}

	@Test
	public void threeTalentsByGeneratingAndOvercoming() {
		// The talents come from the 天, 人 and 地 elements: for 张明华, 木, 水 and 木, both links generate,
		// so the class is 吉.
		CalcFortune cf = analyse("张", "明华");
		assertEquals("吉", cf.SCJX);
		assertEquals("三才木水木：天人水生木，人地水生木，吉", cf.SCSM);
		cf = analyse("司马", "光华");
		assertEquals("半吉", cf.SCJX);
		assertEquals("三才土土水：天人土土比和，人地土克水，半吉", cf.SCSM);
		cf = analyse("张", "华明");
		assertEquals("凶", cf.SCJX);
		assertEquals("三才木土木：天人木克土，人地木克土，凶", cf.SCSM);
	}

	@Test
	public void scoreStaysInRangeAndFollowsTheClasses() {
		// classes of 天人地外总 and three talents: all 吉; one 凶; three 凶; five 凶
		String[][] names = { { "王", "华磊" }, { "张", "芳华" }, { "张", "明华" }, { "王", "涛涛" } };
		// Starts above 100 so a first score of 100 passes; each following name must score strictly
		// lower, and none below 0.
		int last = 101;
		for (String[] n : names) {
			int s = Integer.parseInt(analyse(n[0], n[1]).score);
			assertTrue(n[1] + " " + s, s >= 0 && s < last);
			last = s;
		}
		assertEquals("100", analyse("王", "华磊").score);
		assertEquals("5", analyse("王", "涛涛").score);
	}

	@Test
	public void divNameSplitsCompoundAndSingleSurnames() {
		CalcFortune cf = new CalcFortune();
		// A known two-character surname is split off first; 欧阳 alone splits as 欧 plus 阳, and one
		// character or an empty string gives null.
		assertArrayEquals(new String[] { "欧阳", "修文" }, cf.divName("欧阳修文"));
		assertArrayEquals(new String[] { "司马", "光" }, cf.divName("司马光"));
		assertArrayEquals(new String[] { "欧", "阳" }, cf.divName("欧阳"));
		assertArrayEquals(new String[] { "张", "三丰" }, cf.divName("张三丰"));
		assertNull(cf.divName("张"));
		assertNull(cf.divName(""));
	}

	@Test
	public void isValidChineseCharsNamesTheMissingOnes() {
		CalcFortune cf = analyse("张", "明");
		// errorChars lists every missing character in input order and is empty after a pass,
		// including for an empty string.
		assertTrue(cf.isValidChineseChars("张明华"));
		assertEquals("", cf.errorChars);
		assertFalse(cf.isValidChineseChars("张龍喆华"));
		assertEquals("龍喆", cf.errorChars);
		assertTrue(cf.isValidChineseChars(""));
		// Changing the surname on an analysed object makes the next nameAnalyzer call fail and
		// report the surname.
		cf.surName = "龍";
		assertFalse(cf.nameAnalyzer());
		assertEquals("龍", cf.errorChars);
	}
}
