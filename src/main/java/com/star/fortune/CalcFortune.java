package com.star.fortune;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The app's analysis engine: the screens set the input fields, call one of the analysers and read
 * the result fields back.
 */
public class CalcFortune {

	// input
	public String surName = "", name = "", year = "", month = "", day = "", hour = "", minute = "";
	public boolean bMale = true, bTwoChar = true;
	public String lunyear = "", lunmonth = "", lunday = "";
	public String male_fullname = "", male_year = "", male_month = "", male_day = "", male_bloodtype = "", male_phonenum = "";
	public String female_fullname = "", female_year = "", female_month = "", female_day = "", female_bloodtype = "", female_phonenum = "";

	// control
	public volatile boolean bLoop = false, bContinue = true;
	public String errorChars = "";
	private Handler handler;

	// full name
	public String score = "", enName = "";
	public String TWX = "", RWX = "", DWX = "", ZWX = "", WWX = "";
	public String TGJX = "", RGJX = "", DGJX = "", WGJX = "", ZGJX = "";
	public String TGSM = "", RGSM = "", DGSM = "", WGSM = "", ZGSM = "";
	public String ZY11 = "", ZY12 = "", ZY21 = "", ZY22 = "";
	public String shuxiang = "", bsy = "", bsn = "", SCJX = "", SCSM = "", gzwx = "", Z_Y1 = "", shuInfo = "";

	// title / number
	public int bihua = 0;
	public String goodevil = "", detail = "";

	// calendar
	public int sy = 0, sm = 0, sd = 0;
	public String nl_n = "", nl_y = "", nl_r = "", nl_s = "", gz_y = "", gz_r = "", gz_s = "";
	public String wux_n = "", wux_y = "", wux_r = "", wux_s = "", wux_n1 = "", wux_y1 = "", wux_r1 = "", wux_s1 = "";
	public String starSit = "", starSitContent = "", starPicName = "", birthWeekday = "";

	// matching
	public String nameMatchingResult = "", nameMatchingPoint = "", nameRelationResult = "";
	public String zodiacMatchingTitle = "", zodiacMatching1 = "", zodiacMatching11 = "", zodiacMatching2 = "", zodiacMatching22 = "";
	public String twoStarSitTitle = "", starSitMatchingContent1 = "", starSitMatchingContent2 = "";
	public String bloodTypeMatchingTitle1 = "", bloodTypeMatchingTitle2 = "", bloodTypeMatchingContent = "";
	public String phoneNumMatchingResult = "";

	/* ---------------- data: the chars and shuli tables, read once ---------------- */

	private static LinkedHashMap<Character, Object[]> chars;	// character -> {pinyin, strokes}, in the data's order
	private static String[][] shuli;					// 1..81 -> {class, description}

	/**
	 * Reads both tables on first use and keeps them for the life of the process. chars is the
	 * loaded flag tested on entry, so it is assigned last, after shuli is complete.
	 */
	private static synchronized void loadData() {
		if (chars != null) return;
		LinkedHashMap<Character, Object[]> map = new LinkedHashMap<Character, Object[]>();
		Cursor c = MainActivity.dbAdp.execQuery("SELECT ch, py, bh FROM chars ORDER BY rowid");
		while (c.moveToNext()) map.put(c.getString(0).charAt(0), new Object[] { c.getString(1), c.getInt(2) });
		c.close();
		// 82 slots so that numbers 1..81 index directly; slot 0 stays null.
		String[][] nums = new String[82][];
		c = MainActivity.dbAdp.execQuery("SELECT num, jx, sm FROM shuli");
		while (c.moveToNext()) nums[c.getInt(0)] = new String[] { c.getString(1), c.getString(2) };
		c.close();
		shuli = nums;
		chars = map;
	}

	/** Name-numerology strokes of a character, or 0 when it is not in the data. */
	static int strokes(char ch) {
		loadData();
		Object[] row = chars.get(ch);
		return row == null ? 0 : (Integer) row[1];
	}

	static String pinyin(char ch) {
		loadData();
		Object[] row = chars.get(ch);
		return row == null ? "" : (String) row[0];
	}

	/** The 1-81 entry {class, description} of a number, numbers above 81 reduced by 80. */
	static String[] shuli(int n) {
		loadData();
		return shuli[reduce81(n)];
	}

	/**
	 * Subtracting 80 keeps the last digit, so numberElement gives the same element before and
	 * after; e.g. 95 -> 15, 161 -> 81. Numbers of 81 or less come back unchanged.
	 */
	static int reduce81(int n) {
		while (n > 81) n -= 80;
		return n;
	}

	static final String WX = "木火土金水";

	/** The element of a number by its last digit: 1,2 wood; 3,4 fire; 5,6 earth; 7,8 metal; 9,0 water. */
	static char numberElement(int n) {
		// Shifts last digits 1..9,0 to 0..9 and halves them; e.g. 23 -> 32 % 10 = 2 -> 1 -> 火, and
		// 10 -> 9 -> 4 -> 水.
		return WX.charAt(((n + 9) % 10) / 2);
	}

	/** 1 when element a generates b (木生火生土生金生水生木), -1 when a overcomes b (木克土克水克火克金克木), else 0. */
	static int relation(char a, char b) {
		// Both must be characters of WX, since indexOf gives -1 for anything else.
		int i = WX.indexOf(a), j = WX.indexOf(b);
		if ((i + 1) % 5 == j) return 1;
		if ((i + 2) % 5 == j) return -1;
		return 0;
	}

