/*
 * Robolectric tests for the life-curve feature. While a birth date is typed, LifeCurveAnalyzer
 * previews the lunar date, the pillars, 纳音 and elements, and it can switch to lunar input and to
 * leap months. OK stores the date in the history table and opens LifeCurveResult with its
 * GraphView, whose buttons move the shown date. The rule tests call CalcFortune.calcLifeCurveData,
 * lun2sol, isValidDate and isLunarLeapMonth directly, each on a new CalcFortune.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LifeCurveTest {

	private static LifeCurveAnalyzer analyzer() throws Exception {
		TestSupport.startMain().findViewById(R.id.home_image_lifecurve).performClick();
		return TestSupport.follow(LifeCurveAnalyzer.class);
	}

	/**
	 * Fills as many of year, month, day, hour and minute as given, then idles so the preview
	 * reacts to the new text.
	 */
	private static void type(Activity a, String... ymdhm) {
		int[] ids = { R.id.lifecurve_year, R.id.lifecurve_month, R.id.lifecurve_day, R.id.lifecurve_hour, R.id.lifecurve_minute };
		for (int i = 0; i < ymdhm.length; i++) ((EditText) a.findViewById(ids[i])).setText(ymdhm[i]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the texts, each followed by '|', so a row compares as one string.
	 */
	private static String row(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) sb.append(text(a, id)).append('|');
		return sb.toString();
	}

	private static LifeCurveResult okToResult(LifeCurveAnalyzer a) throws Exception {
		click(a, R.id.lifecurve_ok);
		return TestSupport.follow(LifeCurveResult.class);
	}

	@Test
	public void solarPreviewLunarAndLeapConversionAndBadLunarDate() throws Exception {
		LifeCurveAnalyzer a = analyzer();
		type(a, "2024", "2", "5", "12", "30");
		// 立春 2024-02-04 has passed, so the year pillar is already 甲辰, while the lunar date is
		// still 腊月廿六.
		assertEquals("辰年|腊月|廿六|午时|", row(a, R.id.text_lunaryear, R.id.text_lunarmonth, R.id.text_lunarday, R.id.text_lunarhour));
		assertEquals("甲辰|丙寅|己亥|庚午|", row(a, R.id.text_zodiacyear, R.id.text_zodiacmonth, R.id.text_zodiacday, R.id.text_zodiachour));
		assertEquals("覆灯火|炉中火|平地木|路旁土|", row(a, R.id.text_tipsyear, R.id.text_tipsmonth, R.id.text_tipsday, R.id.text_tipshour));
		assertEquals("木土|火木|土水|金火|", row(a, R.id.text_fiveyear, R.id.text_fivemonth, R.id.text_fiveday, R.id.text_fivehour));

		click(a, R.id.lifecurve_checklunar);	// lunar 2024-2-5 is 2024-03-14 (丁丑 day)
		assertEquals("二月|初五|丁丑|", row(a, R.id.text_lunarmonth, R.id.text_lunarday, R.id.text_zodiacday));
		// Changing the year keeps the lunar month and day and recomputes the rest.
		type(a, "2023");
		assertEquals("二月|初五|", row(a, R.id.text_lunarmonth, R.id.text_lunarday));
		click(a, R.id.lifecurve_checkleapmonth);	// 2023's 闰二月
		assertEquals("闰二月|初五|", row(a, R.id.text_lunarmonth, R.id.text_lunarday));

		type(a, "2023", "3");	// 三月 has no leap twin: the box empties and the flag with it
		type(a, "2023", "2");
		assertEquals("二月|初五|", row(a, R.id.text_lunarmonth, R.id.text_lunarday));
		click(a, R.id.lifecurve_checkleapmonth);
		// After the round trip through 三月 the leap box is redrawn as filled when ticked again.
		assertEquals(R.drawable.checkbox_fill, shadowOf(a.findViewById(R.id.lifecurve_checkleapmonth).getBackground()).getCreatedFromResId());
		assertEquals("闰二月|初五|", row(a, R.id.text_lunarmonth, R.id.text_lunarday));

		type(a, "2023", "1", "30");	// 2023's 正月 has 29 days
		assertEquals("对不起。您输入农历日子错了，请再输入！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okStoresDateAndOpensResultWithStarAnimalAndGraph() throws Exception {
		LifeCurveAnalyzer a = analyzer();
		// Year 2030 is above the allowed range, so OK only shows a toast.
		type(a, "2030", "3", "3", "8", "0");
		click(a, R.id.lifecurve_ok);
		assertEquals("只限于1902 - 2025年。", ShadowToast.getTextOfLatestToast());

		type(a, "1980", "3", "21", "8", "0");
		LifeCurveResult r = okToResult(a);
		// Only year, month, day and hour are read back from the history row; the last row is the
		// one just stored.
		Cursor c = MainActivity.dbAdp.execQuery("select YEAR, MONTH, DAY, HOUR from history");
		assertTrue(c.moveToLast());
		assertEquals("1980-3-21-8", c.getString(0) + "-" + c.getString(1) + "-" + c.getString(2) + "-" + c.getString(3));
		c.close();

		assertEquals("出生日期 : 1980年3月21日   星期五", text(r, R.id.tvTopContent));
		// Age is the current year minus the birth year, without checking whether the birthday has
		// passed.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
		assertEquals("今年 : " + age + "岁,  属相 : 猴,  星座 : ", text(r, R.id.tvBotContent1));
		assertEquals("白羊座", text(r, R.id.tvBotContent2));
		assertFalse(text(r, R.id.tvStarSitContent).isEmpty());
		assertNotNull(((ImageView) r.findViewById(R.id.ivStarSit)).getDrawable());

		GraphView g = (GraphView) r.findViewById(R.id.gvGraph1);
		// my, mm and md hold the birth date given to the graph.
		assertEquals("1980-3-21", g.my + "-" + g.mm + "-" + g.md);
		assertTrue(g.getWidth() > 0 && g.getHeight() > 0);
		// Drawing into a bitmap of the view's own size runs its drawing code after layout.
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(g).clearWasInvalidated();
		// ReDraw must invalidate the view so it is drawn again.
		g.ReDraw();
		assertTrue(shadowOf(g).wasInvalidated());

		// today taken before the birth is set: the day count is still whole days
		g.calcToday();
		// The short sleep puts a real gap between taking today and setting the birth date.
		Thread.sleep(5);
		g.setBirth(1980, 3, 21, 0);
		java.time.LocalDate now = java.time.LocalDate.now();
		assertEquals(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1980, 3, 21), now), g.diffDay(g.today, g.birth));

		GraphView made = new GraphView(r);	// made in code, with only a context
		made.setBirth(1980, 3, 21, 0);
		made.layout(0, 0, 320, 240);
		made.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void resultButtonsMoveGraphDateAndTapTogglesBars() throws Exception {
		LifeCurveAnalyzer a = analyzer();
		type(a, "1990", "7", "15", "6", "0");
		LifeCurveResult r = okToResult(a);
		GraphView g = (GraphView) r.findViewById(R.id.gvGraph1);
		// Shifts are totals from today: +1, +7 → 8, +30 → 38, -7 → 31, -30 → 1, -1 → 0, -1 → -1,
		// then today → 0, so a month step is 30 days.
		int[] ids = { R.id.btnUpDay, R.id.btnUpWeek, R.id.btnUpMonth, R.id.btnDownWeek, R.id.btnDownMonth, R.id.btnDownDay, R.id.btnDownDay, R.id.btnToday };
		int[] shift = { 1, 8, 38, 31, 1, 0, -1, 0 };
		for (int i = 0; i < ids.length; i++) {
			click(r, ids[i]);
			Calendar want = Calendar.getInstance();
			want.add(Calendar.DATE, shift[i]);
			assertEquals(want.get(Calendar.YEAR) + "-" + (want.get(Calendar.MONTH) + 1) + "-" + want.get(Calendar.DATE), g.ty + "-" + g.tm + "-" + g.td);
		}

		// Each tap on the graph flips the top bar, star text and bottom bar together between GONE
		// and VISIBLE.
		click(r, R.id.gvGraph1);
		for (int id : new int[] { R.id.topBar, R.id.starsitContent, R.id.botBar }) assertEquals(View.GONE, r.findViewById(id).getVisibility());
		click(r, R.id.gvGraph1);
		for (int id : new int[] { R.id.topBar, R.id.starsitContent, R.id.botBar }) assertEquals(View.VISIBLE, r.findViewById(id).getVisibility());
	}

	/* ---------------- rules ---------------- */

	private static CalcFortune calc(int y, int m, int d, int h) {
		CalcFortune cf = new CalcFortune();
		cf.year = "" + y;
		cf.month = "" + m;
		cf.day = "" + d;
		cf.hour = "" + h;
		cf.minute = "0";
		cf.calcLifeCurveData();
		return cf;
	}

	/**
	 * Returns the solar date as year-month-day, or the word false when lun2sol rejects the input.
	 */
	private static String lun2sol(String y, String m, String d, boolean leap) {
		CalcFortune cf = new CalcFortune();
		cf.lunyear = y;
		cf.lunmonth = m;
		cf.lunday = d;
		return cf.lun2sol(leap) ? cf.sy + "-" + cf.sm + "-" + cf.sd : "false";
	}

	@Test
	public void isValidDateKnowsMonthLengthsAndLeapYears() {
		// 2000 divides by 400 and is leap; 1900 divides by 100 but not 400 and is not.
		assertTrue(CalcFortune.isValidDate(2024, 2, 29));
		assertTrue(CalcFortune.isValidDate(2000, 2, 29));
		assertFalse(CalcFortune.isValidDate(1900, 2, 29));
		assertFalse(CalcFortune.isValidDate(2023, 2, 29));
		assertFalse(CalcFortune.isValidDate(2023, 4, 31));
		assertTrue(CalcFortune.isValidDate(2023, 12, 31));
		assertFalse(CalcFortune.isValidDate(2023, 13, 1));
		assertFalse(CalcFortune.isValidDate(2023, 1, 0));
	}

	@Test
	public void lun2solOnKnownDatesLeapMonthsAndImpossibleDates() {
		assertEquals("1980-2-16", lun2sol("1980", "1", "1", false));
		assertEquals("2023-2-20", lun2sol("2023", "2", "1", false));
		assertEquals("2023-3-22", lun2sol("2023", "2", "1", true));
		assertEquals("2023-4-20", lun2sol("2023", "3", "1", true));	// 三月 has no leap twin in 2023
		// Lunar 2023-12-30 falls in the next solar year.
		assertEquals("2024-2-9", lun2sol("2023", "12", "30", false));
		assertEquals("false", lun2sol("2023", "1", "30", false));
		// 2023's leap second month has no 30th day.
		assertEquals("false", lun2sol("2023", "2", "30", true));
		assertEquals("false", lun2sol("2051", "1", "1", false));
		// A month that is not a number is rejected rather than throwing.
		assertEquals("false", lun2sol("2023", "x", "1", false));
		CalcFortune cf = new CalcFortune();
		cf.lunyear = "2023";
		cf.lunmonth = "2";
		// isLunarLeapMonth reads lunyear and lunmonth and is true only for the year's leap month.
		assertTrue(cf.isLunarLeapMonth());
		cf.lunmonth = "3";
		assertFalse(cf.isLunarLeapMonth());
	}

	@Test
	public void dayPillarOf2000_01_01AndItsCalendarValues() {
		CalcFortune cf = calc(2000, 1, 1, 0);
		// 2000-01-01 is before 立春, so the year pillar is still 1999's 己卯.
		assertEquals("己卯 丙子 戊午 壬子", cf.nl_n + " " + cf.gz_y + " " + cf.gz_r + " " + cf.gz_s);
		assertEquals("土木 火水 土火 水水", cf.wux_n + " " + cf.wux_y + " " + cf.wux_r + " " + cf.wux_s);
		assertEquals("城头土 涧下水 天上火 桑柘木", cf.wux_n1 + " " + cf.wux_y1 + " " + cf.wux_r1 + " " + cf.wux_s1);
		assertEquals("冬月 廿五 子时 兔 六", cf.nl_y + " " + cf.nl_r + " " + cf.nl_s + " " + cf.shuxiang + " " + cf.birthWeekday);
		assertEquals("甲子 己未", calc(2000, 1, 1, 23).gz_s + " " + calc(2000, 1, 2, 0).gz_r);	// 23:00 starts the next day's 子时
	}

	@Test
	public void yearAndMonthPillarsTurnAtSolarTerms() {
		CalcFortune before = calc(2024, 2, 3, 12), after = calc(2024, 2, 5, 12);	// 立春 2024-02-04
		assertEquals("癸卯 乙丑 兔", before.nl_n + " " + before.gz_y + " " + before.shuxiang);
		assertEquals("甲辰 丙寅 龙", after.nl_n + " " + after.gz_y + " " + after.shuxiang);
		assertEquals("丙寅 丁卯", calc(2024, 3, 4, 0).gz_y + " " + calc(2024, 3, 6, 0).gz_y);	// 惊蛰 2024-03-05
		assertEquals("乙亥 丙子", calc(1984, 12, 6, 0).gz_y + " " + calc(1984, 12, 8, 0).gz_y);	// 大雪 1984-12-07
	}

	@Test
	public void starSignEdgesAndEachSignsPicture() throws Exception {
		// Each pair is the last day of one sign and the first day of the next, taken in 1990.
		int[][] dates = { { 1, 19 }, { 1, 20 }, { 2, 18 }, { 2, 19 }, { 3, 20 }, { 3, 21 }, { 6, 21 }, { 6, 22 }, { 10, 23 }, { 10, 24 }, { 12, 21 }, { 12, 22 } };
		String want = "摩羯座水瓶座水瓶座双鱼座双鱼座白羊座双子座巨蟹座天秤座天蝎座射手座摩羯座";
		StringBuilder got = new StringBuilder();
		for (int[] md : dates) got.append(calc(1990, md[0], md[1], 0).starSit);
		assertEquals(want, got.toString());
		java.util.Set<String> pics = new java.util.HashSet<String>();
		for (int m = 1; m <= 12; m++) {
			CalcFortune cf = calc(1990, m, 1, 0);
			assertFalse(cf.starSitContent.isEmpty());
			RuntimeEnvironment.getApplication().getAssets().open(cf.starPicName).close();
			pics.add(cf.starPicName);
		}
		// Each month's first day gives a sign whose picture opens from the assets, and the twelve
		// names all differ.
		assertEquals(12, pics.size());
	}
}
