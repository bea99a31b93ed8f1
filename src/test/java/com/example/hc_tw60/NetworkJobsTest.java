/*
 * Runs the app's network jobs against a StandInServer on a local port: the start-up update check,
 * the check-update dialog's download and cancel, RegisterService pulling rows into TPData, and the
 * request frame format. serve writes an SQL script and an update folder into a temporary folder
 * and points IPAndPorts.Port at the new server. noServer instead points it at a closed port.
 * tearDown waits for the app's threads, then restores the port held in the port field and closes
 * any server.
 */
package com.example.hc_tw60;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hc_tw60.paraset.RegisterService;
import com.example.hc_tw60.paraset.UI_Paraset;
import com.example.hc_tw60.paraset.ui_paraset_check_update;
import com.example.hc_tw60.utils.IPAndPorts;
import com.example.hc_tw60.utils.SQLUitls;
import com.example.hc_tw60.utils.initDataSavePath;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	private static final String DEV_A = "81120011234";
	private static final String DEV_B = "81120015678";
	/**
	 * The four lines showUpDateDlg expects: version name, APK file name, changes separated by 、,
	 * and size in MB.
	 */
	private static final String VERSIONS = "1.1\nupdate_V1.1.apk\n曲线显示、数据统计\n5.2\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test object is built, before serve or noServer changes IPAndPorts.Port, so
	 * tearDown can put it back.
	 */
	private final int port = IPAndPorts.Port;
	/**
	 * These are the paths the app saves downloads to. setUp deletes both so that existence checks
	 * see only what the current test downloaded.
	 */
	private final File versions = new File(initDataSavePath.FILE_PATH, "versions.txt");
	private final File apk = new File(initDataSavePath.FILE_PATH, "update_V1.1.apk");
	/**
	 * At 40000 bytes the APK is larger than a reply frame can carry, because a frame's length
	 * stays below 32768. The download therefore spans at least two 'D' frames.
	 */
	private final byte[] apkBytes = new byte[40000];
	private StandInServer server;

	@Before
	public void setUp() {
		Fixtures.clear();
		versions.delete();
		apk.delete();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
		IPAndPorts.Port = port;
		if (server != null) {
			server.close();
		}
	}

	/** The stand-in with these hc_tw60 rows and the update files, on IPAndPorts.Port. */
	private void serve(String rows) throws Exception {
		File sql = tmp.newFile("hc_tw60.sql");
		// With no rows given, only the CREATE statement is written and the table starts empty.
		Files.write(sql.toPath(), ("CREATE TABLE hc_tw60(nIdx BIGINT PRIMARY KEY, strTestTime DATETIME, binStream BLOB, strDevNO VARCHAR(32));\n"
				+ (rows.isEmpty() ? "" : "INSERT INTO hc_tw60 VALUES " + rows + ";\n")).getBytes(StandardCharsets.UTF_8));
		File folder = tmp.newFolder("UpdateFile", "PhoneUpdate", "HCTW60");
		Files.write(new File(folder, "versions.txt").toPath(), VERSIONS.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "update_V1.1.apk").toPath(), apkBytes);
		// Port 0 lets the system choose a free port, which getPort reads back.
		server = new StandInServer(0, sql.getPath(), tmp.getRoot().getPath());
		server.start();
		IPAndPorts.Port = server.getPort();
	}

	/** A port nothing listens on. */
	private static void noServer() throws Exception {
		// The socket closes at the end of the try block, so the port it was given has nothing
		// listening on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			IPAndPorts.Port = closed.getLocalPort();
		}
	}

	/** Polls the worker threads' results onto the main looper, up to 10 s. */
	private static void await(Callable<Boolean> done) throws Exception {
		// 100 polls of 100 ms each give a limit of about 10 s. The final assert fails if the
		// condition still does not hold.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void startUpCheckFetchesVersionsWarnsAndStartsRegisterService() throws Exception {
		serve("");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> shadowOf(activity).peekNextStartedService() != null);
		// The saved versions file must match the served bytes exactly. The toast follows because
		// the server offers 1.1 while the app shows V1.0.
		assertArrayEquals(VERSIONS.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(versions.toPath()));
		assertEquals("检查到新版本，请手动下载！", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(RegisterService.class.getName(), service.getComponent().getClassName());
		// The extra's default is true, so reading false shows the start-up path really set it.
		assertFalse(service.getBooleanExtra("RegisterDev", true));
	}

	@Test
	public void startUpCheckWithoutServerStillStartsRegisterService() throws Exception {
		noServer();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> shadowOf(activity).peekNextStartedService() != null);
		// Without a server, no versions file is left behind and no toast appears, yet the service
		// start is still awaited above.
		assertFalse(versions.exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateDownloadsVersionsThenApkAndInstalls() throws Exception {
		serve("");
		// On a phone the storage folder stays the one initDataSavePath was built from.
		ShadowEnvironment.setExternalStorageDirectory(new File(initDataSavePath.ExtSD_PATH).toPath());
		final Activity activity = Robolectric.buildActivity(UI_Paraset.class).setup().get();
		Fixtures.click(activity.getWindow().getDecorView(), "检查更新");
		await(() -> ShadowDialog.getLatestDialog() instanceof ui_paraset_check_update);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前版本V1.0 , 更新内容：", text(dialog, R.id.check_update_textAPKVersions));
		// The items separated by 、 in the changes line are shown one per line, and the size line
		// gives the 5.2M total.
		assertEquals("曲线显示\n数据统计", text(dialog, R.id.check_update_textVersionInformation));
		assertEquals("0.0 / 5.2M", text(dialog, R.id.check_update_textAPKTotal));

		Fixtures.click(dialog.getWindow().getDecorView(), "立即更新");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
		// Progress reads 100 only once all 40000 bytes have been counted.
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.check_update_progressBar)).getProgress());
		assertEquals("100 %", text(dialog, R.id.check_update_textPercent));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent uses a URI whose authority is the app's package. It grants read
		// access so the receiving activity can open the APK.
		assertEquals("com.example.hc_tw60", install.getData().getAuthority());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void checkUpdateWithoutServerSaysConnectionFailed() throws Exception {
		noServer();
		Activity activity = Robolectric.buildActivity(UI_Paraset.class).setup().get();
		Fixtures.click(activity.getWindow().getDecorView(), "检查更新");
		await(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelStopsUpdateDownloadAndOffersRetry() throws Exception {
		// versions.txt is placed here beforehand, because the silent server never sends one.
		Files.write(versions.toPath(), VERSIONS.getBytes(StandardCharsets.UTF_8));
		// A server that takes the request and never answers: only 取消 ends the download.
		try (ServerSocket silent = new ServerSocket(0)) {
			IPAndPorts.Port = silent.getLocalPort();
			Activity activity = Robolectric.buildActivity(UI_Paraset.class).setup().get();
			Fixtures.click(activity.getWindow().getDecorView(), "检查更新");
			final Dialog dialog = ShadowDialog.getLatestDialog();
			Fixtures.click(dialog.getWindow().getDecorView(), "立即更新");
			// Accepting the connection and never writing to it leaves the download blocked on its
			// read. 取消 closes the client socket, which makes the download fail. downloadFile then
			// deletes the partial APK, and the button offers 重新下载.
			try (Socket request = silent.accept()) {
				Fixtures.click(dialog.getWindow().getDecorView(), "取消");
				await(() -> "重新下载".equals(text(dialog, R.id.btn_ok)));
			}
			assertFalse(dialog.isShowing());
			assertFalse(apk.exists());
		}
	}

	/**
	 * The same pattern formats the rows' DATETIME text and the times in stored(), so both can be
	 * compared as strings.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** A time within the last hours, which the first pull asks for. */
	private static String ago(int minutes) {
		// The multiplication uses a long, so large minute counts cannot overflow int.
		return FORMAT.format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	private static String row(long nIdx, String devNo, String binStream, String time) {
		// Builds one VALUES tuple, with binStream written as an SQL hex blob literal.
		return "(" + nIdx + ", '" + time + "', X'" + binStream + "', '" + devNo + "')";
	}

	/** Single record: T1..T8 as big-endian tenths (20.0 .. 27.0, T2 -10.0), battery 4.1 V. */
	private static final String SINGLE = "00C8FF9C00DC00E600F000FA0104010E29";
	/** Packed record: byte 1 battery 3.6 V, from byte 3 the BCD time second, minute, hour, day,
	 * month, (skipped), year = 2025-03-04 05:06:07, then T1..T8 (30.1 .. 30.8). */
	private static final String PACKED = "002400" + "07060504030225"
			+ "012D012E012F01300131013201330134";

	private List<Intent> broadcasts() {
		// These are all broadcasts the application has sent during the test, in order.
		return shadowOf(Fixtures.app()).getBroadcastIntents();
	}

	private void runService(Intent intent) throws Exception {
		ServiceController<RegisterService> controller = Robolectric.buildService(RegisterService.class, intent);
		controller.create().startCommand(0, 1);
		// The job counts as done only when the last broadcast so far is UpadteDataFinish. destroy
		// runs after that, so the service is not torn down mid-pull.
		await(() -> !broadcasts().isEmpty()
				&& "Intent.action.UpadteDataFinish".equals(broadcasts().get(broadcasts().size() - 1).getAction()));
		controller.destroy();
	}

	/** Rows stored in tpdata, as "devno nldx time t1 t2 t8 dy", by time. */
	private static List<String> stored() {
		List<String> rows = new ArrayList<String>();
		Cursor cs = Fixtures.app().m_SQLiteDatabase.rawQuery(
				"select strdevno, nldx, strtesttime, t1, t2, t8, dy from TPData order by strdevno, strtesttime", null);
		while (cs.moveToNext()) {
			// Times are read back as epoch milliseconds and formatted with FORMAT, which makes
			// them match the strings given to row.
			rows.add(cs.getString(0) + " " + cs.getString(1) + " " + FORMAT.format(new Date(cs.getLong(2))) + " "
					+ cs.getFloat(3) + " " + cs.getFloat(4) + " " + cs.getFloat(5) + " " + cs.getFloat(6));
		}
		cs.close();
		return rows;
	}

	private List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : broadcasts()) {
			String devNo = intent.getStringExtra("strDevNO");
			// Only HttpData broadcasts carry strDevNO. The others are listed by action alone.
			actions.add(intent.getAction() + (devNo == null ? "" : " " + devNo));
		}
		return actions;
	}

	@Test
	public void registerServicePullsEveryRegisteredDevice() throws Exception {
		Fixtures.register(DEV_A);
		Fixtures.register(DEV_B);
		String time = ago(60);
		// Row 1004 belongs to a device that is not registered, and it must not be stored.
		serve(row(1001, DEV_A, SINGLE, time) + ", " + row(1002, DEV_A, PACKED, time) + ", " + row(1003, DEV_B, SINGLE, time)
				+ ", " + row(1004, "81120019999", SINGLE, time));
		runService(new Intent().putExtra("RegisterDev", false));
		// The packed row is stored under the time inside its record, not under the row's
		// strTestTime. The single rows keep the row time.
		assertEquals(List.of(
				DEV_A + " 1002 2025-03-04 05:06:07 30.1 30.2 30.8 3.6",
				DEV_A + " 1001 " + time + " 20.0 -10.0 27.0 4.1",
				DEV_B + " 1003 " + time + " 20.0 -10.0 27.0 4.1"), stored());
		assertEquals(List.of("Intent.action.UpadteDataBegin", "Intent.action.HttpData " + DEV_A,
				"Intent.action.HttpData " + DEV_B, "Intent.action.UpadteDataFinish"), actions());
		// The upload flag is cleared again once the pull has finished.
		assertFalse(Fixtures.app().m_bIsUpload);
	}

	@Test
	public void registerServiceGivesUpOnABrokenRecordAfterThreeTries() throws Exception {
		Fixtures.register(DEV_A);
		// 15 bytes: the decoder reads T7, T8 and the battery past its end, and the batch's good row
		// goes back with it.
		serve(row(1001, DEV_A, SINGLE, ago(90)) + ", " + row(1002, DEV_A, SINGLE.substring(0, 30), ago(60)));
		runService(new Intent().putExtra("RegisterDev", false));
		assertEquals(0, stored().size());
		// The broken batch stores nothing and sends no HttpData, but the job still sends its
		// finish broadcast.
		assertEquals(List.of("Intent.action.UpadteDataBegin", "Intent.action.UpadteDataFinish"), actions());
	}

	@Test
	public void registerServiceWithDeviceNumberPullsOnlyThatDevice() throws Exception {
		Fixtures.register(DEV_A);
		Fixtures.register(DEV_B);
		// Of DEV_B's rows, the one 90 minutes old is pulled as well. DEV_A's row is skipped
		// because the intent names DEV_B only.
		serve(row(1000, DEV_B, SINGLE, ago(90)) + ", " + row(1001, DEV_B, SINGLE, ago(60)) + ", " + row(1002, DEV_A, SINGLE, ago(60)));
		runService(new Intent().putExtra("RegisterDev", true).putExtra("strDevNo", DEV_B));
		assertEquals(2, stored().size());
		assertTrue(stored().get(0).startsWith(DEV_B + " 1000 "));
		assertTrue(stored().get(1).startsWith(DEV_B + " 1001 "));
		assertEquals(List.of("Intent.action.UpadteDataBegin", "Intent.action.HttpData " + DEV_B,
				"Intent.action.UpadteDataFinish"), actions());
		assertFalse(Fixtures.app().m_bIsUpload);
	}

	@Test
	public void registerServiceKeepsTheWholeRecordOfAPackedPayload() throws Exception {
		Fixtures.register(DEV_A);
		// 48 bytes: one whole record, then 22 bytes of a record cut short.
		serve(row(1002, DEV_A, PACKED + PACKED.substring(6, 50), ago(60)));
		runService(new Intent().putExtra("RegisterDev", false));
		assertEquals(List.of(DEV_A + " 1002 2025-03-04 05:06:07 30.1 30.2 30.8 3.6"), stored());
		assertEquals(List.of("Intent.action.UpadteDataBegin", "Intent.action.HttpData " + DEV_A,
				"Intent.action.UpadteDataFinish"), actions());
	}

	@Test
	public void reconnectUploadThatFailsStillFinishes() throws Exception {
		Fixtures.register(DEV_A);
		ServiceController<RegisterService> controller = Robolectric.buildService(RegisterService.class).create();
		// Closing the service's database makes the upload fail on its first access.
		controller.get().m_SQLiteDatabase.close();
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// The first connect after the start is skipped; the second one uploads.
		Fixtures.app().sendBroadcast(connected);
		Fixtures.app().sendBroadcast(connected);
		Fixtures.settle();
		// Even after the failed upload, the finish broadcast is sent and the upload flag is
		// cleared.
		assertTrue(actions().contains("Intent.action.UpadteDataFinish"));
		assertFalse(Fixtures.app().m_bIsUpload);
		controller.destroy();
	}

	@Test
	public void requestFrameCountsEncodedBytes() {
		// Chinese text is used so that its encoded byte count differs from its character count.
		byte[] frame = SQLUitls.initSendByte("演示工程");
		// Bytes 3 and 4 of a request frame hold the total frame length, big-endian. It must equal
		// the array length, that is, count the encoded bytes.
		assertEquals(frame.length, ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF));
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i];
		}
		// The last byte is the low byte of the sum of all bytes before it.
		assertEquals((byte) sum, frame[frame.length - 1]);
	}
}
