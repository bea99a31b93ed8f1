/*
 * Robolectric tests that drive MyView, held by UI_Browse's FragmentImage, with made-up touch
 * events on a screen 400dp wide and 1000dp tall. setUp stores three readings half an hour apart
 * and waits until the view holds its data and its m_DBThread has ended. It then draws once, so
 * that later gestures act on a drawn graph. touch() builds one MotionEvent for any number of
 * fingers, and x() turns a time into a pixel on the default one-day screen. The tests check the
 * screen span and its saved setting, browse mode with the arrow buttons, drawing during a reload,
 * and fetching new rows from a StandInServer.
 */
package com.example.hc_tw60.browse;

import static com.example.hc_tw60.Fixtures.idle;
import static com.example.hc_tw60.Fixtures.time;
import static com.example.hc_tw60.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.Fixtures;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.IPAndPorts;
import com.example.hc_tw60.utils.TPData;
import com.example.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The graph's touch jobs: pinch, long press with the arrows, and scrolling past the newest data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MyViewTest {
	private static final String DEV = "81120011234";
	private BaseAppaction app;
	private UI_Browse activity;
	private MyView view;
	/**
	 * Set on ACTION_DOWN and reused for every later event of the gesture, since all events of one
	 * gesture must share the same down time.
	 */
	private long downTime;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		app = Fixtures.clear();
		// RegisterService clears the flag once its upload has ended.
		app.m_bIsUpload = false;
		Fixtures.register(DEV);
		Fixtures.reading(DEV, "1001", time("2024-03-05 10:00"), 20, 4.0f);
		Fixtures.reading(DEV, "1002", time("2024-03-05 10:30"), 21, 4.0f);
		Fixtures.reading(DEV, "1003", time("2024-03-05 11:00"), 22, 4.0f);
		// The readings are stored before the activity starts, so its first load already sees all
		// three.
		activity = Robolectric.buildActivity(UI_Browse.class).setup().get();
		view = ((FragmentImage) activity.getFragmentManager().findFragmentById(R.id.ui_browse_THfragment)).m_MyView;
		// Both conditions are needed: the list can be set while the loading thread is still
		// running, and drawing before it ends could see partial data.
		waitFor(() -> view.getTpDatas() != null
				&& !((Thread) ReflectionHelpers.getField(view, "m_DBThread")).isAlive());
		draw();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}




	private void draw() {
		// Drawing into an off-screen bitmap of the view's size runs its draw code as the phone
		// would; idle() then runs anything the draw posted.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** One finger per x, all at the same height. */
	private void touch(int action, float... xs) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the argument order, so the finger at xs[1] keeps id 1 from
			// POINTER_DOWN through MOVE.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = view.getHeight() / 2f;
		}
		// The fixed arguments are meta state 0, button state 0, precision 1 on both axes, device
		// 0, no edge flags, touchscreen source and no flags.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length,
				properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		idle();
	}

	/** The x of a time on the one-day screen of 2024-03-05. */
	private float x(String time) throws Exception {
		// Minutes since midnight scaled to the width: 10:30 is 630 minutes, so x = 630 × width /
		// 1440 = 0.4375 × width.
		return (time(time) - time("2024-03-05 00:00")) / 60000f * view.getWidth() / 1440f;
	}

	private String t1() {
		ListView list = activity.findViewById(R.id.ui_browse_DevList);
		idle();
		return ((TextView) list.getChildAt(0).findViewById(R.id.ui_browse_list_t1)).getText().toString();
	}

	@Test
	public void pinchOutHalvesScreenSpanAndSavesIt() {
		// The two fingers start 50 px apart and spread to 200 px; the span is expected to fall
		// from one day to 0.5.
		touch(MotionEvent.ACTION_DOWN, 100);
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action's index bits, as the
		// platform reports a second finger.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150);
		touch(MotionEvent.ACTION_MOVE, 50, 250);

		assertEquals(0.5f, (float) ReflectionHelpers.getField(view, "m_iScreenDays"), 0);
		// The new span is stored under "Days" in the "ScreenDays" preferences, so it is in place
		// the next time the screen opens.
		assertEquals(0.5f, activity.getSharedPreferences("ScreenDays", Context.MODE_PRIVATE).getFloat("Days", 0), 0);
		assertEquals("屏幕显示( 0.5天)", ((TextView) activity.findViewById(R.id.ui_browse_timeBucket)).getText().toString());
	}

	@Test
	public void longPressEntersBrowseModeAndArrowsStepRecords() throws Exception {
		touch(MotionEvent.ACTION_DOWN, x("2024-03-05 10:30"));
		// Letting one second pass on the main looper with the finger still down makes the press
		// count as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, x("2024-03-05 10:30"));

		assertEquals("(浏览模式)", ((TextView) activity.findViewById(R.id.ui_browse_wifiOrGprs)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_browse_viewMove).getVisibility());
		// Index 1 is the 10:30 record, the middle one of the three stored in setUp.
		assertEquals(1, view.getTpDatas().get(0).m_nSelectTP);
		assertEquals("( --- )34T1: 22.0", t1());

		Fixtures.click(activity.getWindow().getDecorView(), "左移");
		// The left arrow steps to index 0, the 10:00 record, whose T1 shows one degree lower.
		assertEquals(0, view.getTpDatas().get(0).m_nSelectTP);
		assertEquals("( --- )34T1: 21.0", t1());
		Fixtures.click(activity.getWindow().getDecorView(), "右移");
		assertEquals(1, view.getTpDatas().get(0).m_nSelectTP);
		assertEquals("( --- )34T1: 22.0", t1());
	}

	@Test
	public void arrowsKeepTheSelectionWhenTheWindowHoldsNoRecords() throws Exception {
		// Half a day, scrolled on past the newest record (11:00), which auto-follow selected.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150);
		touch(MotionEvent.ACTION_MOVE, 50, 250);
		// Both fingers are lifted so that the following drags are read as single-finger scrolls,
		// not as the pinch.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250);
		touch(MotionEvent.ACTION_UP, 50);
		// Four 100 px drags to the left, each after a redraw, move the half-day window forward in
		// time past 11:00.
		for (int i = 0; i < 4; i++) {
			draw();
			touch(MotionEvent.ACTION_DOWN, 300);
			touch(MotionEvent.ACTION_MOVE, 250);
			touch(MotionEvent.ACTION_MOVE, 200);
			touch(MotionEvent.ACTION_UP, 200);
		}
		draw();
		// A long press inside the empty window enters browse mode without any record under the
		// finger.
		touch(MotionEvent.ACTION_DOWN, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, 200);

		Fixtures.click(activity.getWindow().getDecorView(), "左移");
		Fixtures.click(activity.getWindow().getDecorView(), "右移");
		// Index 2 is the 11:00 record, so the arrows did not move the selection while no record is
		// in view.
		assertEquals(2, view.getTpDatas().get(0).m_nSelectTP);
	}

	@Test
	public void drawingWhileNewDataReloadsKeepsTheLastFrame() throws Exception {
		// The reload's query waits while this thread holds the database.
		app.m_SQLiteDatabase.beginTransaction();
		try {
			// The HttpData broadcast for the device starts a reload; the reload empties
			// mListTPData and then blocks on the query.
			activity.sendBroadcast(new Intent("Intent.action.HttpData").putExtra("strDevNO", DEV));
			waitFor(() -> view.getTpDatas().get(0).mListTPData.isEmpty());
			draw();
			// The drawn screen list still holds the three records of the last frame, not the empty
			// list being reloaded.
			assertEquals(3, view.getTpDatas().get(0).mListScreenTPData.size());
		} finally {
			// Ending the transaction in finally releases the database even if an assertion fails,
			// so the reload can finish before settle().
			app.m_SQLiteDatabase.endTransaction();
		}
	}

	@Test
	public void scrollingPastNewestDataDownloadsNewRows() throws Exception {
		File sql = folder.newFile("hc_tw60.sql");
		// The server's table holds 1003, which is already stored on the phone, and 1004, which is
		// not.
		Files.write(sql.toPath(), ("CREATE TABLE hc_tw60(nIdx BIGINT PRIMARY KEY, strTestTime DATETIME, binStream BLOB, strDevNO VARCHAR(32));\n"
				+ "INSERT INTO hc_tw60 VALUES (1003, '2024-03-05 11:00:00', X'00DC00E600F000FA0104010E0118012228', '" + DEV + "'),\n"
				+ "(1004, '2024-03-05 11:30:00', X'012C01360140014A0154015E0168017228', '" + DEV + "');\n")
				.getBytes(StandardCharsets.UTF_8));
		try (StandInServer server = new StandInServer(0, sql.getPath(), folder.newFolder().getPath())) {
			server.start();
			// The app fetches from this port; TestApp has already set the address to this machine.
			IPAndPorts.Port = server.getPort();

			// A 210 px drag to the left scrolls past the newest stored record, which starts the
			// download.
			touch(MotionEvent.ACTION_DOWN, 250);
			touch(MotionEvent.ACTION_MOVE, 40);
			touch(MotionEvent.ACTION_UP, 40);
			// Waiting happens inside the try block so the server is still open while the fourth
			// record arrives.
			waitFor(() -> view.getTpDatas().get(0).mListTPData.size() == 4);
		}

		List<TPData> records = view.getTpDatas().get(0).mListTPData;
		// The downloaded record goes to the end of the list, after the three local ones.
		assertEquals(time("2024-03-05 11:30"), records.get(3).lStrTestTime);
		assertEquals(30f, records.get(3).fT1, 0);
	}
}
