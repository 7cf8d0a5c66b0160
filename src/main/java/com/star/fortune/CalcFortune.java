package com.star.fortune;

import android.database.Cursor;
import android.os.Handler;

import java.util.HashMap;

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

	/** {surname, given name}: a compound surname when the name starts with one and has 3+ characters. */
	public String[] divName(String full) {
		full = full == null ? "" : full.trim();
		if (full.length() < 2) return null;
		int n = full.length() >= 3 && COMPOUND.contains("," + full.substring(0, 2) + ",") ? 2 : 1;
		return new String[] { full.substring(0, n), full.substring(n) };
	}

	static final String COMPOUND = ",欧阳,司马,诸葛,上官,东方,皇甫,尉迟,公孙,慕容,长孙,宇文,司徒,夏侯,令狐,端木,独孤,南宫,西门,轩辕,呼延,澹台,公冶,太史,申屠,钟离,闻人,赫连,万俟,";

	/* ---------------- full name ---------------- */

	public boolean nameAnalyzer() {
		if (!isValidChineseChars(surName + name)) return false;
		int[] g = grids(surName, name);
		String[] wx = new String[5], jx = new String[5], sm = new String[5];
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			String[] sl = shuli(g[i]);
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
		calcLifeCurveData();
		String[] pillars = { nl_n, gz_y, gz_r, gz_s }, elements = { wux_n, wux_y, wux_r, wux_s };
		String[] names = { "年柱", "月柱", "日柱", "时柱" };
		StringBuilder b = new StringBuilder(bMale ? "乾造（男）" : "坤造（女）");
		int[] count = new int[5];
		for (int i = 0; i < 4; i++) {
			b.append('\n').append(names[i]).append(' ').append(pillars[i]).append('（').append(elements[i]).append('）');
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
		Cursor c = MainActivity.dbAdp.execQuery("SELECT sx, good, bad FROM shengxiao");
		while (c.moveToNext())
			if (c.getString(0).equals(shuxiang)) {
				bsy = c.getString(1);
				bsn = c.getString(2);
			}
		c.close();
	}

	/* ---------------- naming ---------------- */

	public String surnameAnalyzer() {
		throw new UnsupportedOperationException();
	}

	public void InitTempTables() {
		throw new UnsupportedOperationException();
	}

	/* ---------------- title / number ---------------- */

	public boolean titleAnalyzer() {
		throw new UnsupportedOperationException();
	}

	public boolean numberAnalyzer() {
		throw new UnsupportedOperationException();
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
