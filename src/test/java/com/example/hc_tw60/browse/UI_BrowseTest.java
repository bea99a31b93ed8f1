/*
 * Robolectric tests for UI_Browse, the screen that graphs the readings of the selected CheWei and
 * lists each device's newest channel values. setUp builds one registered device with three
 * readings on 2024-03-05, and tearDown lets Fixtures.settle finish leftover work. Each test opens
 * the activity and most wait in loaded() for the graph's loading thread before asserting. The
 * helpers find widgets by their shown text and pick entries from the newest popup window or
 * dialog. They also read the TPData and draw-flag tables straight from the app's database to check
 * what the screen wrote.
 */
package com.example.hc_tw60.browse;

import static com.example.hc_tw60.Fixtures.idle;
import static com.example.hc_tw60.Fixtures.time;
import static com.example.hc_tw60.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.Fixtures;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.TPDevData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class UI_BrowseTest {
	/**
	 * Device numbers used by the tests; the CheWei names asserted below, 尾号1234 and 尾号5678, end in
	 * the same last four digits.
	 */
	private static final String DEV = "81120011234";
	private static final String DEV2 = "81120015678";
	private BaseAppaction app;

	@Before
	public void setUp() throws Exception {
		app = Fixtures.clear();
		// RegisterService clears the flag once its upload has ended.
		app.m_bIsUpload = false;
		Fixtures.register(DEV);
		// Readings 1001 to 1003 are half an hour apart on one day. 1003 is the newest: its values
		// show in the list row, and its 3.4 voltage decides the battery label.
		Fixtures.reading(DEV, "1001", time("2024-03-05 10:00"), 20, 4.0f);
		Fixtures.reading(DEV, "1002", time("2024-03-05 10:30"), 21, 4.0f);
		Fixtures.reading(DEV, "1003", time("2024-03-05 11:00"), 22, 3.4f);
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}




	private static void draw(View view) {
		// The bitmap takes the view's laid-out width and height, and Bitmap.createBitmap throws if
		// either is zero, so this only works on views that have been laid out.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	private static MyView myView(UI_Browse activity) {
		// Reaches the graph through the fragment that holds it; the cast fails if the layout puts
		// another fragment type under that id.
		return ((FragmentImage) activity.getFragmentManager().findFragmentById(R.id.ui_browse_THfragment)).m_MyView;
	}

	/** Waits until the graph's loading thread has handed over its rows, then draws it once. */
	private static MyView loaded(UI_Browse activity) throws InterruptedException {
		MyView view = myView(activity);
		// Polls until the rows are set and the private m_DBThread, read by reflection, has ended,
		// so the draw below sees finished data rather than a half-loaded list.
		waitFor(() -> view.getTpDatas() != null
				&& !((Thread) ReflectionHelpers.getField(view, "m_DBThread")).isAlive());
		draw(view);
		return view;
	}

	private static UI_Browse open() {
		// setup() drives the activity through create, start and resume, so it is returned visible
		// and with its receivers registered.
		return Robolectric.buildActivity(UI_Browse.class).setup().get();
	}

	private static String text(UI_Browse activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void click(UI_Browse activity, String text) {
		Fixtures.click(activity.getWindow().getDecorView(), text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(UI_Browse activity, int position) {
		ListView list = activity.findViewById(R.id.ui_browse_DevList);
		// idle() lets the ListView lay out its adapter rows first. The position is a child index
		// among visible rows, so it matches the adapter position only while the list is scrolled
		// to the top, and getChildAt gives null past the last visible row.
		idle();
		return list.getChildAt(position);
	}

	private static void pick(int position) {
		// Always uses the newest popup window, so the button that opens it must have been clicked
		// just before; the position is also passed as the item id.
		ListView list = (ListView) shadowOf(Fixtures.app()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, position, position);
		idle();
	}

	private static void pickDate(UI_Browse activity, int year, int month, int day) {
		// The begin-date button is found by the text it shows now, so this works only while that
		// label holds the current date string.
		click(activity, text(activity, R.id.ui_browse_beginDate));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so March is passed as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private float tpdata(String column, String nIdx) {
		// Reads one column of the TPData row with the given nldx. If there is no such row,
		// moveToFirst fails and getFloat throws, which fails the test.
		try (Cursor cs = app.m_SQLiteDatabase.rawQuery("select " + column + " from TPData where nldx = ?",
				new String[] { nIdx })) {
			cs.moveToFirst();
			return cs.getFloat(0);
		}
	}

	private int drawFlag(String table, String column) {
		// Only the first row is read, so a table with several rows gives whichever one the query
		// returns first.
		try (Cursor cs = app.m_SQLiteDatabase.rawQuery("select " + column + " from " + table, null)) {
			cs.moveToFirst();
			return cs.getInt(0);
		}
	}

	@Test
	public void opensOnSelectedCheWeiWithCurvesReadingsAndBattery() throws Exception {
		UI_Browse activity = open();
		MyView view = loaded(activity);

		// assertSame requires the graph to hold the very CheWei object the app has selected.
		assertSame(app.m_SelectCheWei, view.m_CheWei);
		// All three readings from setUp are loaded for the one device.
		assertEquals(3, view.getTpDatas().get(0).mListTPData.size());
		// Row 0 shows the newest reading, 1003, with T1 as 23.0.
		assertEquals("( --- )34T1: 23.0", text(row(activity, 0), R.id.ui_browse_list_t1));
		YaxisView yaxis = activity.findViewById(R.id.yaxisView1);
		draw(yaxis);
		// MyView stores its range from the drawn readings (23..30), which the Y axis labels.
		assertEquals(45, (int) ReflectionHelpers.getField(yaxis, "m_iTempMax"));
		assertEquals(11, (int) ReflectionHelpers.getField(yaxis, "m_iTempMin"));
		// The newest voltage, 3.4 from reading 1003, puts the battery button in its low state.
		assertEquals("电量低", text(activity, R.id.ui_main_devVoltage));
	}

	@Test
	public void batteryButtonReadsNewestVoltageOnly() throws Exception {
		// A newer reading at 4.0 volts takes the place of the low 3.4 of 1003, and the label
		// returns to its normal text, so only the newest record decides.
		Fixtures.reading(DEV, "1004", time("2024-03-05 11:30"), 22, 4.0f);
		UI_Browse activity = open();
		assertEquals("采集器电量", text(activity, R.id.ui_main_devVoltage));
	}

	@Test
	public void projectSwitchSelectsFirstCheWeiSavesAndReloadsFromNewestDay() throws Exception {
		// Adds a second project with one CheWei whose info row points at the same device, with all
		// eight channel columns set to 0. The inserts come before app.init() and open(), so the
		// project is there when the screen builds its list.
		ContentValues values = new ContentValues();
		values.put("strProjectName", "工程二");
		values.put("beginTime", time("2024-01-01 00:00"));
		values.put("endTime", -1);
		app.m_SQLiteDatabase.insert("Project", null, values);
		values.clear();
		values.put("strProjectName", "工程二");
		values.put("strCheWeiName", "测位A");
		app.m_SQLiteDatabase.insert("CheWei", null, values);
		values.put("strdevno", DEV);
		for (int i = 1; i <= 8; i++) {
			values.put("t" + i, 0);
		}
		app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
		app.init();
		UI_Browse activity = open();
		loaded(activity);

		click(activity, Fixtures.DEMO);
		// Item 1 of the project popup is the new project; the wait ends once the graph holds the
		// CheWei the switch selected.
		pick(1);
		waitFor(() -> myView(activity).m_CheWei == app.m_SelectCheWei);

		assertEquals("工程二", text(activity, R.id.btn_select_Pro));
		assertEquals("测位A", text(activity, R.id.ui_browse_strDevNo));
		// The choice is saved as indexes: project 1 and its first CheWei, 0.
		assertEquals(1, activity.getSharedPreferences("Project", Context.MODE_PRIVATE).getInt("ProjectNo", -1));
		assertEquals(0, activity.getSharedPreferences("Project", Context.MODE_PRIVATE).getInt("CheWeiNo", -1));
		// initData finds the newest record of the range and the graph starts on its day.
		assertEquals("2024-03-05", text(activity, R.id.ui_browse_beginDate));
	}

	@Test
	public void dataForAProjectWithoutCheWeiRedrawsNothing() throws Exception {
		ContentValues values = new ContentValues();
		values.put("strProjectName", "工程二");
		values.put("beginTime", time("2024-01-01 00:00"));
		values.put("endTime", -1);
		app.m_SQLiteDatabase.insert("Project", null, values);
		app.init();
		UI_Browse activity = open();
		loaded(activity);
		click(activity, Fixtures.DEMO);
		pick(1);

		// The second project has no CheWei. After switching to it, a data broadcast for DEV must
		// leave that project shown and the CheWei label empty.
		activity.sendBroadcast(new Intent("Intent.action.HttpData").putExtra("strDevNO", DEV));
		idle();
		assertEquals("工程二", text(activity, R.id.btn_select_Pro));
		assertEquals("", text(activity, R.id.ui_browse_strDevNo));
	}

	@Test
	public void cheWeiChoiceSavesAndRedrawsItsDevices() throws Exception {
		// A second device with a single reading on the previous day, expected under its own
		// CheWei, 尾号5678.
		Fixtures.register(DEV2);
		Fixtures.reading(DEV2, "2001", time("2024-03-04 09:00"), 30, 4.0f);
		UI_Browse activity = open();
		loaded(activity);

		// Tapping the CheWei label shows the CheWei list. Choosing item 1 switches to DEV2, hides
		// the list, saves index 1 and reloads the graph with DEV2's single reading.
		click(activity, "尾号1234");
		ListView cheWeis = activity.findViewById(R.id.ui_browse_CWList);
		assertEquals(View.VISIBLE, cheWeis.getVisibility());
		cheWeis.performItemClick(null, 1, 1);
		MyView view = loaded(activity);

		assertEquals("尾号5678", text(activity, R.id.ui_browse_strDevNo));
		assertEquals(View.GONE, cheWeis.getVisibility());
		assertEquals(1, activity.getSharedPreferences("Project", Context.MODE_PRIVATE).getInt("CheWeiNo", -1));
		assertEquals(DEV2, view.getTpDatas().get(0).strDevNo);
		assertEquals(1, view.getTpDatas().get(0).mListTPData.size());
		assertEquals(DEV2, text(row(activity, 0), R.id.ui_browse_list_strDevNo));
	}

	@Test
	public void screenSpanPopupSavesAndDrawsDays() throws Exception {
		UI_Browse activity = open();
		loaded(activity);

		click(activity, "屏幕显示(1天)");
		// Item 3 of the span popup is five days. The span ends on the newest day, 2024-03-05, so
		// it starts on 2024-03-01, counting both ends.
		pick(3);
		MyView view = loaded(activity);

		assertEquals("屏幕显示( 5 天)", text(activity, R.id.ui_browse_timeBucket));
		assertEquals(5f, activity.getSharedPreferences("ScreenDays", Context.MODE_PRIVATE).getFloat("Days", 0), 0);
		// Five days that end on the newest day.
		assertEquals("2024-03-01", view.getCurrDate());
		assertEquals("2024-03-05", view.getEndDate());
	}

	@Test
	public void dateWithDataMovesGraphToThatDay() throws Exception {
		// An extra reading two days before the others gives 2024-03-03 data to move to.
		Fixtures.reading(DEV, "1000", time("2024-03-03 10:00"), 20, 4.0f);
		UI_Browse activity = open();
		loaded(activity);

		pickDate(activity, 2024, 3, 3);
		// Redraws before the graph's current date is read.
		draw(myView(activity));

		assertEquals("2024-03-03", text(activity, R.id.ui_browse_beginDate));
		assertEquals("2024-03-03", myView(activity).getCurrDate());
	}

	@Test
	public void dateBeforeDataOrInFutureIsRefused() throws Exception {
		UI_Browse activity = open();
		loaded(activity);

		// 2024-03-01 comes before every reading and tomorrow is past the current time. Each is
		// refused with its own toast, and the graph stays on 2024-03-05.
		pickDate(activity, 2024, 3, 1);
		assertEquals("在2024-03-01日期,没有数据", ShadowToast.getTextOfLatestToast());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickDate(activity, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
		assertEquals("时间超过当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2024-03-05", myView(activity).getCurrDate());
	}

	@Test
	public void batteryPopupListsEachDeviceOnceWithNewestLevel() throws Exception {
		Fixtures.register(DEV2);
		// DEV2's newest voltage, 3.9, is expected as 80%, and DEV's 3.4 as under 10%.
		Fixtures.reading(DEV2, "2001", time("2024-03-05 09:00"), 30, 3.9f);
		// DEV is listed under 尾号5678 as well.
		ContentValues values = new ContentValues();
		values.put("strProjectName", Fixtures.DEMO);
		values.put("strCheWeiName", "尾号5678");
		values.put("strdevno", DEV);
		app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
		app.init();
		UI_Browse activity = open();

		click(activity, "电量低");
		ListView lines = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// There are two lines even though DEV sits under two CheWei entries: each device is listed
		// once.
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("尾号1234:   <10%", lines.getAdapter().getItem(0));
		assertEquals("尾号5678:   80%", lines.getAdapter().getItem(1));
	}

	@Test
	public void temperatureRangeOkRedrawsYAxis() throws Exception {
		UI_Browse activity = open();
		loaded(activity);
		YaxisView yaxis = activity.findViewById(R.id.yaxisView1);

		click(activity, "温度范围");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The invalidation flag is cleared after the dialog opens, so the later check sees only
		// what OK caused.
		shadowOf(yaxis).clearWasInvalidated();
		dialog.findViewById(R.id.dialog_temperature_set_btnOk).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(yaxis).wasInvalidated());
	}

	@Test
	public void channelBoxesKeepDrawFlagAndTapMakesBold() throws Exception {
		UI_Browse activity = open();
		MyView view = loaded(activity);
		TPDevData dev = view.getTpDatas().get(0);

		((CheckBox) row(activity, 0).findViewById(R.id.ui_browse_list_checkT1)).performClick();
		assertFalse(dev.bIsTDDraw[0]);
		assertEquals(-1, drawFlag("CheWeiTDIsDraw", "t1"));
		assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.ui_browse_list_checkT1)).isChecked());
		((CheckBox) row(activity, 0).findViewById(R.id.ui_browse_list_checkT1)).performClick();
		assertTrue(dev.bIsTDDraw[0]);
		assertEquals(0, drawFlag("CheWeiTDIsDraw", "t1"));

		// A plain tap on a channel's text marks that channel bold, index 1 for T2.
		row(activity, 0).findViewById(R.id.ui_browse_list_t2).performClick();
		assertTrue(dev.bTDBig[1]);
	}

	@Test
	public void differenceRowBoxIsKeptInCheWei() throws Exception {
		// T1 on the surface and T2 inside give the 表里温差 row.
		ContentValues values = new ContentValues();
		values.put("t1", 1);
		values.put("t2", 2);
		app.m_SQLiteDatabase.update("CheWeiInfo", values, null, null);
		app.init();
		UI_Browse activity = open();
		MyView view = loaded(activity);
		assertEquals("表里温差", view.getTpDatas().get(1).strDevNo);

		((CheckBox) row(activity, 1).findViewById(R.id.ui_browse_list_checkT1)).performClick();

		// For the difference row the flag goes to CheWei.bIsDrawBL instead of CheWeiTDIsDraw.
		assertFalse(view.getTpDatas().get(1).bIsTDDraw[0]);
		assertEquals(-1, drawFlag("CheWei", "bIsDrawBL"));
	}

	@Test
	public void longPressOnChannelChangesReading() throws Exception {
		UI_Browse activity = open();
		loaded(activity);

		// A long press on T1 of row 0 edits reading 1003, the newest, and the row then shows the
		// new value.
		row(activity, 0).findViewById(R.id.ui_browse_list_t1).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dia_update_td_values)).setText("30");
		dialog.findViewById(R.id.dialog_temperature_warn_set_btnOk).performClick();
		idle();

		assertEquals(30f, tpdata("t1", "1003"), 0);
		assertEquals("( --- )34T1: 30.0", text(row(activity, 0), R.id.ui_browse_list_t1));
	}

	@Test
	public void clearedReadingIsDeletedAsMinus260() throws Exception {
		UI_Browse activity = open();
		loaded(activity);

		row(activity, 0).findViewById(R.id.ui_browse_list_t3).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dia_update_td_values)).setText("");
		// An empty entry asks for confirmation first. Confirming stores -260 in t3 of 1003 alone,
		// leaving 1002 at 24, and the row then shows dashes.
		dialog.findViewById(R.id.dialog_temperature_warn_set_btnOk).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除该点温度值吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(-260f, tpdata("t3", "1003"), 0);
		assertEquals(24f, tpdata("t3", "1002"), 0);
		assertEquals("( --- )34T3: - - -", text(row(activity, 0), R.id.ui_browse_list_t3));
	}

	@Test
	public void returnClosesUnregistersAndStopsRefresh() throws Exception {
		ActivityController<UI_Browse> controller = Robolectric.buildActivity(UI_Browse.class).setup();
		UI_Browse activity = controller.get();
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("Intent.action.HttpData")));

		MyView view = loaded(activity);
		// A touch is dispatched before the timer field is read, so the graph has handled input
		// before the screen closes.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Timer timer = ReflectionHelpers.getField(view, "timer");
		click(activity, "返回");
		assertTrue(activity.isFinishing());
		// Finishing does not run the later lifecycle steps by itself, so pause, stop and destroy
		// are driven here.
		controller.pause().stop().destroy();
		// The graph's touch timer is cancelled with the screen.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));

		// Both receivers, for data broadcasts and for Wi-Fi state, must be gone, and RefreshServer
		// must have been stopped.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("Intent.action.HttpData")));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
		assertEquals(RefreshServer.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}
}