	/**
	 * The five grids {天格, 人格, 地格, 外格, 总格} of a one- or two-character surname and given
	 * name, from their strokes; single parts borrow the 1 of the imaginary stroke.
	 */
	static int[] grids(String sur, String given) {
		// Both parts must be non-empty. Example: a surname of 7 strokes with a given name of 10
		// and 5 gives 天 8, 人 17, 地 15, 外 1 + 5 = 6 and 总 22.
		int s1 = strokes(sur.charAt(0)), s2 = sur.length() > 1 ? strokes(sur.charAt(1)) : 0;
		int n1 = strokes(given.charAt(0)), n2 = given.length() > 1 ? strokes(given.charAt(1)) : 0;
		int tian = sur.length() > 1 ? s1 + s2 : s1 + 1;
		int ren = (sur.length() > 1 ? s2 : s1) + n1;
		int di = given.length() > 1 ? n1 + n2 : n1 + 1;
		int zong = s1 + s2 + n1 + n2;
		int wai = (sur.length() > 1 ? s1 : 1) + (given.length() > 1 ? n2 : 1);
		return new int[] { tian, ren, di, wai, zong };
	}

	/**
	 * The three talents (elements of 天格, 人格, 地格): 吉 when neither neighbouring pair overcomes
	 * the other, 半吉 with one such pair, 凶 with two.
	 */
	static String sancaiClass(int[] g) {
		char t = numberElement(g[0]), r = numberElement(g[1]), d = numberElement(g[2]);
		int clash = 0;
		if (relation(t, r) < 0 || relation(r, t) < 0) clash++;
		if (relation(r, d) < 0 || relation(d, r) < 0) clash++;
		return clash == 0 ? "吉" : clash == 1 ? "半吉" : "凶";
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/* ---------------- checks ---------------- */

	public static boolean isValidDate(int y, int m, int d) {
		if (m < 1 || m > 12 || d < 1) return false;
		int[] days = { 31, (y % 4 == 0 && y % 100 != 0) || y % 400 == 0 ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		return d <= days[m - 1];
	}

	/**
	 * Resets errorChars, then collects every character that has no strokes entry, duplicates
	 * included. An empty string counts as valid.
	 */
	public boolean isValidChineseChars(String s) {
		errorChars = "";
		for (char ch : s.toCharArray())
			if (strokes(ch) == 0) errorChars += ch;
		return errorChars.length() == 0;
	}

	public String getValideChineChars(String s) {
		StringBuilder kept = new StringBuilder();
		for (char ch : s.toCharArray())
			if (strokes(ch) > 0) kept.append(ch);
		return kept.toString();
	}

	/** {surname, given name}: a compound surname when the name starts with one and has 3+ characters. */
	public String[] divName(String full) {
		full = full == null ? "" : full.trim();
		if (full.length() < 2) return null;
		// The commas around each entry confine a match to one whole surname. A two-character name
		// is always split 1 + 1, even if it starts with a compound surname.
		int n = full.length() >= 3 && COMPOUND.contains("," + full.substring(0, 2) + ",") ? 2 : 1;
		return new String[] { full.substring(0, n), full.substring(n) };
	}

	static final String COMPOUND = ",欧阳,司马,诸葛,上官,东方,皇甫,尉迟,公孙,慕容,长孙,宇文,司徒,夏侯,令狐,端木,独孤,南宫,西门,轩辕,呼延,澹台,公冶,太史,申屠,钟离,闻人,赫连,万俟,";

	/* ---------------- full name ---------------- */

	public boolean nameAnalyzer() {
		// surName and name must each hold at least one character, because grids reads the first
		// character of both.
		if (!isValidChineseChars(surName + name)) return false;
		int[] g = grids(surName, name);
		String[] wx = new String[5], jx = new String[5], sm = new String[5];
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			String[] sl = shuli(g[i]);
			// Shows the reduced number but takes the element from the raw one; both share the same
			// last digit.
			wx[i] = reduce81(g[i]) + " " + numberElement(g[i]);
			jx[i] = sl[0];
			sm[i] = sl[1];
			text.append(GRID_NAMES[i]).append(' ').append(wx[i]).append(' ').append(jx[i]).append('：').append(sm[i]).append('\n');
		}
		TWX = wx[0]; RWX = wx[1]; DWX = wx[2]; WWX = wx[3]; ZWX = wx[4];
		TGJX = jx[0]; RGJX = jx[1]; DGJX = jx[2]; WGJX = jx[3]; ZGJX = jx[4];
		TGSM = sm[0]; RGSM = sm[1]; DGSM = sm[2]; WGSM = sm[3]; ZGSM = sm[4];
		Z_Y1 = text.toString().trim();

		SCJX = sancaiClass(g);
		char t = numberElement(g[0]), r = numberElement(g[1]), d = numberElement(g[2]);
		SCSM = "三才" + t + r + d + "：天人" + relationText(t, r) + "，人地" + relationText(r, d) + "，" + SCJX;

		ZY11 = name.substring(0, 1);
		ZY12 = charNote(name.charAt(0));
		ZY21 = ZY22 = "";
		if (name.length() > 1) {
			ZY21 = name.substring(1, 2);
			ZY22 = charNote(name.charAt(1));
		}
		enName = pinyinWord(surName) + " " + pinyinWord(name);

		// Score: each of 天格, 人格, 地格, 外格, 总格 and the three talents earns its weight
		// (5, 25, 20, 10, 20, 20; 100 in all) in full for 吉, half for 半吉, nothing for 凶.
		int[] weight = { 5, 25, 20, 10, 20, 20 };
		String[] cls = { jx[0], jx[1], jx[2], jx[3], jx[4], SCJX };
		int points = 0;
		// Points are counted in halves so that 半吉 on the weight-5 grid keeps its 2.5. E.g.
		// everything 吉 except 天格 半吉 gives (190 + 5) / 2 = 97, and the division drops the half.
		for (int i = 0; i < 6; i++)
			points += cls[i].equals("吉") ? weight[i] * 2 : cls[i].equals("半吉") ? weight[i] : 0;
		score = String.valueOf(points / 2);
		return true;
	}

	static final String[] GRID_NAMES = { "天格", "人格", "地格", "外格", "总格" };

	/** How element a stands to b: "a生b", "a克b", "b生a", "b克a", or "ab比和" when they are the same. */
	static String relationText(char a, char b) {
		if (relation(a, b) > 0) return a + "生" + b;
		if (relation(a, b) < 0) return a + "克" + b;
		if (relation(b, a) > 0) return b + "生" + a;
		if (relation(b, a) < 0) return b + "克" + a;
		return "" + a + b + "比和";
	}

	/** The note on a given-name character: its pinyin, strokes and their element. */
	static String charNote(char ch) {
		return "：" + pinyin(ch) + "，" + strokes(ch) + "画，五行属" + numberElement(strokes(ch));
	}

	/** The pinyin of a name part as one word with a capital initial, e.g. 欧阳 -> Ōuyáng. */
	static String pinyinWord(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) b.append(pinyin(ch));
		return b.length() == 0 ? "" : Character.toUpperCase(b.charAt(0)) + b.substring(1);
	}

