/*
 * Robolectric tests for the couple-matching feature. The screen tests start the main activity and
 * tap the companion icon. They fill twelve fields through fill, press the OK button and follow the
 * app to CompanionResult and its two detail screens. The rule tests skip the screens and call
 * CalcFortune.matchingAnalyse through match, with fixed names. Tests share the static
 * MainActivity.dbAdp, which match opens only if it is still null. The address-book test polls
 * MyGlobal.bReadAddressBook, because the contacts are loaded off the main thread.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

	/**
	 * Taps the companion icon on a fresh main activity and returns the CompanionAnalyzer that
	 * TestSupport.follow builds from the started intent.
	 */
	private static CompanionAnalyzer open() throws Exception {
		TestSupport.startMain().findViewById(R.id.home_image_companion).performClick();
		return TestSupport.follow(CompanionAnalyzer.class);
	}

	/**
	 * Reads a view's text as a String; the id must name a TextView or a subclass, or the cast
	 * throws.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills both people's fields in the order name, year, month, day, blood type, phone. */
	private static void fill(CompanionAnalyzer a, String... v) {
		// Male fields come first, then the same six for the female, so v needs at least twelve
		// values or the loop throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.companion_malename, R.id.companion_male_year, R.id.companion_male_month, R.id.companion_male_day,
				R.id.companion_male_bloodtype, R.id.companion_male_phonenum, R.id.companion_femalename, R.id.companion_female_year,
				R.id.companion_female_month, R.id.companion_female_day, R.id.companion_female_bloodtype, R.id.companion_female_phonenum };
		for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(v[i]);
	}

	/** Presses 开始配对 and waits for the result screen. */
	private static CompanionResult analyse(CompanionAnalyzer a) throws Exception {
		a.findViewById(R.id.companion_ok).performClick();
		return TestSupport.follow(CompanionResult.class);
	}

	/**
	 * A complete couple whose values drive the later asserts: 1990 gives 马 and 1984 gives 鼠, 3-25
	 * is 白羊座 and 8-1 is 狮子座, and both blood types and phones are set.
	 */
	private static CompanionResult fullResult() throws Exception {
		CompanionAnalyzer a = open();
		fill(a, "张三", "1990", "3", "25", "O", "13800138000", "李四", "1984", "8", "1", "AB", "13912345678");
		return analyse(a);
	}

	@Test
	public void twoPeopleGiveAllFiveSectionsAndEmptyBloodOrPhoneHideTheirs() throws Exception {
		CompanionResult r = fullResult();
		// The result shows the name with a sex marker in full-width-spaced brackets.
		assertEquals("张三( 男 )", text(r, R.id.companion_malename));
		assertTrue(text(r, R.id.companion_namematchingpoint).endsWith("分"));
		assertTrue(text(r, R.id.companion_namematchingcontent).contains("画"));
		assertTrue(text(r, R.id.companion_namerelationcontent).startsWith("关系揭密:张三数"));
		// The zodiac text mixes a plain \n after the title with \r\n after the relation label, and
		// the prefix check depends on both.
		assertTrue(text(r, R.id.companion_zodiacmatchingcontent).startsWith("配对生肖:马与鼠\n相冲:\r\n"));
		assertEquals("双方星座:白羊座与狮子座", text(r, R.id.companion_starsitmatchingcontent1));
		assertEquals("★★★★★", text(r, R.id.companion_starsitfriendpotcontent));
		assertEquals("配对血型: O型与AB型", text(r, R.id.companion_bloodtypematchingcontent1));
		assertEquals(View.VISIBLE, r.findViewById(R.id.companion_bloodtypetitle).getVisibility());
		// Digit sums of the two phones: 1+3+8+0+0+1+3+8+0+0+0 = 24 and 1+3+9+1+2+3+4+5+6+7+8 = 49.
		assertTrue(text(r, R.id.companion_phonenummatchingcontent).startsWith("关系揭密:两个号码的数字之和为24与49。"));

		// Same couple, but the male's blood type and phone are blank while the female keeps hers;
		// one missing side is enough to hide the blood section and the phone text.
		CompanionAnalyzer a = open();
		fill(a, "张三", "1990", "3", "25", "", "", "李四", "1984", "8", "1", "AB", "13912345678");
		r = analyse(a);
		assertEquals(View.GONE, r.findViewById(R.id.companion_bloodtypetitle).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.companion_bloodtypematchingmore).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.companion_phonenummatchingcontent).getVisibility());
	}

	@Test
	public void moreOpensStarAndBloodDetails() throws Exception {
		CompanionResult r = fullResult();
		// The star section's more button opens CompanionResult2, where the love and marriage
		// ratings appear.
		r.findViewById(R.id.companion_starsitmatchingmore).performClick();
		CompanionResult2 r2 = TestSupport.follow(CompanionResult2.class);
		assertEquals("★★★★☆", text(r2, R.id.companion_starsitlovepotcontent));
		assertEquals("★★★★★", text(r2, R.id.companion_starsitpatpotcontent));
		String more = text(r2, R.id.companion_starsitmatchingmore);
		// CalcFortune keeps literal backslash-r backslash-n pairs (see the rule test below), and
		// this screen must turn them into real line breaks, so no backslash may survive.
		assertTrue(more.startsWith("白羊座属火象") && more.contains("\r\n狮子座属火象") && !more.contains("\\r"));
		// The first result activity is still usable after the second screen opened, so its blood
		// more button can be pressed.
		r.findViewById(R.id.companion_bloodtypematchingmore).performClick();
		CompanionResult3 r3 = TestSupport.follow(CompanionResult3.class);
		assertEquals("相容互助 ★★★★☆", text(r3, R.id.companion_bloodtypematchingcontent2));
		assertTrue(text(r3, R.id.companion_bloodtypematchingmore).startsWith("O型"));
	}

	@Test
	public void bloodListFillsItsPersonAndSexButtonsSwitchChecks() throws Exception {
		CompanionAnalyzer a = open();
		// The blood-type list stays INVISIBLE until one of the two blood fields is tapped.
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(View.INVISIBLE, list.getVisibility());
		a.findViewById(R.id.companion_female_bloodtype).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// Running the main looper lets the list lay out its rows, so getChildAt(0) returns a view
		// with real size.
		shadowOf(Looper.getMainLooper()).idle();
		View banner = list.getChildAt(0);		// a tap on the banner row picks nothing
		long t = android.os.SystemClock.uptimeMillis();
		// Sends a down and an up event with the same timestamp at the centre of the first row, so
		// the tap goes through the list's own touch handling.
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, banner.getWidth() / 2f, banner.getTop() + banner.getHeight() / 2f, 0));
		// Idling for a second lets any delayed click handling run before the field is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("", text(a, R.id.companion_female_bloodtype));
		// Position 4 fills AB and position 2 fills A; each pick also hides the list again.
		list.performItemClick(null, 4, 4);
		assertEquals("AB", text(a, R.id.companion_female_bloodtype));
		assertEquals(View.INVISIBLE, list.getVisibility());
		// The list fills whichever person's field opened it last, so the female's AB is kept when
		// the male picks.
		a.findViewById(R.id.companion_male_bloodtype).performClick();
		list.performItemClick(null, 2, 2);
		assertEquals("A", text(a, R.id.companion_male_bloodtype));
		assertEquals("AB", text(a, R.id.companion_female_bloodtype));

		// Choosing female for person one and male for person two (via its label) must leave only
		// one checked box in each pair.
		a.findViewById(R.id.companion_checkFemale1).performClick();
		a.findViewById(R.id.text_male2).performClick();
		int[] ids = { R.id.companion_checkMale1, R.id.companion_checkFemale1, R.id.companion_checkMale2, R.id.companion_checkFemale2 };
		int[] want = { R.drawable.uncheck, R.drawable.check, R.drawable.check, R.drawable.uncheck };
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
	}

	@Test
	public void addressBookPickFillsEitherPersonOrSaysNone() throws Exception {
		// One contact with a formatted phone: the picked number keeps only its digits, so +86
		// 138-0013-8000 becomes 8613800138000.
		TestSupport.contacts(new String[] { "王小明", "+86 138-0013-8000", "" });
		CompanionAnalyzer a = open();
		MyGlobal global = (MyGlobal) a.getApplication();
		// Waits up to 100 × 50 ms = 5 s for the background address-book read.
		for (int i = 0; i < 100 && !global.bReadAddressBook; i++) Thread.sleep(50);
		int[][] parts = { { R.id.companion_female_addrbook, R.id.companion_femalename, R.id.companion_female_phonenum },
				{ R.id.companion_male_addrbook, R.id.companion_malename, R.id.companion_male_phonenum } };
		for (int[] p : parts) {
			a.findViewById(p[0]).performClick();
			// The address-book button starts ResultList1Activity for a result; the test builds
			// that activity from the same intent and picks row 0.
			ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			ResultList1Activity list = Robolectric.buildActivity(ResultList1Activity.class, asked.intent).setup().get();
			((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
			assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
			// Hands the picker's result back to the analyzer, which fills the name and phone of
			// the person whose button was pressed.
			shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
			assertEquals("王小明", text(a, p[1]));
			assertEquals("8613800138000", text(a, p[2]));
		}
		// With an empty list the button only shows the 没有记录 toast.
		global.addrbook.clear();
		a.findViewById(R.id.companion_male_addrbook).performClick();
		assertEquals("没有记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badNamesYearsAndDatesToastWithoutResult() throws Exception {
		CompanionAnalyzer a = open();
		// Each case gives name, year and month plus the expected toast: a one-character name, a
		// character missing from the database, a year below 1902, and an empty year with 2-30.
		String[][] cases = { { "张", "1990", "3", "可输入2-4个字的中文姓氏" }, { "张堃", "1990", "3", "没找到 <堃> 在数据库，这样的男姓名不能分析！" },
				{ "张三", "1900", "3", "只限于1902 - 2025年。" }, { "张三", "", "2", "请输入月的确定日号码" } };
		for (String[] c : cases) {
			// Day is 30 in every case, so the last case also has an impossible date.
			fill(a, c[0], c[1], c[2], "30", "", "", "李四", "1984", "8", "1", "", "");
			a.findViewById(R.id.companion_ok).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Sleeping and idling gives any background analysis time to start a result screen; none
		// may be started after the failures.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Calls matchingAnalyse directly with the names fixed to 张三 and 李四; the analysis must succeed
	 * or the assert fails.
	 */
	private static CalcFortune match(String y1, String m1, String d1, String b1, String p1, String y2, String m2, String d2, String b2, String p2) {
		// The database is opened lazily once and kept in the static field for the rest of the run.
		if (MainActivity.dbAdp == null) MainActivity.dbAdp = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		CalcFortune cf = new CalcFortune();
		cf.male_fullname = "张三";
		cf.female_fullname = "李四";
		cf.male_year = y1; cf.male_month = m1; cf.male_day = d1; cf.male_bloodtype = b1; cf.male_phonenum = p1;
		cf.female_year = y2; cf.female_month = m2; cf.female_day = d2; cf.female_bloodtype = b2; cf.female_phonenum = p2;
		assertTrue(cf.matchingAnalyse());
		return cf;
	}

	@Test
	public void animalRelationsByBirthYear() {
		// 1984 is 鼠 and 1985 is 牛; the title puts the male's animal first, and the second relation
		// field stays empty when only one relation applies.
		CalcFortune cf = match("1984", "6", "1", "", "", "1985", "6", "1", "", "");
		assertEquals("鼠与牛", cf.zodiacMatchingTitle);
		assertTrue(cf.zodiacMatching1.startsWith("六合:"));
		assertEquals("", cf.zodiacMatching11);
		assertTrue(cf.zodiacMatching2.startsWith("张三属鼠的良配:牛（六合）、龙、猴"));
		// 1986 虎 and 1992 猴 carry two relations, so both fields are filled.
		cf = match("1986", "6", "1", "", "", "1992", "6", "1", "", "");
		assertTrue(cf.zodiacMatching1.startsWith("相冲:") && cf.zodiacMatching11.startsWith("相刑:"));
		cf = match("1984", "6", "1", "", "", "1986", "6", "1", "", "");
		assertTrue(cf.zodiacMatching1.startsWith("无刑冲合害:"));
		// 1995 猪 and 1996 鼠 wrap from the last animal to the first and still count as having no
		// relation.
		cf = match("1995", "6", "1", "", "", "1996", "6", "1", "", "");
		assertEquals("猪与鼠", cf.zodiacMatchingTitle);
		assertTrue(cf.zodiacMatching1.startsWith("无刑冲合害:"));
		// Both born in 1995, so the same animal pairs with itself as 相刑.
		cf = match("1995", "6", "1", "", "", "1995", "6", "1", "", "");
		assertTrue(cf.zodiacMatching1.startsWith("相刑:"));
	}

	@Test
	public void starSignElementsRateFriendshipLoveMarriageFamily() {
		// Columns are male month, day, female month, day, expected signs, friendship stars and
		// love stars; several dates sit on sign edges, such as 4-19 白羊座 and 4-20 金牛座.
		String[][] cases = { { "3", "21", "8", "22", "白羊座与狮子座", "★★★★★", "★★★★☆" },
				{ "4", "19", "10", "23", "白羊座与天秤座", "★★★★☆", "★★★★★" },
				{ "4", "20", "6", "21", "金牛座与双子座", "★★★☆☆", "★★☆☆☆" },
				{ "12", "22", "7", "23", "摩羯座与狮子座", "★★★☆☆", "★★★☆☆" } };
		for (String[] c : cases) {
			CalcFortune cf = match("1990", c[0], c[1], "", "", "1990", c[2], c[3], "", "");
			assertEquals(c[4], cf.twoStarSitTitle);
			// Unlike the result screen, CalcFortune's own text holds the two-character escapes \r
			// and \n between ratings.
			assertTrue(cf.starSitMatchingContent1.startsWith("友情:" + c[5] + "\\r\\n爱情:" + c[6] + "\\r\\n婚姻:"));
		}
	}

	@Test
	public void bloodTypesByRedCellCompatibilityAndPhonesByDigitSums() {
		// Pairs of blood types with the first words of their title; the phones are the same in
		// each round.
		String[][] blood = { { "O", "AB", "相容互助" }, { "A", "B", "各有天地" }, { "B", "B", "同型相知" } };
		for (String[] b : blood) {
			// Dashes in a phone are skipped: 1-3-8 sums to 12 and 139 sums to 13.
			CalcFortune cf = match("1990", "1", "1", b[0], "1-3-8", "1990", "1", "1", b[1], "139");
			assertEquals(b[0] + "型与" + b[1] + "型", cf.bloodTypeMatchingTitle1);
			assertTrue(cf.bloodTypeMatchingTitle2.startsWith(b[2]));
			assertTrue(cf.phoneNumMatchingResult.startsWith("两个号码的数字之和为12与13。138数12属木，139数13属火，木生火"));
		}
		// The female has no blood type and the male no phone, so all four blood and phone outputs
		// are empty strings, not null, or the concatenation would contain null.
		CalcFortune cf = match("1990", "1", "1", "A", "", "1990", "1", "1", "", "139");
		assertEquals("", cf.bloodTypeMatchingTitle1 + cf.bloodTypeMatchingTitle2 + cf.bloodTypeMatchingContent + cf.phoneNumMatchingResult);
		// Reusing the analysed object with an unknown character makes matchingAnalyse fail and
		// name that character in errorChars.
		cf.male_fullname = "张堃";
		assertFalse(cf.matchingAnalyse());
		assertEquals("堃", cf.errorChars);
	}
}
