/*
 * Tests name suggestion by surname at two levels. Through the UI, SurnameActivity takes a surname
 * with optional fixed characters, can pause with a continue/stop question as matches accumulate,
 * and opens ResultList1Activity; ask, answer and list are used in that order for each search.
 * Directly, search() runs CalcFortune.surnameAnalyzer on its own thread and answers its bLoop
 * questions as the UI would. The results are compared with a brute-force set built from the chars
 * and unfitchars tables through good(). The static MainActivity.dbAdp is the database connection
 * that CalcFortune reads.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SurnameTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SurnameActivity open() throws Exception {
		MainActivity main = TestSupport.startMain();
		main.findViewById(R.id.home_image_surname).performClick();
		return TestSupport.follow(SurnameActivity.class);
	}

	/** Types the surname and the two given-name fields ("" = open), then presses OK. */
	static void ask(SurnameActivity a, String sur, String n1, String n2) {
		((EditText) a.findViewById(R.id.surname_surname)).setText(sur);
		((EditText) a.findViewById(R.id.surname_name1)).setText(n1);
		((EditText) a.findViewById(R.id.surname_name2)).setText(n2);
		a.findViewById(R.id.surname_ok).performClick();
	}

	/** Waits for the continue/stop question, checks the count it tells, answers it. */
	static void answer(int found, int button) throws InterruptedException {
		// A ProgressDialog is itself an AlertDialog, so the search's progress dialog is skipped
		// until a showing question replaces it.
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message only has to contain the count's digits somewhere.
		assertTrue(shadowOf(d).getMessage().toString().contains(String.valueOf(found)));
		d.getButton(button).performClick();
		// Idles the looper so whatever the click posted runs before the caller waits again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list SurnameActivity opens, titled with its count. */
	static ListView list() throws InterruptedException {
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		ResultList1Activity l = TestSupport.follow(ResultList1Activity.class);
		ListView lv = (ListView) l.findViewById(R.id.listView);
		// The header shows the row count in parentheses, for example 推荐名字(3) for three rows.
		assertEquals("推荐名字(" + lv.getCount() + ")", ((TextView) l.findViewById(R.id.text_item_list)).getText().toString());
		return lv;
	}

	static String[] rows(ListView lv) {
		String[] rows = new String[lv.getCount()];
		// leftItem is the whole name as listed, surname included.
		for (int i = 0; i < rows.length; i++) rows[i] = ((ResultList1Activity.ListItem) lv.getItemAtPosition(i)).leftItem;
		return rows;
	}

	@Test
	public void openPositionGivesListAndPickOpensResult5() throws Exception {
		SurnameActivity a = open();
		// Surname 张 with 玉 fixed first and the last position open, so each row is 张玉 plus one
		// character.
		ask(a, "张", "玉", "");
		ListView lv = list();
		String[] rows = rows(lv);
		assertTrue(rows.length > 1);
		for (String r : rows) assertTrue(r, r.startsWith("张玉") && r.length() == 3);
		shadowOf(lv).performItemClick(1);
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent it = shadowOf(app()).getNextStartedActivity();
		assertEquals(Result5Activity.class.getName(), it.getComponent().getClassName());
		assertEquals("张", it.getStringExtra("surname"));
		// The name extra is the row minus its one-character surname.
		assertEquals(rows[1].substring(1), it.getStringExtra("name"));
		assertTrue(it.getStringExtra("score").length() > 0);
	}

	@Test
	public void longSearchAsksContinueThenStop() throws Exception {
		SurnameActivity a = open();
		ask(a, "王", "", "");
		// Continue at 100 found, stop at 200: the list then holds 200 distinct names.
		answer(100, DialogInterface.BUTTON_POSITIVE);
		answer(200, DialogInterface.BUTTON_NEGATIVE);
		String[] rows = rows(list());
		assertEquals(200, new HashSet<String>(Arrays.asList(rows)).size());

		ask(a, "王", "", "");	// the back key on the question stops as 停止 does
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		// Back on the first question ends the search there, so only the 100 found so far are
		// listed.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertEquals(100, rows(list()).length);
	}

	@Test
	public void noNamesGiveAnEmptyList() throws Exception {
		// Built directly with an empty names extra, with no search, to check the zero-row header.
		Intent it = new Intent(app(), ResultList1Activity.class).putExtra("item_type", "sur_name").putExtra("names", "");
		ResultList1Activity l = org.robolectric.Robolectric.buildActivity(ResultList1Activity.class, it).setup().get();
		assertEquals("推荐名字(0)", ((TextView) l.findViewById(R.id.text_item_list)).getText().toString());
	}

	@Test
	public void oneCharFillsOnePositionAndFixedCharStays() throws Exception {
		SurnameActivity a = open();
		// surname_one_char leaves one open given-name character, so the two-character surname 欧阳
		// gives three-character rows.
		a.findViewById(R.id.surname_one_char).performClick();
		ask(a, "欧阳", "", "");
		// Stopping at the first question lists exactly 100.
		answer(100, DialogInterface.BUTTON_NEGATIVE);
		String[] rows = rows(list());
		assertEquals(100, rows.length);
		for (String r : rows) assertTrue(r, r.startsWith("欧阳") && r.length() == 3);

		// text_two_char goes back to two given characters. With the second fixed as 玉, only the
		// first is open, and the list opens without any question.
		a.findViewById(R.id.text_two_char).performClick();
		ask(a, "刘", "", "玉");
		rows = rows(list());
		assertTrue(rows.length > 1);
		for (String r : rows) assertTrue(r, r.startsWith("刘") && r.length() == 3 && r.charAt(2) == '玉');
	}

	@Test
	public void badInputGivesToastsAndNoList() throws Exception {
		SurnameActivity a = open();
		// An empty surname is rejected first, with the 1–2 character hint.
		ask(a, "", "", "");
		assertEquals("可输入1-2个字的中文姓", ShadowToast.getTextOfLatestToast());
		EditText sur = (EditText) a.findViewById(R.id.surname_surname);
		sur.setText("诸葛孔明");
		assertEquals("诸葛", sur.getText().toString()); // the field takes two characters at most
		// A character not accepted is named in the toast between angle brackets.
		ask(a, "王", "㐀", "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("<㐀>"));
		EditText year = (EditText) a.findViewById(R.id.surname_year);
		year.setText("19801");		// a fifth digit is dropped and the field stays open to corrections
		assertEquals("1980", year.getText().toString());
		assertTrue(year.isFocusable());
		// 1900 is below the earliest accepted year, 1902, which the toast states.
		year.setText("1900");
		ask(a, "王", "", "");
		assertEquals("只限于1902 - 2025年。", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.surname_year)).setText("");
		((EditText) a.findViewById(R.id.surname_month)).setText("2");
		((EditText) a.findViewById(R.id.surname_day)).setText("30");
		// The year is cleared so that only month 2 with day 30 fails the date check.
		ask(a, "王", "", "");
		assertEquals("请输2月的确定号码", ShadowToast.getTextOfLatestToast());
		// After all the rejected inputs, no screen was started and no dialog appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/* ---------------- rules ---------------- */

	/** Runs surnameAnalyzer, answering its questions: goOns times continue, then stop. */
	static String search(CalcFortune cf, String sur, String name, int goOns) throws Exception {
		cf.surName = sur;
		cf.name = name;
		// The pattern's length decides the mode: "?" asks for one given character, and "??" or
		// "玉?" ask for two.
		cf.bTwoChar = name.length() == 2;
		cf.setHandler(new Handler(Looper.getMainLooper()));
		String[] out = new String[1];
		// surnameAnalyzer runs on its own thread so this thread can answer the questions it
		// raises.
		Thread t = new Thread(() -> out[0] = cf.surnameAnalyzer());
		t.start();
		while (t.isAlive()) {
			// bLoop set means the analyser waits for an answer, and bContinue is written before
			// bLoop is cleared. goOns counts down, so with 2 the first two questions continue and
			// the third stops.
			if (cf.bLoop) {
				cf.bContinue = goOns-- > 0;
				cf.bLoop = false;
			}
			Thread.sleep(5);
		}
		return out[0];
	}

	static boolean good(String sur, String given) {
		// Reference rule: grids 1 to 4 must each be 吉 by shuli, except grid 3 when the given name
		// has one character, and sancaiClass must not be 凶.
		int[] g = CalcFortune.grids(sur, given);
		for (int i = 1; i < 5; i++)
			if ((i != 3 || given.length() > 1) && !CalcFortune.shuli(g[i])[0].equals("吉")) return false;
		return !CalcFortune.sancaiClass(g).equals("凶");
	}

	@Test
	public void namesFoundHaveGoodGridsAndTalents() throws Exception {
		MainActivity.dbAdp = new DBAdapter(app()).open();
		CalcFortune cf = new CalcFortune();
		// open positions take GB2312 level 1 (啊 to 座) less the unfit characters: no radical, no 癌 or 鳖
		Cursor c = MainActivity.dbAdp.execQuery("SELECT ch FROM chars ORDER BY rowid LIMIT 3755");
		StringBuilder all = new StringBuilder();
		while (c.moveToNext()) all.append(c.getString(0));
		c.close();
		assertEquals("啊座", "" + all.charAt(0) + all.charAt(3754));
		c = MainActivity.dbAdp.execQuery("SELECT ch FROM unfitchars");
		while (c.moveToNext()) all.deleteCharAt(all.indexOf(c.getString(0)));
		c.close();
		for (String no : new String[] { "亻", "阝", "癌", "鳖", "蛊" }) assertTrue(no, all.indexOf(no) < 0);
		// small searches: exactly the allowed characters that keep the rule, in their position
		String[][] cases = { { "张", "玉?" }, { "刘", "?玉" }, { "谢", "?玉" } };
		// For each pattern, want is every allowed character put in the ? position that good
		// accepts. The search with goOns 0 must return exactly that set, comma-separated.
		for (String[] k : cases) {
			Set<String> want = new HashSet<String>();
			for (char ch : all.toString().toCharArray()) {
				String given = k[1].replace('?', ch);
				if (good(k[0], given)) want.add(given);
			}
			String found = search(cf, k[0], k[1], 0);
			// want must not be empty, so each pattern really tests the rule.
			assertFalse(want.isEmpty());
			assertEquals(want, new HashSet<String>(Arrays.asList(found.split(","))));
		}
		// long searches stop at the answer; every name keeps the rule
		String[] names = search(cf, "王", "??", 2).split(",");
		assertEquals(300, new HashSet<String>(Arrays.asList(names)).size());
		for (String n : names) assertTrue(n, n.length() == 2 && good("王", n) && all.indexOf(n.substring(0, 1)) >= 0 && all.indexOf(n.substring(1)) >= 0);
		// A two-character surname with one open position: stopping at the first question leaves
		// exactly 100.
		names = search(cf, "司马", "?", 0).split(",");
		assertEquals(100, names.length);
		for (String n : names) assertTrue(n, n.length() == 1 && good("司马", n));
		// one given character: 外格 is not its own, so it does not count
		for (String n : search(cf, "李", "?", 0).split(",")) assertTrue(n, good("李", n) && !CalcFortune.shuli(CalcFortune.grids("李", n)[3])[0].equals("吉"));
		// no open position: the given name alone, when it keeps the rule
		assertEquals(names[7], search(cf, "司马", names[7], 0));
		// 王明 fails the rule, so the result is the empty string.
		assertEquals("", search(cf, "王", "明", 0));
	}

	@Test
	public void workingTableIsEmptyAfterInitTempTables() throws Exception {
		MainActivity.dbAdp = new DBAdapter(app()).open();
		CalcFortune cf = new CalcFortune();
		// One row per found name is left in tempnames, and InitTempTables empties it.
		String[] names = search(cf, "张", "玉?", 0).split(",");
		assertEquals(names.length, count());
		cf.InitTempTables();
		assertEquals(0, count());
	}

	static int count() {
		// Reads COUNT(*) from the first row and closes the cursor before returning.
		Cursor c = MainActivity.dbAdp.execQuery("SELECT COUNT(*) FROM tempnames");
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
