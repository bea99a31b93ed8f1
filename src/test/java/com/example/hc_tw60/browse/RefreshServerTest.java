/*
 * Robolectric tests of RefreshServer, the service that polls a data server for hc_tw60 records,
 * stores them in tpdata and sends broadcasts such as HttpData and the warning actions, and of how
 * UI_Browse starts it and shows the warning dialogs. serve() writes the server's table as an SQL
 * script, restarts a StandInServer on it and points IPAndPorts.Port at it. row() encodes one
 * record relative to the fixed time now. start() runs the service with a pause length, await()
 * polls the sent broadcasts, and threads() finds the service's polling threads. Because those
 * threads keep running after destroy(), tearDown interrupts sleeping ones and joins them before
 * Fixtures.settle and closing the server.
 */
package com.example.hc_tw60.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.Fixtures;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.IPAndPorts;
import com.example.hc_tw60.utils.WarnTPData;
import com.example.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshServerTest {
	private static final String DEV = "81120011234";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fixed once per test, so the record times from row() and the alarm times the tests expect are
	 * computed from the same instant.
	 */
	private final long now = System.currentTimeMillis();
	private BaseAppaction app;
	private StandInServer server;
	private ServiceController<RefreshServer> service;

	@Before
	public void setUp() {
		app = Fixtures.clear();
		Fixtures.register(DEV);
		// RegisterService's upload pass, which holds refreshing back, is over.
		app.m_bIsUpload = false;
		// The phone's notification sound, which the alarms play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(6000, 0));
	}

	@After
	public void tearDown() throws Exception {
		// Only tests that called start() have a service to destroy.
		if (service != null) {
			service.destroy();
			// Sleeping threads are woken so they see the cleared flags and end now.
			for (Thread thread : threads()) {
				// At most 100 joins of 100 ms, about ten seconds per thread; a thread in a timed
				// sleep is interrupted so it wakes and sees the service is gone.
				for (int i = 0; i < 100 && thread.isAlive(); i++) {
					if (thread.getState() == Thread.State.TIMED_WAITING) {
						thread.interrupt();
					}
					thread.join(100);
				}
			}
		}
		Fixtures.settle();
		// The server closes last, after the threads that might still query it are gone.
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void passesStoreNewReadingsOnceAtTheGivenInterval() throws Exception {
		// Records taken 90, 60 and 30 minutes ago; for 1001, 205 is 20.5 in T1, 215 is 21.5 in
		// T2..T8 and 36 is 3.6 V, as the query below expects.
		String[] rows = { row(1001, 90, 205, 215, 36), row(1002, 60, 201, 211, 36), row(1003, 30, 202, 212, 36) };
		serve(rows);
		start(1);
		assertEquals(DEV, await("Intent.action.HttpData").getStringExtra("strDevNO"));
		// "3/3" means three rows with three distinct nldx, so nothing was stored twice.
		assertEquals("3/3", rows());
		assertEquals("20.5/21.5/3.6", text("select t1, t8, round(dy, 1) from tpdata where nldx = ?", "1001"));

		// The old broadcasts are cleared only once the thread sleeps, so the next await sees only
		// what the second pass sends.
		awaitPause();
		shadowOf(app).clearBroadcastIntents();
		// The three stored records come back together with 1004, and "4/4" then shows that none of
		// them was stored a second time.
		String[] more = { rows[0], rows[1], rows[2], row(1004, 0, 203, 213, 36) };
		serve(more);
		// The next pass comes 5 s (the device gap) + AutoRefreshTIME after the first.
		await("Intent.action.HttpData");
		assertEquals("4/4", rows());
	}

	@Test
	public void brokenRecordIsGivenUpAndTheNextDeviceIsPolled() throws Exception {
		String dev2 = "81120015678";
		Fixtures.register(dev2);
		// 15 bytes: the decoder reads T7, T8 and the battery past its end.
		String broken = row(1001, 10, 200, 200, 36).replaceFirst("X'(\\w{30})\\w*'", "X'$1'");
		serve(broken, row(1002, 10, 200, 200, 36).replace(DEV, dev2));
		start(30);
		// The broadcast for the second device shows that polling went on past the broken record.
		assertEquals(dev2, await("Intent.action.HttpData").getStringExtra("strDevNO"));
		assertEquals("0", text("select count(*) from tpdata where strdevno = ?", DEV));
	}

	@Test
	public void temperatureBeyondTheLimitIsStoredAndOpensTheDialog() throws Exception {
		limitAt30VoiceOn();
		Robolectric.buildActivity(UI_Browse.class).setup();
		// A normal reading follows the alarm in the same pass, before the screen takes the broadcast.
		serve(row(1001, 40, 355, 200, 36), row(1002, 10, 250, 200, 36));
		start(30);
		await("Intent.action.HttpData");
		// The alarm is stored with the record's temperature and mode 0.
		assertEquals("T1/35.5/0", text("select strtname, temp, mode from WarnTPData where strdevno = ?", DEV));
		// Running the main looper delivers the TCWarning broadcast to the activity, which opens
		// Dialog_TempWarn.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Dialog_TempWarn);
		assertEquals("T1=35.5℃", ((TextView) dialog.findViewById(R.id.dialog_tempwarn_TnameAndTemp)).getText().toString());
	}

	@Test
	public void temperatureWithinASnoozeIsStoredQuietly() throws Exception {
		// Milliseconds are dropped because row() writes whole seconds, so the new record is stored
		// at exactly this time.
		long time = (now - 10 * 60000L) / 1000 * 1000;
		ContentValues values = new ContentValues();
		values.put("strdevno", DEV);
		values.put("strtname", "T1");
		values.put("time", time - 5 * 60000L);
		// The snooze runs from 15 to 5 minutes ago and covers the record taken 10 minutes ago.
		values.put("delayed", time + 5 * 60000L);
		values.put("mode", 1);
		app.m_SQLiteDatabase.insert("WarnTPData", null, values);
		limitAt30VoiceOn();
		serve(row(1001, 10, 355, 200, 36));
		start(30);
		await("Intent.action.HttpData");
		// The alarm is stored with mode 2 and the snooze end carried over, and no TCWarning is
		// broadcast.
		assertEquals("2/" + (time + 5 * 60000L), text("select mode, delayed from WarnTPData where time = ?", time + ""));
		assertNull(sent("Intent.action.TCWarning"));
	}

	@Test
	public void screenStartsRefreshWithWifiOrMobileInterval() {
		// The saved interval is 300 s; the test expects 30 on Wi-Fi and the saved 300 on mobile
		// data.
		app.getSharedPreferences("AutoRefresh", Context.MODE_PRIVATE).edit().putInt("AutoRefreshTIME", 300).commit();
		Robolectric.buildActivity(UI_Browse.class).setup();
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A connected Wi-Fi state change makes the screen start RefreshServer.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		Fixtures.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RefreshServer.class.getName(), started.getComponent().getClassName());
		assertEquals(30, started.getIntExtra("AutoRefreshTIME", 0));

		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking a mobile network as connected and announcing the change makes the screen restart
		// the service with the mobile interval.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Fixtures.idle();
		assertEquals(300, shadowOf(app).getNextStartedService().getIntExtra("AutoRefreshTIME", 0));
	}

	@Test
	public void lowBatteryIsAnnounced() throws Exception {
		UI_Browse screen = Robolectric.buildActivity(UI_Browse.class).setup().get();
		// A battery byte of 35 (3.5 V) triggers the low-battery broadcast, where the other tests
		// use 36.
		serve(row(1001, 10, 200, 200, 35));
		start(30);
		assertEquals(DEV, await("Intent.action.VoltageWarn").getStringExtra("StrNO"));
		Fixtures.idle();
		assertEquals("电量低", ((TextView) screen.findViewById(R.id.ui_main_devVoltage)).getText().toString());
	}

	@Test
	public void fullStorageIsAnnounced() throws Exception {
		Robolectric.buildActivity(UI_Browse.class).setup();
		// The extra storage byte 95 is appended after the battery byte and triggers the
		// full-storage broadcast and its alert.
		serve(row(1001, 10, 200, 200, 36, 95));
		start(30);
		assertEquals(DEV, await("Intent.action.RLWarn").getStringExtra("StrNO"));
		Fixtures.idle();
		assertEquals("仪器:" + DEV + "存储空间不足10%，请删除",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void coolingOverOneDegreeInFourHoursIsAnnounced() throws Exception {
		coolingOnT1();
		start(30);
		Intent warn = await("Intent.action.HNTWarn");
		// Fields are joined by ";": the demo project, the CheWei "尾号1234" and the cooling text for
		// position 1.
		assertEquals("演示工程;尾号1234;1. 大于1.0℃/4小时", warn.getStringExtra("HNTWarn"));
		// ReceiveTime is the server record's time, 10 minutes before now with the milliseconds
		// dropped.
		assertEquals((now - 10 * 60000L) / 1000 * 1000, warn.getLongExtra("ReceiveTime", 0));
	}

	@Test
	public void snoozedPositionRaisesNoCoolingAlarm() throws Exception {
		ContentValues values = new ContentValues();
		// nWarnTime one hour ahead snoozes cooling alarms for this CheWei.
		values.put("nWarnTime", now + 60 * 60000L);
		app.m_SQLiteDatabase.update("CheWei", values, "strCheWeiName = ?", new String[] { "尾号1234" });
		coolingOnT1();
		start(30);
		// HttpData marks the end of the pass, after which the absence of HNTWarn is checked.
		await("Intent.action.HttpData");
		assertNull(sent("Intent.action.HNTWarn"));
	}

	@Test
	public void temperatureDialogSnoozesOrSwitchesOff() {
		long time = now - 10 * 60000L;
		ContentValues values = new ContentValues();
		values.put("strdevno", DEV);
		values.put("strtname", "T1");
		values.put("temp", 35.5f);
		values.put("time", time);
		values.put("mode", 0);
		// The in-memory alarm matches the stored row through the id that insert returns.
		WarnTPData warn = new WarnTPData(DEV, "T1", 35.5f, time, 30, -100, 0, 0);
		warn.setId((int) app.m_SQLiteDatabase.insert("WarnTPData", null, values));
		// The app's pending alarm list is what the dialog shows when TCWarning arrives.
		app.setWarnData(Collections.singletonList(warn));
		app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).edit().putBoolean("voiceFlag", true).commit();
		Robolectric.buildActivity(UI_Browse.class).setup();

		Dialog dialog = broadcast(new Intent("Intent.action.TCWarning"));
		assertTrue(dialog instanceof Dialog_TempWarn);
		assertEquals("T1=35.5℃", ((TextView) dialog.findViewById(R.id.dialog_tempwarn_TnameAndTemp)).getText().toString());
		choose(dialog, R.id.dialog_tempwarn_warnTime, 1); // 10分钟内不报警
		// Choice 1 sets delayed to the alarm time plus 10 minutes and mode 1.
		assertEquals("1/" + (time + 10 * 60000L), text("select mode, delayed from WarnTPData where id = ?", warn.getId() + ""));
		// The service is restarted with voiceFlag false, which silences the alarm.
		assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("voiceFlag", true));

		dialog = broadcast(new Intent("Intent.action.TCWarning"));
		choose(dialog, R.id.dialog_tempwarn_warnTime, 5); // 关闭警报功能
		// Choice 5 switches the temperature alarm off in the saved preferences as well.
		assertFalse(app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).getBoolean("voiceFlag", true));
		assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("voiceFlag", true));
	}

	@Test
	public void coolingDialogSnoozesThePositionOrSwitchesOff() {
		long time = now - 10 * 60000L;
		app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).edit().putBoolean("JiangWenVoiceFlag", true).commit();
		Robolectric.buildActivity(UI_Browse.class).setup();
		Intent warn = new Intent("Intent.action.HNTWarn").putExtra("HNTWarn", "演示工程;尾号1234;1. 大于1.0℃/4小时")
				.putExtra("ReceiveTime", time);

		Dialog dialog = broadcast(warn);
		assertTrue(dialog instanceof Dialog_JiangWenWarn);
		assertEquals("尾号1234", ((TextView) dialog.findViewById(R.id.dialog_jiangwen_chewei)).getText().toString());
		choose(dialog, R.id.dialog_tempwarn_spinner, 1); // 1小时内不报警
		// Choice 1 stores the alarm time plus one hour as nWarnTime of the demo project's CheWei.
		assertEquals((time + 60 * 60000L) + "", text("select nWarnTime from CheWei where strProjectName = ? and strCheWeiName = ?",
				Fixtures.DEMO, "尾号1234"));

		choose(broadcast(warn), R.id.dialog_tempwarn_spinner, 6); // 关闭降温报警
		// Choice 6 switches the cooling alarm off in the saved preferences.
		assertFalse(app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).getBoolean("JiangWenVoiceFlag", true));
	}

	private void limitAt30VoiceOn() {
		app.getSharedPreferences("TCWarnManager", Context.MODE_PRIVATE).edit().putInt("TCWarnMax", 30).commit();
		app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).edit().putBoolean("voiceFlag", true).commit();
	}

	/** T1 at location 2, the cooling alarm on, 22.0 stored 70 min ago and 20.5 on the server 10 min ago. */
	private void coolingOnT1() throws Exception {
		ContentValues values = new ContentValues();
		// Moving T1 to location 2 and calling init() reloads the mapping that the cooling check
		// uses.
		values.put("t1", 2);
		app.m_SQLiteDatabase.update("CheWeiInfo", values, "strdevno = ?", new String[] { DEV });
		app.init();
		app.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE).edit().putBoolean("JiangWenVoiceFlag", true).commit();
		// The stored reading at 70 minutes ago and the server's 20.5 at 10 minutes ago give a
		// cooling of 1.5 degrees in one hour.
		Fixtures.reading(DEV, "1000", now - 70 * 60000L, 21f, 3.6f);
		serve(row(1001, 10, 205, 230, 36));
	}

	/** The data server holds these hc_tw60 rows from now on. */
	private void serve(String... rows) throws Exception {
		File sql = tmp.newFile();
		Files.write(sql.toPath(), ("CREATE TABLE hc_tw60(nIdx BIGINT PRIMARY KEY, strTestTime DATETIME, binStream BLOB, strDevNO VARCHAR(32));\n"
				+ "INSERT INTO hc_tw60 VALUES " + String.join(",\n", rows) + ";\n").getBytes(StandardCharsets.UTF_8));
		if (server != null) {
			server.close();
		}
		server = new StandInServer(0, sql.getPath(), tmp.newFolder().getPath());
		server.start();
		IPAndPorts.Port = server.getPort();
	}

	/** A single record: T1, T2..T8 in tenths of a degree, the battery in tenths of a volt, the storage byte if given. */
	private String row(long nIdx, int minutesAgo, int t1, int rest, int battery, int... storage) {
		// Each value becomes four hex digits of its low 16 bits: 205 gives 00CD, and -5 gives
		// FFFB.
		StringBuilder hex = new StringBuilder(String.format("%04X", t1 & 0xFFFF));
		for (int i = 2; i <= 8; i++) {
			hex.append(String.format("%04X", rest & 0xFFFF));
		}
		// The battery takes two hex digits, so 36 gives 24.
		hex.append(String.format("%02X", battery));
		for (int b : storage) {
			hex.append(String.format("%02X", b));
		}
		// Time text in local time with whole seconds, the same form as the server's DATETIME
		// column.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - minutesAgo * 60000L));
		return "(" + nIdx + ", '" + time + "', X'" + hex + "', '" + DEV + "')";
	}

	/** Runs the service as UI_Browse starts it, with this pause after a pass. */
	private void start(int seconds) {
		Intent intent = new Intent(app, RefreshServer.class).putExtra("AutoRefreshTIME", seconds);
		// create() followed by startCommand(0, 1) runs the service as the system starts it.
		service = Robolectric.buildService(RefreshServer.class, intent).create().startCommand(0, 1);
	}

	private Intent await(String action) throws InterruptedException {
		Intent intent = sent(action);
		// Up to 150 polls of 100 ms, about 15 seconds, before the test fails.
		for (int i = 0; i < 150 && intent == null; i++) {
			Thread.sleep(100);
			intent = sent(action);
		}
		if (intent == null) {
			throw new AssertionError("no broadcast " + action);
		}
		return intent;
	}

	private Intent sent(String action) {
		// A copy is read because the polling thread can keep broadcasting while this loop runs.
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** Waits until the polling thread sleeps after its pass. */
	private void awaitPause() throws InterruptedException {
		// About five seconds at most; with no polling threads at all it returns at once, and after
		// the last try it returns without failing.
		for (int i = 0; i < 100; i++) {
			boolean sleeping = true;
			for (Thread thread : threads()) {
				sleeping &= thread.getState() == Thread.State.TIMED_WAITING;
			}
			if (sleeping) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private static List<Thread> threads() {
		List<Thread> list = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The polling threads are instances of RefreshServer's nested or anonymous classes,
			// whose names start with "RefreshServer$".
			if (thread.getClass().getName().startsWith(RefreshServer.class.getName() + "$")) {
				list.add(thread);
			}
		}
		return list;
	}

	/** Rows of the device in tpdata / distinct nldx among them. */
	private String rows() {
		return text("select count(*), count(distinct nldx) from tpdata where strdevno = ?", DEV);
	}

	private String text(String sql, String... args) {
		Cursor cursor = app.m_SQLiteDatabase.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column of every row is joined with "/", so a single row of three columns
				// reads like "20.5/21.5/3.6".
				sb.append(sb.length() == 0 ? "" : "/").append(cursor.getString(i));
			}
		}
		cursor.close();
		return sb.toString();
	}

	private Dialog broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The broadcast must have opened a dialog; the helper fails here otherwise.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void choose(Dialog dialog, int spinner, int position) {
		((Spinner) dialog.findViewById(spinner)).setSelection(position);
		// Idling runs the spinner's listener before 确定 is pressed, and the dialog must close on
		// 确定.
		shadowOf(Looper.getMainLooper()).idle();
		Fixtures.click(dialog.getWindow().getDecorView(), "确定");
		assertFalse(dialog.isShowing());
	}
}
