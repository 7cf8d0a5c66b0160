/*
 * Drives MainActivity under Robolectric, starting from the state TestSupport.startMain leaves,
 * where the intro spin has finished. The tests check the wheel layout, the drag rotation, the
 * buttons' navigation, the menu exit with its teardown, and the contacts read at launch. Each
 * started screen is read through next(), which removes one recorded start per call, so each
 * assertion sees the start its own click produced. The contacts test registers its provider before
 * launching, because the read begins during launch.
 */
package com.star.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Removes the next recorded activity start and returns its short class name, such as
	 * ".FullnameAnalyzer", or null when none is queued.
	 */
	private static String next() {
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return it == null ? null : it.getComponent().getShortClassName();
	}

	@Test
	public void introSpinEndsWithFullnameOnTopAndCentreOpensIt() throws Exception {
		MainActivity main = TestSupport.startMain();
		assertEquals(0, main.buttonIdx);
		// After the spin, button 0 has a smaller top than each of the other five, so the selected
		// entry sits highest on the wheel.
		for (int i = 1; i < 6; i++) assertTrue(main.myButton[0].getTop() < main.myButton[i].getTop());
		main.findViewById(R.id.home_btn_center).performClick();
		assertEquals(".FullnameAnalyzer", next());
	}

	@Test
	public void dragRotatesWheelAndSnapsToSixtyDegrees() throws Exception {
		MainActivity main = TestSupport.startMain();
		// Adds lo's left and top offsets to the wheel centre, so the touch events land on the
		// wheel's real centre in the activity's coordinates.
		int cx = main.centerX + main.lo.getLeft(), cy = main.centerY + main.lo.getTop();
		long t = SystemClock.uptimeMillis();
		double r = 55;
		// The finger starts 55 px straight above the centre, the 0 degree point. Each move walks
		// clockwise in 10 degree steps on the same circle (x = cx + r·sin a, y = cy − r·cos a), so
		// 30 degrees lands at (cx + 27.5, cy − 47.6).
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, (float) (cy - r), 0));
		for (int deg = 10; deg <= 70; deg += 10) {
			double a = Math.toRadians(deg);
			main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) (cx + r * Math.sin(a)), (float) (cy - r * Math.cos(a)), 0));
		}
		// The finger lifts at 1.2 rad, about 68.8 degrees, yet the next assertion expects 60, so
		// the release must snap the wheel back.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (float) (cx + r * Math.sin(1.2)), (float) (cy - r * Math.cos(1.2)), 0));
		// Taking degrees mod 360 makes the check ignore however many whole turns gAngle holds.
		assertEquals(60.0, Math.toDegrees(main.gAngle) % 360, 1e-6);
		main.findViewById(R.id.home_btn_center).performClick();
		assertEquals(".CompanionAnalyzer", next());
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		MainActivity main = TestSupport.startMain();
		int[] ids = { R.id.home_image_fullname, R.id.home_image_surname, R.id.home_image_title, R.id.home_image_number,
				R.id.home_image_lifecurve, R.id.home_image_companion, R.id.home_setting };
		String[] screens = { ".FullnameAnalyzer", ".SurnameActivity", ".TitleAnalyzer", ".NumberAnalyzer",
				".LifeCurveAnalyzer", ".CompanionAnalyzer", ".SettingsActivity" };
		// ids and screens are parallel arrays, so click i must start screens[i], and next()
		// consumes that start before the following click.
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i], next());
		}
	}

	@Test
	public void menuExitsAndDestroyClosesDatabaseAndClearsGlobal() throws Exception {
		// Keeps the controller so the test itself can drive pause, stop and destroy later.
		org.robolectric.android.controller.ActivityController<MainActivity> c = TestSupport.startMainController();
		MainActivity main = c.get();
		MyGlobal global = (MyGlobal) main.getApplication();
		assertTrue(MainActivity.dbAdp.execQuery("select * from history") != null);
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
		assertTrue(main.isFinishing());
		// Changes the global state so the destroy step has something visible to reset.
		global.addrbook.add(new PersonInfo());
		global.bFirstRun = false;
		c.pause().stop().destroy();
		// After destroy, the shared dbAdp answers null, bFirstRun is true again and addrbook is
		// empty.
		assertNull(MainActivity.dbAdp.execQuery("select * from history"));
		assertTrue(global.bFirstRun);
		assertTrue(global.addrbook.isEmpty());
	}

	@Test
	public void addressBookIsReadAtLaunch() throws Exception {
		// Three contacts: one complete, one with no phone, and one with an empty name. Only the
		// first is expected in addrbook.
		TestSupport.ContactsFake book = TestSupport.contacts(new String[] { "张三", "13800138000", "" }, new String[] { "李四", null, "某公司" },
				new String[] { "", "13900000000", "" });
		MainActivity main = TestSupport.startMain();
		MyGlobal global = (MyGlobal) main.getApplication();
		// The read completes asynchronously, so the flag is polled for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !global.bReadAddressBook; i++) Thread.sleep(50);
		assertTrue(global.bReadAddressBook);
		assertEquals(1, global.addrbook.size());
		assertEquals("张三", global.addrbook.get(0).name);
		assertEquals("13800138000", global.addrbook.get(0).phone);
		// Every cursor the provider returned, eight for these three contacts, has to be closed by
		// the reader.
		assertEquals(8, book.handedOut.size());
		for (android.database.Cursor c : book.handedOut) assertTrue(c.isClosed());
		global.readAddresBook();		// a second read counts the nameless contact once, not twice
		assertEquals(1, global.skipcount);
	}
}