	public void birthdayAnalyzer() {
		// Fills the pillars, elements and shuxiang that are read below.
		calcLifeCurveData();
		String[] pillars = { nl_n, gz_y, gz_r, gz_s }, elements = { wux_n, wux_y, wux_r, wux_s };
		String[] names = { "年柱", "月柱", "日柱", "时柱" };
		StringBuilder b = new StringBuilder(bMale ? "乾造（男）" : "坤造（女）");
		int[] count = new int[5];
		for (int i = 0; i < 4; i++) {
			b.append('\n').append(names[i]).append(' ').append(pillars[i]).append('（').append(elements[i]).append('）');
			// Each pillar's element text has two characters (the stem's and the branch's), so the
			// five counts always sum to 8.
			for (char e : elements[i].toCharArray())
				if (WX.indexOf(e) >= 0) count[WX.indexOf(e)]++;
		}
		gzwx = b.toString();
		StringBuilder counts = new StringBuilder("五行个数："), missing = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			counts.append(WX.charAt(i)).append(count[i]).append(i < 4 ? " " : "");
			if (count[i] == 0) missing.append(WX.charAt(i));
		}
		shuInfo = counts + "\n" + (missing.length() == 0 ? "五行俱全" : "五行缺" + missing);
		bsy = bsn = "";
		// Every row is scanned. When several rows match shuxiang the last one wins; with no match,
		// bsy and bsn stay "".
		Cursor c = MainActivity.dbAdp.execQuery("SELECT sx, good, bad FROM shengxiao");
		while (c.moveToNext())
			if (c.getString(0).equals(shuxiang)) {
				bsy = c.getString(1);
				bsn = c.getString(2);
			}
		c.close();
	}

	/* ---------------- naming ---------------- */

	/**
	 * Fills each '?' of name with the characters fit for a name so that 人格, 地格, 外格 and 总格 are 吉 and
	 * the three talents are not 凶, keeping the names in tempnames; asks the handler after each
	 * hundred whether to go on. Returns the given names found, comma separated.
	 */
	public String surnameAnalyzer() {
		InitTempTables();
		// Characters fit for a given name by strokes, each group in the data's GB2312 order: the common
		// ones (level 1, the data's first 3,755, 啊 to 座) less those of unfitchars.
		TreeMap<Integer, ArrayList<String>> byStrokes = new TreeMap<Integer, ArrayList<String>>();
		loadData();
		String unfit = "";
		Cursor c = MainActivity.dbAdp.execQuery("SELECT ch FROM unfitchars");
		while (c.moveToNext()) unfit += c.getString(0);
		c.close();
		// Takes the first 3,755 entries in rowid order, so the chars table must hold at least that
		// many.
		for (Character ch : new ArrayList<Character>(chars.keySet()).subList(0, 3755)) {
			if (unfit.indexOf(ch) >= 0) continue;
			ArrayList<String> group = byStrokes.get(strokes(ch));
			if (group == null) byStrokes.put(strokes(ch), group = new ArrayList<String>());
			group.add(String.valueOf(ch));
		}
		// What each of the two positions may take: its fixed character, "" past the name, or one stroke group.
		ArrayList<List<List<String>>> choices = new ArrayList<List<List<String>>>();
		for (int i = 0; i < 2; i++) {
			ArrayList<List<String>> at = new ArrayList<List<String>>();
			// With a one-character name the second position is "", so only one given character is
			// built.
			if (i >= name.length()) at.add(Collections.singletonList(""));
			else if (name.charAt(i) != '?') at.add(Collections.singletonList(name.substring(i, i + 1)));
			else at.addAll(byStrokes.values());
			choices.add(at);
		}
		// Grids depend on strokes only, so a pattern's first characters decide for all of it.
		ArrayList<List<String>[]> patterns = new ArrayList<List<String>[]>();
		int longest = 0;
		// name must be non-empty. Each stroke group is tested once, through its first member; a
		// kept pattern means every pair drawn from it passes. The second argument decides whether
		// 外格 must be 吉.
		for (List<String> a : choices.get(0))
			for (List<String> b : choices.get(1))
				if (goodGrids(grids(surName, a.get(0) + b.get(0)), name.length() > 1)) {
					patterns.add(new List[] { a, b });
					longest = Math.max(longest, Math.max(a.size(), b.size()));
				}
		// Rank d takes, in every pattern, the pairs whose later character is d-th in its group.
		int found = 0;
		// Ranks go by d = max(i, j), so each (i, j) is visited exactly once; e.g. d = 1 gives
		// (0,1), (1,0) and (1,1). The earlier-listed characters of every pattern therefore come
		// before later ones. A fixed position has size 1, so only index 0 is used there.
		search:
		for (int d = 0; d < longest; d++)
			for (List<String>[] p : patterns)
				for (int i = 0; i <= d && i < p[0].size(); i++)
					for (int j = i == d ? 0 : d; j <= d && j < p[1].size(); j++) {
						// Asks at 100, 200, ... names, before the next insert. After a yes, found
						// moves past the multiple, so the question is not repeated.
						if (found > 0 && found % 100 == 0 && !askGoOn(found)) break search;
						MainActivity.dbAdp.execRawQuery("INSERT INTO tempnames (name) VALUES (?)", new Object[] { p[0].get(i) + p[1].get(j) });
						found++;
					}
		StringBuilder names = new StringBuilder();
		// Reads back only this run's names, because InitTempTables emptied the table first.
		c = MainActivity.dbAdp.execQuery("SELECT name FROM tempnames ORDER BY id");
		while (c.moveToNext()) names.append(names.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		return names.toString();
	}

	public void InitTempTables() {
		MainActivity.dbAdp.execRawQuery("DELETE FROM tempnames");
	}

	/** 人格, 地格, 外格 (when a second given character sets it), 总格 all 吉 and the three talents not 凶. */
	private static boolean goodGrids(int[] g, boolean twoChar) {
		// 外格 (i = 3) is skipped for a one-character given name, where the given-name side of 外格 is
		// only the borrowed 1.
		for (int i = 1; i < 5; i++)
			if ((i != 3 || twoChar) && !shuli(g[i])[0].equals("吉")) return false;
		return !sancaiClass(g).equals("凶");
	}

	/** Sends the handler the question and waits until the screen answers; true to go on. */
	private boolean askGoOn(int found) {
		// setHandler must have been called first. This blocks the calling thread until the screen
		// clears bLoop, so it must run off the handler's thread; otherwise the message is never
		// handled and the loop never ends.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("type", "question");
		b.putString("message", "已找到" + found + "个名字，要继续找吗？");
		msg.setData(b);
		// Raised before sending, so an answer that arrives at once is not overwritten. The screen
		// must set bContinue before it clears bLoop, because bContinue is read right after the
		// loop.
		bLoop = true;
		handler.sendMessage(msg);
		while (bLoop) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt counts as a no and ends the search.
				return false;
			}
		}
		return bContinue;
	}

	/* ---------------- title / number ---------------- */

	/** Total strokes of the known characters of name into bihua, its 1-81 entry into goodevil, detail, score. */
	public boolean titleAnalyzer() {
		// Unknown characters are dropped rather than rejected; the method returns false only when
		// no character is known.
		String kept = getValideChineChars(name);
		if (kept.length() == 0) return false;
		bihua = 0;
		for (char ch : kept.toCharArray()) bihua += strokes(ch);
		numberResult(bihua);
		return true;
	}

	/** A phone number's last four digits / 80, the fraction times 80 rounded (0 counts as 80), looked up in 1-81. */
	public boolean numberAnalyzer() {
		// With fewer than four characters, the whole string is used.
		String last = name.substring(Math.max(0, name.length() - 4));
		if (last.length() == 0) return false;
		for (char ch : last.toCharArray())
			if (ch < '0' || ch > '9') return false;
		// In effect this is last % 80: e.g. 1234 / 80 = 15.425, and 0.425 * 80 = 34. A remainder
		// of 0 (e.g. 1600) is looked up as 80. The rounding absorbs floating-point error in the
		// fraction.
		double q = Integer.parseInt(last) / 80.0;
		int n = (int) Math.round((q - Math.floor(q)) * 80);
		numberResult(n == 0 ? 80 : n);
		return true;
	}

	/** goodevil = class：phrase (the description's first clause), detail = description, score by class: 吉 90, 半吉 70, 凶 50. */
	private void numberResult(int n) {
		String[] e = shuli(n);
		// The phrase ends at the first full-width comma; if there is none, it is the whole
		// description.
		int cut = e[1].indexOf('，');
		goodevil = e[0] + "：" + (cut < 0 ? e[1] : e[1].substring(0, cut));
		detail = e[1];
		score = e[0].equals("吉") ? "90" : e[0].equals("半吉") ? "70" : "50";
	}

	/* ---------------- calendar ---------------- */

	public boolean isLunarLeapMonth() {
		try {
			int y = Integer.parseInt(lunyear);
			// The year is range-checked before leapMonth indexes the table.
			return y >= 1900 && y <= 2050 && leapMonth(y) == Integer.parseInt(lunmonth);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public boolean lun2sol(boolean leap) {
		int y, m, d;
		try {
			y = Integer.parseInt(lunyear);
			m = Integer.parseInt(lunmonth);
			d = Integer.parseInt(lunday);
		} catch (NumberFormatException e) {
			return false;
		}
		if (y < 1900 || y > 2050 || m < 1 || m > 12 || d < 1) return false;
		// A leap request counts only when m is that year's leap month; otherwise the ordinary
		// month is meant.
		leap = leap && leapMonth(y) == m;
		if (d > (leap ? leapDays(y) : monthDays(y, m))) return false;
		// Counts days since lunar 1900-01-01. A leap month follows the ordinary month of the same
		// number, so a leap month before m adds its days, and a date inside the leap month also
		// passes all of ordinary month m. E.g. lunar 1900-01-01 gives off 0 -> 1900-01-31.
		int off = d - 1;
		for (int i = 1900; i < y; i++) off += yearDays(i);
		for (int i = 1; i < m; i++) off += monthDays(y, i);
		if (leapMonth(y) > 0 && leapMonth(y) < m) off += leapDays(y);
		if (leap) off += monthDays(y, m);
		int[] g = fromJdn(LUNAR_BASE + off);
		sy = g[0];
		sm = g[1];
		sd = g[2];
		return true;
	}

	public void calcLifeCurveData() {
		// year, month and day must parse as a Gregorian date; an empty hour counts as 0.
		int y = Integer.parseInt(year), m = Integer.parseInt(month), d = Integer.parseInt(day);
		int h = hour.length() == 0 ? 0 : Integer.parseInt(hour);
		int jd = jdn(y, m, d);

		// lunar month and day, within the table's years
		nl_y = nl_r = "";
		// Outside 1900-2050 (off negative, or the years run out) nl_y and nl_r stay "".
		int off = jd - LUNAR_BASE, ly = 1900;
		while (ly <= 2050 && off >= yearDays(ly)) off -= yearDays(ly++);
		if (off >= 0 && ly <= 2050) {
			int lm = leapMonth(ly), i = 1;
			boolean inLeap = false;
			// After ordinary month lm comes the leap month lm, then lm + 1. len is always the
			// length of the month being tested.
			for (int len = monthDays(ly, 1); off >= len; len = inLeap ? leapDays(ly) : monthDays(ly, i)) {
				off -= len;
				if (!inLeap && i == lm) inLeap = true;
				else {
					inLeap = false;
					i++;
				}
			}
			nl_y = (inLeap ? "闰" : "") + "正二三四五六七八九十冬腊".charAt(i - 1) + "月";
			int n = off + 1;
			// n is the day 1..30. Days 10, 20 and 30 take 初十, 二十 and 三十; the others take a tens
			// prefix plus a digit, e.g. 7 -> 初七, 15 -> 十五, 23 -> 廿三.
			nl_r = n % 10 == 0 ? new String[] { "初十", "二十", "三十" }[n / 10 - 1] : "初十廿".charAt(n / 10) + DIGITS.substring(n % 10 - 1, n % 10);
		}

		// four pillars: the year turns at 立春, the month at the 节 of each solar month
		int hb = (h + 1) / 2 % 12;
		// hb gives 子 to 23:00-00:59: hour 23 -> 12 % 12 = 0 子, hours 1 and 2 -> 丑, hour 3 -> 寅.
		nl_s = ZHI.charAt(hb) + "时";
		// The year index counts 1984 as 甲子: (1984 - 4) % 60 = 0. Dates before that year's 立春
		// belong to the year before.
		int yi = mod(jd < jieJdn(y, 2) ? y - 5 : y - 4, 60);
		// The 寅 month (branch 2) begins at 立春. From the 节 of month m the branch is m % 12; before
		// it, m - 1. E.g. a February date before 立春 is 丑.
		int mb = jd >= jieJdn(y, m) ? m % 12 : (m + 11) % 12;
		// The stem of the 寅 month is 丙 in 甲 and 己 years (yi % 5 = 0 -> 2) and moves by 2 per year
		// stem. (mb + 10) % 12 counts months from 寅.
		int mi = cyc((yi % 5 * 2 + 2 + (mb + 10) % 12) % 10, mb);
		// The day index comes straight from the Julian day number; e.g. JDN 2451545 (2000-01-01)
		// -> 2451594 % 60 = 54.
		int di = mod(jd + 49, 60);
		// From 23:00 on, the 子 hour takes its stem from the next day.
		int hi = cyc(((h >= 23 ? di + 1 : di) % 5 * 2 + hb) % 10, hb);
		nl_n = ganzhi(yi);
		gz_y = ganzhi(mi);
		gz_r = ganzhi(di);
		gz_s = ganzhi(hi);
		wux_n = elements(yi);
		wux_y = elements(mi);
		wux_r = elements(di);
		wux_s = elements(hi);
		wux_n1 = nayin(yi);
		wux_y1 = nayin(mi);
		wux_r1 = nayin(di);
		wux_s1 = nayin(hi);
		shuxiang = "鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(yi % 12, yi % 12 + 1);
		// JDN % 7 is 0 on Mondays; e.g. 2451545 % 7 = 5 -> 六.
		birthWeekday = "一二三四五六日".substring(jd % 7, jd % 7 + 1);

		starSit = starSign(m, d);
		// Each name in STAR_NAME takes two characters, hence the / 2. k indexes STAR_TEXT and
		// STAR_PIC, which follow the same order from 摩羯.
		int k = STAR_NAME.indexOf(starSit.substring(0, 2)) / 2;
		starSitContent = STAR_TEXT[k];
		starPicName = STAR_PIC[k] + ".png";
	}

	/*
	 * Lunar years 1900-2050 (the published table): bits 15..4 tell months 1..12 long (30 days) or
	 * short (29), bits 3..0 the leap month (0 none), bit 16 a long leap month.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63 };

	private static final int LUNAR_BASE = jdn(1900, 1, 31);	// lunar 1900-01-01

	/*
	 * The century constants of the 节 in months 1..12 (小寒, 立春 .. 大雪) for 1901-2000, then for
	 * 2001-2100: day = floor(n * 0.2422 + C) - floor(n / 4), n the year in its century (n - 1 in January
	 * and February).
	 */
	private static final double[] JIE_C = { 6.11, 4.6295, 6.3826, 5.59, 6.318, 6.5, 7.928, 8.35, 8.44, 9.098, 8.218, 7.9,
			5.4055, 3.87, 5.63, 4.81, 5.52, 5.678, 7.108, 7.5, 7.646, 8.318, 7.438, 7.18 };

	private static final String GAN = "甲乙丙丁戊己庚辛壬癸", ZHI = "子丑寅卯辰巳午未申酉戌亥", DIGITS = "一二三四五六七八九";
	private static final String ZHI_WX = "水土木木土火火土金金土水";
	private static final String NAYIN = "海中金炉中火大林木路旁土剑锋金山头火涧下水城头土白蜡金杨柳木泉中水屋上土霹雳火松柏木长流水"
			+ "沙中金山下火平地木壁上土金箔金覆灯火天河水大驿土钗钏金桑柘木大溪水沙中土天上火石榴木大海水";

	// signs from 摩羯 on; STAR_EDGE[m-1] is the first day of month m that belongs to the next sign
	private static final int[] STAR_EDGE = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String STAR_NAME = "摩羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手";
	private static final String[] STAR_PIC = { "capricorn", "aquarius", "pisces", "aries", "taurus", "gemini", "cancer", "leo",
			"virgo", "libra", "scorpio", "sagittarius" };
	private static final String[] STAR_TEXT = {
		"务实勤奋，目标明确，肯为长远打算付出耐心。",
		"独立而有创意，思路开阔，看重朋友间的平等。",
		"富于想象，心地柔软，容易体会别人的感受。",
		"热情直率，行动果断，喜欢率先开拓新局面。",
		"踏实稳重，重视安全感，做事有始有终。",
		"思维敏捷，好奇心强，善于表达与交流。",
		"顾家温和，感情细腻，把亲人放在心上。",
		"自信大方，有领导气质，乐于照顾身边的人。",
		"认真细致，讲究条理，对自己要求严格。",
		"温和优雅，追求公平，擅长协调人际关系。",
		"意志坚定，洞察力强，感情深沉而专一。",
		"乐观开朗，热爱自由，喜欢探索远方与未知。" };

	private static int leapMonth(int y) {
		// Valid only for 1900..2050; any other year falls outside the table.
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		return leapMonth(y) == 0 ? 0 : (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// Month 1 tests bit 15 (0x8000) and month 12 tests bit 4.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int n = leapDays(y);
		for (int m = 1; m <= 12; m++) n += monthDays(y, m);
		return n;
	}

	/** Julian day number of a Gregorian date. */
	private static int jdn(int y, int m, int d) {
		// Integer formula for Gregorian dates. a is 1 in January and February, which count as
		// months 11 and 12 of the year before.
		int a = (14 - m) / 12, yy = y + 4800 - a, mm = m + 12 * a - 3;
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
	}

	/**
	 * Inverse of jdn; returns {year, month, day}.
	 */
	private static int[] fromJdn(int jd) {
		int l = jd + 68569, n = 4 * l / 146097;
		l -= (146097 * n + 3) / 4;
		int i = 4000 * (l + 1) / 1461001;
		l = l - 1461 * i / 4 + 31;
		int j = 80 * l / 2447, d = l - 2447 * j / 80;
		l = j / 11;
		return new int[] { 100 * (n - 49) + i + l, j + 2 - 12 * l, d };
	}

	/** Julian day number of the day on which the 节 of solar month m of year y falls. */
	private static int jieJdn(int y, int m) {
		// Year within the century: 2000 counts as 100 in the first set, 2001 as 1 in the second.
		// E.g. 立春 1984: n = 84, floor(84 * 0.2422 + 4.6295) = 24, minus 83 / 4 = 20, giving 2月4日.
		int n = y > 2000 ? y - 2000 : y - 1900;
		return jdn(y, m, (int) (n * 0.2422 + JIE_C[(y > 2000 ? 12 : 0) + m - 1]) - (m <= 2 ? n - 1 : n) / 4);
	}

	private static int mod(int a, int n) {
		// Stays non-negative for a negative a; e.g. mod(-6, 60) = 54.
		return (a % n + n) % n;
	}

	/** Index in the sixty-pair cycle (甲子 = 0) of a stem and a branch of the same parity. */
	private static int cyc(int stem, int branch) {
		// 6s - 5b equals s mod 10 and b mod 12 whenever s - b is even; e.g. 丙 2 with 寅 2 -> 12 -
		// 10 = 2, 丙寅.
		return mod(6 * stem - 5 * branch, 60);
	}

	private static String ganzhi(int i) {
		return "" + GAN.charAt(i % 10) + ZHI.charAt(i % 12);
	}

	private static String elements(int i) {
		// The stem's element (two stems per element, 甲乙 木), followed by the branch's element from
		// ZHI_WX.
		return "" + WX.charAt(i % 10 / 2) + ZHI_WX.charAt(i % 12);
	}

	private static String nayin(int i) {
		// One three-character 纳音 for each consecutive pair of the cycle.
		return NAYIN.substring(i / 2 * 3, i / 2 * 3 + 3);
	}

	/* ---------------- matching ---------------- */

	/**
	 * Matches the first (male_*) and second (female_*) person. Names: the stroke sums a and b give
	 * a+b's 1-81 class (吉 80, 半吉 70, 凶 60) plus 15 when one sum's element generates the other's,
	 * 10 when they are the same, 0 when one overcomes the other. Animals: the birth years' branches
	 * and their 六合, 三合, 相冲, 相害, 相刑. Star signs: their elements rate 友情, 爱情, 婚姻, 亲情.
	 * Blood types: same type, one able to give red cells to the other, or neither. Phones: the
	 * elements of both numbers' digit sums, as with the names.
	 */
	public boolean matchingAnalyse() {
		String missing = "";
		// Each call clears errorChars, so the first call's bad characters are saved before the
		// second call.
		if (!isValidChineseChars(male_fullname)) missing = errorChars;
		if (!isValidChineseChars(female_fullname)) missing += errorChars;
		errorChars = missing;
		if (missing.length() > 0) return false;

		// names
		int a = 0, b = 0;
		for (char ch : male_fullname.toCharArray()) a += strokes(ch);
		for (char ch : female_fullname.toCharArray()) b += strokes(ch);
		String cls = shuli(a + b)[0];
		char ea = numberElement(a), eb = numberElement(b);
		// E.g. a 吉 sum where one name's element generates the other's gives 80 + 15 = 95.
		int point = (cls.equals("吉") ? 80 : cls.equals("半吉") ? 70 : 60)
				+ (ea == eb ? 10 : relation(ea, eb) > 0 || relation(eb, ea) > 0 ? 15 : 0);
		nameMatchingPoint = point + "分";
		nameMatchingResult = "两名笔画" + a + "与" + b + "，合计" + (a + b) + "画，属" + cls + "数。"
				+ (point >= 90 ? "两名数理与五行都很协调，彼此容易心意相通。"
				: point >= 80 ? "两名较为相合，相处顺畅，小分歧容易化解。"
				: point >= 70 ? "两名契合一般，多些体谅便能和睦相处。"
				: "两名数理偏弱，相处需要多沟通、多包容。");
		nameRelationResult = elementRelation(male_fullname, a, female_fullname, b);

		// animals, by the branch of the birth year
		int i = ((Integer.parseInt(male_year) - 4) % 12 + 12) % 12;
		int j = ((Integer.parseInt(female_year) - 4) % 12 + 12) % 12;
		zodiacMatchingTitle = ANIMALS.charAt(i) + "与" + ANIMALS.charAt(j);
		String[] rel = animalRelations(i, j);
		// At most the first two relations are shown.
		zodiacMatching1 = rel.length > 0 ? rel[0] + ":" + animalText(rel[0])
				: "无刑冲合害:两个生肖之间没有六合、三合、相冲、相害、相刑，相处平稳，全凭彼此用心经营。";
		zodiacMatching11 = rel.length > 1 ? rel[1] + ":" + animalText(rel[1]) : "";
		zodiacMatching2 = male_fullname + "属" + ANIMALS.charAt(i) + "的良配:" + goodAnimals(i);
		zodiacMatching22 = female_fullname + "属" + ANIMALS.charAt(j) + "的良配:" + goodAnimals(j);

		// star signs
		String s1 = starSign(Integer.parseInt(male_month), Integer.parseInt(male_day));
		String s2 = starSign(Integer.parseInt(female_month), Integer.parseInt(female_day));
		// SIGNS runs from 白羊, so / 2 gives the sign and % 4 gives its element.
		int e1 = SIGNS.indexOf(s1.substring(0, 2)) / 2 % 4, e2 = SIGNS.indexOf(s2.substring(0, 2)) / 2 % 4;
		// 0 the same element, 1 complementary (火风, 土水), 2 opposed (火水, 土风), 3 unlike (火土, 风水)
		int kind = e1 == e2 ? 0 : (e1 + e2) % 2 == 0 ? 1 : (e1 + e2 == 3) ? 2 : 3;
		int[][] stars = { { 5, 4, 4, 5 }, { 4, 5, 5, 4 }, { 3, 2, 2, 3 }, { 3, 3, 2, 3 } };
		twoStarSitTitle = s1 + "与" + s2;
		starSitMatchingContent1 = "";
		// The separator is the literal text backslash-r backslash-n, not a line break. substring(5
		// - s, 10 - s) gives s filled and 5 - s empty stars, e.g. 4 -> ★★★★☆.
		for (int k = 0; k < 4; k++)
			starSitMatchingContent1 += (k > 0 ? "\\r\\n" : "") + "友情爱情婚姻亲情".substring(k * 2, k * 2 + 2) + ":"
					+ "★★★★★☆☆☆☆☆".substring(5 - stars[kind][k], 10 - stars[kind][k]);
		String[] elementText = { "火象，热情直率，敢想敢做", "土象，踏实稳重，重视承诺", "风象，灵活善谈，喜欢新鲜", "水象，细腻敏感，重情重义" };
		String[] kindText = { "同属一象，想法与节奏相近，很容易成为知己，但也要留意彼此的短处会叠加。",
				"两象互补，一方点燃另一方，一方承接另一方，感情与婚姻都有好的基础。",
				"两象相克，性格与处事方式差别很大，需要时间磨合，学会欣赏对方的不同。",
				"两象相异，彼此关注的东西不太一样，多交流、多分担，可以取长补短。" };
		starSitMatchingContent2 = s1 + "属" + elementText[e1] + "。\\r\\n" + s2 + "属" + elementText[e2] + "。\\r\\n" + kindText[kind];

		// blood types
		int t1 = BLOOD.indexOf("," + male_bloodtype + ","), t2 = BLOOD.indexOf("," + female_bloodtype + ",");
		// Searching the comma-wrapped list gives 0, 2, 4, 6 for O, A, B, AB and -1 for anything
		// else; with -1, all three blood fields stay "".
		bloodTypeMatchingTitle1 = bloodTypeMatchingTitle2 = bloodTypeMatchingContent = "";
		if (t1 >= 0 && t2 >= 0) {
			t1 = t1 / 2; t2 = t2 / 2;	// 0 O, 1 A, 2 B, 3 AB: bit 1 antigen A, bit 2 antigen B
			// E.g. O with any type, or A with AB, gives true; only A with B gives false.
			boolean give = (t1 & t2) == Math.min(t1, t2);	// one type's antigens within the other's
			bloodTypeMatchingTitle1 = male_bloodtype + "型与" + female_bloodtype + "型";
			bloodTypeMatchingTitle2 = t1 == t2 ? "同型相知 ★★★★★" : give ? "相容互助 ★★★★☆" : "各有天地 ★★★☆☆";
			String[] typeText = { "O型果断热情，乐于带头", "A型细致谨慎，做事有条理", "B型自在随性，点子多", "AB型冷静理性，善于调和" };
			bloodTypeMatchingContent = typeText[t1] + "；" + typeText[t2] + "。\\r\\n"
					+ (t1 == t2 ? "两人血型相同，习惯与想法接近，默契自然而来。"
					: give ? "两人血型相容，一方能为另一方输血，相处中也常是一方扶持另一方。"
					: "A型与B型互不相容，两人各有主见，尊重彼此的空间才能长久。");
		}

		// phones
		String d1 = male_phonenum.replaceAll("[^0-9]", ""), d2 = female_phonenum.replaceAll("[^0-9]", "");
		// Non-digits are stripped first; if either number has no digits, the result stays "".
		phoneNumMatchingResult = "";
		if (d1.length() > 0 && d2.length() > 0) {
			int p1 = 0, p2 = 0;
			for (char ch : d1.toCharArray()) p1 += ch - '0';
			for (char ch : d2.toCharArray()) p2 += ch - '0';
			phoneNumMatchingResult = "两个号码的数字之和为" + p1 + "与" + p2 + "。" + elementRelation(d1, p1, d2, p2);
		}
		return true;
	}

	/** The star sign of a date, by the common edges (白羊座 from 3月21日 ...). */
	private static String starSign(int month, int day) {
		// month must be 1..12. Before the edge day, a date is still in sign month - 1. E.g. 3月21日
		// reaches edge 21 -> 3, 白羊; 12月22日 -> 12 % 12 = 0, 摩羯.
		int k = (day < STAR_EDGE[month - 1] ? month - 1 : month) % 12;
		return STAR_NAME.substring(k * 2, k * 2 + 2) + "座";
	}

	/** From 白羊 on; sign k's element is k % 4: 火, 土, 风, 水. */
	private static final String SIGNS = "白羊金牛双子巨蟹狮子处女天秤天蝎射手摩羯水瓶双鱼";
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	private static final String BLOOD = ",O,A,B,AB,";

	/** The relations of two branches (0 子 .. 11 亥), in the order 六合, 三合, 相冲, 相害, 相刑. */
	private static String[] animalRelations(int i, int j) {
		java.util.ArrayList<String> r = new java.util.ArrayList<String>();
		// 六合 pairs sum to 1 mod 12 (子丑, 寅亥); 三合 pairs share i % 4; 相冲 pairs lie 6 apart; 相害 pairs
		// sum to 7 (子未).
		if ((i + j) % 12 == 1) r.add("六合");
		if (i != j && i % 4 == j % 4) r.add("三合");
		if (Math.abs(i - j) == 6) r.add("相冲");
		if ((i + j) % 12 == 7) r.add("相害");
		char g = PUNISH.charAt(i);
		// Groups a, b and c need two different branches; group d counts only a branch paired with
		// itself.
		if (g == PUNISH.charAt(j) && (g == 'd') == (i == j)) r.add("相刑");
		return r.toArray(new String[0]);
	}

	/** The 相刑 group of each branch 子..亥: a 子卯, b 寅巳申, c 丑戌未, d 辰午酉亥 (each only with itself). */
	private static final String PUNISH = "acbadbdcbdcd";

	private static String animalText(String relation) {
		if (relation.equals("六合")) return "两个生肖暗中相合，心意容易相通，是传统上很看好的一对。";
		if (relation.equals("三合")) return "两个生肖同在一个三合局，志趣相投，能携手做成事情。";
		if (relation.equals("相冲")) return "两个生肖地支相对，性格上容易针锋相对，需要多忍让。";
		if (relation.equals("相害")) return "两个生肖相害，容易因小事互生误会，坦诚沟通最要紧。";
		return "两个生肖相刑，相处中容易彼此挑剔，宜多包容、少较真。";
	}

	/** The animals in 六合 and 三合 with branch i. */
	private static String goodAnimals(int i) {
		// 13 - i is the 六合 partner, since i + (13 - i) = 13 ≡ 1 mod 12; e.g. 子 0 -> 丑.
		String s = ANIMALS.charAt((13 - i) % 12) + "（六合）";
		s += "、" + ANIMALS.charAt((i + 4) % 12) + "、" + ANIMALS.charAt((i + 8) % 12) + "（三合）";
		return s;
	}

	/** How the elements of two numbers (by numberElement) relate, for two named parties. */
	private static String elementRelation(String p, int a, String q, int b) {
		// The checks run in order: same element, a generates b, b generates a, a overcomes b, and
		// otherwise b overcomes a.
		char ea = numberElement(a), eb = numberElement(b);
		String s = p + "数" + a + "属" + ea + "，" + q + "数" + b + "属" + eb + "，";
		if (ea == eb) return s + "同属" + ea + "，比和：性情相近，彼此理解。";
		if (relation(ea, eb) > 0) return s + ea + "生" + eb + "：" + p + "多付出，" + q + "得助益，感情温和。";
		if (relation(eb, ea) > 0) return s + eb + "生" + ea + "：" + q + "多付出，" + p + "得助益，感情温和。";
		if (relation(ea, eb) < 0) return s + ea + "克" + eb + "：" + p + "较强势，" + q + "易受约束，需互相尊重。";
		return s + eb + "克" + ea + "：" + q + "较强势，" + p + "易受约束，需互相尊重。";
	}
}
