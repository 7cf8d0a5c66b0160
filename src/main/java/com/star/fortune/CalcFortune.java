package com.star.fortune;

import android.os.Handler;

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

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/* ---------------- checks ---------------- */

	public static boolean isValidDate(int y, int m, int d) {
		throw new UnsupportedOperationException();
	}

	public boolean isValidChineseChars(String s) {
		throw new UnsupportedOperationException();
	}

	public String getValideChineChars(String s) {
		throw new UnsupportedOperationException();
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

	public boolean matchingAnalyse() {
		throw new UnsupportedOperationException();
	}
}
