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
		zodiacMatching1 = rel.length > 0 ? rel[0] + ":" + animalText(rel[0])
				: "无刑冲合害:两个生肖之间没有六合、三合、相冲、相害、相刑，相处平稳，全凭彼此用心经营。";
		zodiacMatching11 = rel.length > 1 ? rel[1] + ":" + animalText(rel[1]) : "";
		zodiacMatching2 = male_fullname + "属" + ANIMALS.charAt(i) + "的良配:" + goodAnimals(i);
		zodiacMatching22 = female_fullname + "属" + ANIMALS.charAt(j) + "的良配:" + goodAnimals(j);

		// star signs
		String s1 = starSign(Integer.parseInt(male_month), Integer.parseInt(male_day));
		String s2 = starSign(Integer.parseInt(female_month), Integer.parseInt(female_day));
		int e1 = SIGNS.indexOf(s1.substring(0, 2)) / 2 % 4, e2 = SIGNS.indexOf(s2.substring(0, 2)) / 2 % 4;
		// 0 the same element, 1 complementary (火风, 土水), 2 opposed (火水, 土风), 3 unlike (火土, 风水)
		int kind = e1 == e2 ? 0 : (e1 + e2) % 2 == 0 ? 1 : (e1 + e2 == 3) ? 2 : 3;
		int[][] stars = { { 5, 4, 4, 5 }, { 4, 5, 5, 4 }, { 3, 2, 2, 3 }, { 3, 3, 2, 3 } };
		twoStarSitTitle = s1 + "与" + s2;
		starSitMatchingContent1 = "";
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
		bloodTypeMatchingTitle1 = bloodTypeMatchingTitle2 = bloodTypeMatchingContent = "";
		if (t1 >= 0 && t2 >= 0) {
			t1 = t1 / 2; t2 = t2 / 2;	// 0 O, 1 A, 2 B, 3 AB: bit 1 antigen A, bit 2 antigen B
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
		int[] edge = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int k = (day < edge[month - 1] ? month - 1 : month) % 12;	// 0 摩羯 .. 11 射手
		int s = (k + 9) % 12;										// in SIGNS, from 白羊
		return SIGNS.substring(s * 2, s * 2 + 2) + "座";
	}

	/** From 白羊 on; sign k's element is k % 4: 火, 土, 风, 水. */
	private static final String SIGNS = "白羊金牛双子巨蟹狮子处女天秤天蝎射手摩羯水瓶双鱼";
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	private static final String BLOOD = ",O,A,B,AB,";

	/** The relations of two branches (0 子 .. 11 亥), in the order 六合, 三合, 相冲, 相害, 相刑. */
	private static String[] animalRelations(int i, int j) {
		java.util.ArrayList<String> r = new java.util.ArrayList<String>();
		if ((i + j) % 12 == 1) r.add("六合");
		if (i != j && i % 4 == j % 4) r.add("三合");
		if (Math.abs(i - j) == 6) r.add("相冲");
		if ((i + j) % 12 == 7) r.add("相害");
		char g = PUNISH.charAt(i);
		if (g == PUNISH.charAt(j) && (g == 'd') == (i == j)) r.add("相刑");
		return r.toArray(new String[0]);
	}

	/** The 相刑 group of each branch 子..亥: a 子卯, b 寅巳申, c 丑戌未, d 辰午酉亥 (each only with itself). */
	private static final String PUNISH = "acbadbdcbdca";

	private static String animalText(String relation) {
		if (relation.equals("六合")) return "两个生肖暗中相合，心意容易相通，是传统上很看好的一对。";
		if (relation.equals("三合")) return "两个生肖同在一个三合局，志趣相投，能携手做成事情。";
		if (relation.equals("相冲")) return "两个生肖地支相对，性格上容易针锋相对，需要多忍让。";
		if (relation.equals("相害")) return "两个生肖相害，容易因小事互生误会，坦诚沟通最要紧。";
		return "两个生肖相刑，相处中容易彼此挑剔，宜多包容、少较真。";
	}

	/** The animals in 六合 and 三合 with branch i. */
	private static String goodAnimals(int i) {
		String s = ANIMALS.charAt((13 - i) % 12) + "（六合）";
		s += "、" + ANIMALS.charAt((i + 4) % 12) + "、" + ANIMALS.charAt((i + 8) % 12) + "（三合）";
		return s;
	}

	/** How the elements of two numbers (by numberElement) relate, for two named parties. */
	private static String elementRelation(String p, int a, String q, int b) {
		char ea = numberElement(a), eb = numberElement(b);
		String s = p + "数" + a + "属" + ea + "，" + q + "数" + b + "属" + eb + "，";
		if (ea == eb) return s + "同属" + ea + "，比和：性情相近，彼此理解。";
		if (relation(ea, eb) > 0) return s + ea + "生" + eb + "：" + p + "多付出，" + q + "得助益，感情温和。";
		if (relation(eb, ea) > 0) return s + eb + "生" + ea + "：" + q + "多付出，" + p + "得助益，感情温和。";
		if (relation(ea, eb) < 0) return s + ea + "克" + eb + "：" + p + "较强势，" + q + "易受约束，需互相尊重。";
		return s + eb + "克" + ea + "：" + q + "较强势，" + p + "易受约束，需互相尊重。";
	}
}
