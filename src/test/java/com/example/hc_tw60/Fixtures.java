package com.example.hc_tw60;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

/**
 * Rows the tests begin from. The SQLite file is shared by the tests of one run, so each test
 * starts from empty tables.
 */
public class Fixtures {
	public static final String DEMO = "演示工程";

	public static BaseAppaction app() {
		return (BaseAppaction) RuntimeEnvironment.getApplication();
	}

	/** Empties every table and reloads the app state (init adds the demo project again). */
	public static BaseAppaction clear() {
		BaseAppaction app = app();
		for (String table : new String[] { "TPData", "UserID", "WarnTPData", "CheWeiInfo",
				"Project", "CheWei", "CheWeiTDIsDraw" }) {
			app.m_SQLiteDatabase.delete(table, null, null);
		}
		app.init();
		return app;
	}

	/** A device registered the way Dialog_DevRegister writes one, behind its code check. */
	public static void register(String strDevNo) {
		BaseAppaction app = app();
		ContentValues values = new ContentValues();
		values.put("strDevNo", strDevNo);
		values.put("strPassWord", "-");
		app.m_SQLiteDatabase.insert("UserID", null, values);
		String strCheWei = "尾号" + strDevNo.substring(7, 11);
		values.clear();
		values.put("strProjectName", DEMO);
		values.put("strCheWeiName", strCheWei);
		app.m_SQLiteDatabase.insert("CheWei", null, values);
		values.put("strdevno", strDevNo);
		for (int i = 1; i <= 8; i++) {
			values.put("t" + i, 0);
		}
		app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
		app.init();
	}

	/** One reading of all eight channels and the battery voltage. */
	public static void reading(String strDevNo, String nIdx, long time, float t, float dy) {
		ContentValues values = new ContentValues();
		values.put("nldx", nIdx);
		values.put("strdevno", strDevNo);
		values.put("strtesttime", time);
		for (int i = 1; i <= 8; i++) {
			values.put("t" + i, t + i);
		}
		values.put("dy", dy);
		app().m_SQLiteDatabase.insert("TPData", null, values);
	}

	/** Taps the view that shows text, as a person finds a button. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls worker threads' results onto the main looper, up to 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/**
	 * Waits until the app's own worker threads (the screens' loading threads, the graph's DBThread,
	 * the services' threads) have ended and what they posted has run, so that nothing of one test
	 * posts into the next.
	 */
	public static void settle() throws InterruptedException {
		BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith("com.example.hc_tw60."));
		do {
			waitFor(ended);
			idle();
		} while (!ended.getAsBoolean());
	}

	/** A local time given as yyyy-MM-dd HH:mm. */
	public static long time(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
	}
}
