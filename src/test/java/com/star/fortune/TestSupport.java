/*
 * Helpers that chain the screen tests into user flows. startMainController builds MainActivity and
 * waits out its SpinThread. follow turns the next recorded startActivity intent into a live
 * activity, and waitFor keeps the main looper turning while background work completes. All of them
 * use the application's queue of started intents, which has to be consumed in order. contacts
 * installs a ContactsFake that answers contact queries from plain arrays and keeps every cursor it
 * returns.
 */
package com.star.fortune;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app's screens as Android would, and plays the host's contacts provider. */
class TestSupport {

	/** MainActivity created, started, resumed, visible and focused, with its intro spin done. */
	static MainActivity startMain() throws InterruptedException {
		return startMainController().get();
	}

	static ActivityController<MainActivity> startMainController() throws InterruptedException {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		c.windowFocusChanged(true);
		// Joins every live SpinThread in the JVM, then idles again so the updates it posted to the
		// main looper are applied.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MainActivity.SpinThread) t.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Idles the main looper while the screens' worker threads run, until done holds (30 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1500 rounds of 20 ms make the 30 s limit; the condition is checked once more after the
		// loop, so success on the last round still passes.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** The activity the next startActivity asks for, once a worker thread has asked, built and shown. */
	static <T extends android.app.Activity> T follow(Class<T> cls) throws InterruptedException {
		// peek leaves the intent queued and getNextStartedActivity removes it; a start of another
		// class fails here rather than being skipped.
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent it = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (it == null || !it.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " but got " + it);
		// Built from the recorded intent so the activity sees the extras the app put in it.
		T a = Robolectric.buildActivity(cls, it).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Registers a contacts provider holding these contacts: {name, phone, company} each. */
	static ContactsFake contacts(String[]... people) {
		ContactsFake p = new ContactsFake();
		for (String[] person : people) p.people.add(person);
		// attachInfo initialises the provider, then registerProviderInternal maps the contacts
		// authority to it.
		p.attachInfo(org.robolectric.RuntimeEnvironment.getApplication(), null);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver());
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, p);
		return p;
	}

	static class ContactsFake extends ContentProvider {
		final List<String[]> people = new ArrayList<String[]>();
		/**
		 * Every cursor returned is kept, so tests can check that each one was closed.
		 */
		final List<Cursor> handedOut = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.DELETED });
				// One row per person, with the list index as CONTACT_ID and DELETED 0, so contact
				// id i maps to people.get(i).
				for (int i = 0; i < people.size(); i++) c.addRow(new Object[] { String.valueOf(i), 0 });
				handedOut.add(c);
				return c;
			}
			// Every other query counts as a lookup for one contact. args[0] is the id,
			// projection[0] selects the display name, and otherwise args[1], the MIME type, picks
			// phone or company; a phone query for id 1 returns the second person's phone.
			String[] person = people.get(Integer.parseInt(args[0]));
			String column = projection[0];
			String value = column.equals(ContactsContract.Data.DISPLAY_NAME) ? person[0]
					: args[1].equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) ? person[1] : person[2];
			MatrixCursor c = new MatrixCursor(projection);
			// A null value gives an empty cursor, as for a contact without that data.
			if (value != null) c.addRow(new Object[] { value });
			handedOut.add(c);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
