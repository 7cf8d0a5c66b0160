package com.star.fortune;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

	private static HashMap<Character, Object[]> chars;	// character -> {pinyin, strokes}
	private static String[][] shuli;					// 1..81 -> {class, description}

	private static synchronized void loadData() {
		if (chars != null) return;
		HashMap<Character, Object[]> map = new HashMap<Character, Object[]>();
		Cursor c = MainActivity.dbAdp.execQuery("SELECT ch, py, bh FROM chars");
		while (c.moveToNext()) map.put(c.getString(0).charAt(0), new Object[] { c.getString(1), c.getInt(2) });
		c.close();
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

	static int reduce81(int n) {
		while (n > 81) n -= 80;
		return n;
	}

	static final String WX = "木火土金水";

	/** The element of a number by its last digit: 1,2 wood; 3,4 fire; 5,6 earth; 7,8 metal; 9,0 water. */
	static char numberElement(int n) {
		return WX.charAt(((n + 9) % 10) / 2);
	}

	/** 1 when element a generates b (木生火生土生金生水生木), -1 when a overcomes b (木克土克水克火克金克木), else 0. */
	static int relation(char a, char b) {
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

	public String[] divName(String full) {
		throw new UnsupportedOperationException();
	}

	/* ---------------- full name ---------------- */

	public boolean nameAnalyzer() {
		throw new UnsupportedOperationException();
	}

	public void birthdayAnalyzer() {
		throw new UnsupportedOperationException();
	}

	/* ---------------- naming ---------------- */

	/**
	 * Fills each '?' of name with characters of the data so that 人格, 地格, 外格 and 总格 are 吉 and
	 * the three talents are not 凶, keeping the names in tempnames; asks the handler after each
	 * hundred whether to go on. Returns the given names found, comma separated.
	 */
	public String surnameAnalyzer() {
		InitTempTables();
		// The data's characters by strokes, each group in the data's GB2312 order: common (level 1) first.
		TreeMap<Integer, ArrayList<String>> byStrokes = new TreeMap<Integer, ArrayList<String>>();
		Cursor c = MainActivity.dbAdp.execQuery("SELECT ch, bh FROM chars ORDER BY rowid");
		while (c.moveToNext()) {
			ArrayList<String> group = byStrokes.get(c.getInt(1));
			if (group == null) byStrokes.put(c.getInt(1), group = new ArrayList<String>());
			group.add(c.getString(0));
		}
		c.close();
		// What each of the two positions may take: its fixed character, "" past the name, or one stroke group.
		ArrayList<List<List<String>>> choices = new ArrayList<List<List<String>>>();
		for (int i = 0; i < 2; i++) {
			ArrayList<List<String>> at = new ArrayList<List<String>>();
			if (i >= name.length()) at.add(Collections.singletonList(""));
			else if (name.charAt(i) != '?') at.add(Collections.singletonList(name.substring(i, i + 1)));
			else at.addAll(byStrokes.values());
			choices.add(at);
		}
		// Grids depend on strokes only, so a pattern's first characters decide for all of it.
		ArrayList<List<String>[]> patterns = new ArrayList<List<String>[]>();
		int longest = 0;
		for (List<String> a : choices.get(0))
			for (List<String> b : choices.get(1))
				if (goodGrids(grids(surName, a.get(0) + b.get(0)), name.length() > 1)) {
					patterns.add(new List[] { a, b });
					longest = Math.max(longest, Math.max(a.size(), b.size()));
				}
		// Rank d takes, in every pattern, the pairs whose later character is d-th in its group.
		int found = 0;
		search:
		for (int d = 0; d < longest; d++)
			for (List<String>[] p : patterns)
				for (int i = 0; i <= d && i < p[0].size(); i++)
					for (int j = i == d ? 0 : d; j <= d && j < p[1].size(); j++) {
						if (found > 0 && found % 100 == 0 && !askGoOn(found)) break search;
						MainActivity.dbAdp.execRawQuery("INSERT INTO tempnames (name) VALUES (?)", new Object[] { p[0].get(i) + p[1].get(j) });
						found++;
					}
		StringBuilder names = new StringBuilder();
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
		for (int i = 1; i < 5; i++)
			if ((i != 3 || twoChar) && !shuli(g[i])[0].equals("吉")) return false;
		return !sancaiClass(g).equals("凶");
	}

	/** Sends the handler the question and waits until the screen answers; true to go on. */
	private boolean askGoOn(int found) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("type", "question");
		b.putString("message", "已找到" + found + "个名字，要继续找吗？");
		msg.setData(b);
		bLoop = true;
		handler.sendMessage(msg);
		while (bLoop) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return bContinue;
	}

	/* ---------------- title / number ---------------- */

	/** Total strokes of the known characters of name into bihua, its 1-81 entry into goodevil, detail, score. */
	public boolean titleAnalyzer() {
		String kept = getValideChineChars(name);
		if (kept.length() == 0) return false;
		bihua = 0;
		for (char ch : kept.toCharArray()) bihua += strokes(ch);
		numberResult(bihua);
		return true;
	}

	/** A phone number's last four digits / 80, the fraction times 80 rounded (0 counts as 80), looked up in 1-81. */
	public boolean numberAnalyzer() {
		String last = name.substring(Math.max(0, name.length() - 4));
		if (last.length() == 0) return false;
		for (char ch : last.toCharArray())
			if (ch < '0' || ch > '9') return false;
		double q = Integer.parseInt(last) / 80.0;
		int n = (int) Math.round((q - Math.floor(q)) * 80);
		numberResult(n == 0 ? 80 : n);
		return true;
	}

	/** goodevil = class：phrase (the description's first clause), detail = description, score by class: 吉 90, 半吉 70, 凶 50. */
	private void numberResult(int n) {
		String[] e = shuli(n);
		int cut = e[1].indexOf('，');
		goodevil = e[0] + "：" + (cut < 0 ? e[1] : e[1].substring(0, cut));
		detail = e[1];
		score = e[0].equals("吉") ? "90" : e[0].equals("半吉") ? "70" : "50";
	}

	/* ---------------- calendar ---------------- */

	public boolean isLunarLeapMonth() {
		throw new UnsupportedOperationException();
	}

	public boolean lun2sol(boolean leap) {
		throw new UnsupportedOperationException();
	}

	public void calcLifeCurveData() {
		throw new UnsupportedOperationException();
	}

	/* ---------------- matching ---------------- */

	public boolean matchingAnalyse() {
		throw new UnsupportedOperationException();
	}
}
