/*
 * Robolectric tests for UI_Paraset, the settings screen. They cover its title and
 * registered-device count, the register and device-manage dialogs, the temperature display and
 * warning dialogs, the auto-refresh spinner and the about dialog. Each test starts from the state
 * Fixtures.clear gives and opens the screen with start(). It reaches a dialog by clicking its
 * button text through open(), then types into fields and taps buttons, with idle() after each tap.
 * It then checks toasts, alert messages, SharedPreferences files and table row counts, and
 * tearDown lets Fixtures.settle finish leftover work.
 */
package com.example.hc_tw60.paraset;

import static com.example.hc_tw60.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.Fixtures;
import com.example.hc_tw60.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UI_ParasetTest {
	/**
	 * DEV1 is registered in most tests. DEV2 is the second device or, in the register test, a
	 * number that was never registered.
	 */
	private static final String DEV1 = "81120011234";
	private static final String DEV2 = "81120015678";

	private BaseAppaction app;

	@Before
	public void setUp() {
		app = Fixtures.clear();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}

	private UI_Paraset start() {
		return Robolectric.buildActivity(UI_Paraset.class).setup().get();
	}


	/**
	 * Clicks the view showing this text and returns the newest dialog, so callers rely on that
	 * click opening one.
	 */
	private Dialog open(UI_Paraset activity, String text) {
		Fixtures.click(activity.getWindow().getDecorView(), text);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Counts every row of the table; the tests use it to show whether writes did or did not
	 * happen.
	 */
	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(app.m_SQLiteDatabase, table);
	}

	private String countText(UI_Paraset activity) {
		return ((Button) activity.findViewById(R.id.ui_paraset_btnDevManage)).getText().toString();
	}

	@Test
	public void screenShowsPhoneIdAndRegisteredCount() {
		Fixtures.register(DEV1);
		UI_Paraset activity = start();
		String id = app.m_RegisterTime;
		// The phone id is 17 characters: the 811 prefix before the time stored under RegisterTime.
		// A second initRegisterTime call keeps the same id.
		assertEquals(17, id.length());
		assertEquals("811" + prefs("RegisterTime").getString("time", ""), id);
		assertEquals("(" + id + ")", ((TextView) activity.findViewById(R.id.btn_title01)).getText().toString());
		app.initRegisterTime();
		assertEquals(id, app.m_RegisterTime);
		assertTrue(countText(activity), countText(activity).endsWith("1台)"));

		Fixtures.register(DEV2);
		// Message 1 makes the screen recount after DEV2 is registered outside it, taking the count
		// from 1 to 2.
		activity.m_Handler.sendEmptyMessage(1);
		idle();
		assertTrue(countText(activity), countText(activity).endsWith("2台)"));
	}

	@Test
	public void registerRefusesEachFaultyEntryAndWritesNothing() {
		Fixtures.register(DEV1);
		long cheWei = rows("CheWei");
		UI_Paraset activity = start();
		activity.findViewById(R.id.ui_paraset_btnDevManage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each case holds a device number, a code and the expected alert: empty number, empty
		// code, an already registered number, and a new number with a wrong code.
		String[][] cases = {
				{ "", "1", "仪器编号不能为空 ！" },
				{ DEV2, "", "注册码不能为空 ！" },
				{ DEV1, "1", "仪器编号已经存在!" },
				{ DEV2, "1", "仪器编号或者注册码输入错误!" } };
		for (String[] c : cases) {
			// Clearing the last alert keeps the previous case's message from passing this one.
			ShadowAlertDialog.reset();
			type(dialog, R.id.dialog_devRegister_id, c[0]);
			type(dialog, R.id.dialog_devRegister_password, c[1]);
			tap(dialog, R.id.dialog_devRegister_register);
			// The alert may arrive after the tap returns, so this waits up to 100 rounds of 100
			// ms, about ten seconds, before reading it.
			for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				sleep();
				idle();
			}
			assertEquals(c[2], alertMessage());
		}
		// After all four refusals only DEV1's rows remain and the count still reads 1.
		assertEquals(1, rows("UserID"));
		assertEquals(cheWei, rows("CheWei"));
		assertEquals(1, rows("CheWeiInfo"));
		assertTrue(countText(activity).endsWith("1台)"));
	}

	@Test
	public void devManageDeletesSelectedDevice() {
		Fixtures.register(DEV1);
		Fixtures.register(DEV2);
		// Each device gets one reading, so the delete can be shown to remove only DEV1's data.
		Fixtures.reading(DEV1, "1", 1000L, 20f, 3.6f);
		Fixtures.reading(DEV2, "2", 1000L, 20f, 3.6f);
		UI_Paraset activity = start();
		activity.findViewById(R.id.ui_paraset_btnDevManage).performClick();
		tap(ShadowDialog.getLatestDialog(), R.id.dialog_devRegister_Manage);
		Dialog manage = ShadowDialog.getLatestDialog();
		assertTrue(manage instanceof Dialog_DevManage);
		ListView list = manage.findViewById(R.id.dialog_devmanage_listView);
		assertEquals(2, list.getAdapter().getCount());

		// Pressing delete with nothing selected only shows a toast.
		tap(manage, R.id.dialog_devmanage_delete);
		assertEquals("请选择要删除的仪器编号", ShadowToast.getTextOfLatestToast());

		// Row 0 is DEV1. Confirming removes its user entry, readings and CheWeiInfo rows, while
		// DEV2 and its one reading stay.
		list.performItemClick(null, 0, 0);
		tap(manage, R.id.dialog_devmanage_delete);
		assertEquals("确定要删除编号为" + DEV1 + "的设备吗？", alertMessage());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, app.getUserIDs().size());
		assertEquals(DEV2, app.getUserIDs().get(0).getStrDevNo());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, DatabaseUtils.queryNumEntries(app.m_SQLiteDatabase, "TPData", "strdevno = ?", new String[] { DEV1 }));
		assertEquals(1, rows("TPData"));
		assertEquals(0, DatabaseUtils.queryNumEntries(app.m_SQLiteDatabase, "CheWeiInfo", "strdevno = ?", new String[] { DEV1 }));
		assertTrue(countText(activity), countText(activity).endsWith("1台)"));
	}

	@Test
	public void temperatureSetSavesUserRange() {
		Dialog dialog = open(start(), "温度显示设置");
		((ToggleButton) dialog.findViewById(R.id.dialog_temperatureset_voiceBtn)).setChecked(false);
		type(dialog, R.id.dialog_temperature_set_temMax, "80");
		type(dialog, R.id.dialog_temperature_set_temMin, "20");
		type(dialog, R.id.dialog_temperature_warnset_temMax, "90");
		type(dialog, R.id.dialog_temperature_warnset_temMin, "-10");
		type(dialog, R.id.dialog_temperature_set_temGraphInterval, "60");
		tap(dialog, R.id.dialog_temperature_set_btnOk);

		SharedPreferences sp = prefs("TCManager");
		assertTrue(sp.getBoolean("Flag", false));
		assertEquals("80", sp.getString("TCMax", ""));
		assertEquals("20", sp.getString("TCMin", ""));
		assertEquals(60, sp.getInt("temGraphInterval", 0));
		assertEquals(90, sp.getInt("WarnTCMax", 0));
		assertEquals(-10, sp.getInt("WarnTCMin", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void temperatureSetWithAutoRangeSavesFixedRange() {
		prefs("TCManager").edit().putBoolean("Flag", true).putString("TCMax", "80").putString("TCMin", "20").commit();
		Dialog dialog = open(start(), "温度显示设置");
		assertEquals("80", ((EditText) dialog.findViewById(R.id.dialog_temperature_set_temMax)).getText().toString());
		((ToggleButton) dialog.findViewById(R.id.dialog_temperatureset_voiceBtn)).setChecked(true);
		tap(dialog, R.id.dialog_temperature_set_btnOk);

		SharedPreferences sp = prefs("TCManager");
		assertFalse(sp.getBoolean("Flag", true));
		assertEquals("100", sp.getString("TCMax", ""));
		assertEquals("-20", sp.getString("TCMin", ""));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void temperatureSetRefusesBadEntries() {
		// Only Flag is stored beforehand, so the final checks can show that no refused entry wrote
		// TCMax or WarnTCMax.
		prefs("TCManager").edit().putBoolean("Flag", true).commit();
		Dialog dialog = open(start(), "温度显示设置");
		// The cases are an empty warning maximum, a warning maximum below its minimum, a display
		// range only 10 apart (30 to 40), and a minimum that is not a number. Each one shows a
		// toast and leaves the dialog open.
		String[][] cases = {
				{ "40", "20", "", "-10", "异常温度上限不能为空" },
				{ "40", "20", "-20", "-10", "异常上限不能小于下限" },
				{ "40", "30", "90", "-10", "温度上限必须大于下限10度" },
				{ "40", "2x", "90", "-10", "请输入正确的数字格式" } };
		for (String[] c : cases) {
			type(dialog, R.id.dialog_temperature_set_temMax, c[0]);
			type(dialog, R.id.dialog_temperature_set_temMin, c[1]);
			type(dialog, R.id.dialog_temperature_warnset_temMax, c[2]);
			type(dialog, R.id.dialog_temperature_warnset_temMin, c[3]);
			tap(dialog, R.id.dialog_temperature_set_btnOk);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		assertFalse(prefs("TCManager").contains("TCMax"));
		assertFalse(prefs("TCManager").contains("WarnTCMax"));
	}

	@Test
	public void temperatureSetLinkOpensWarningSettings() {
		Dialog dialog = open(start(), "温度显示设置");
		// The warning-settings link closes this dialog and opens Dialog_TemperatureWarnSet in its
		// place.
		tap(dialog, R.id.dialog_temperature_set_btnBaoJingSheZhi);
		assertFalse(dialog.isShowing());
		Dialog warn = ShadowDialog.getLatestDialog();
		assertTrue(warn instanceof Dialog_TemperatureWarnSet);
		assertTrue(warn.isShowing());
	}

	@Test
	public void warnSetSavesLimitsAndSwitches() {
		Dialog dialog = open(start(), "报警设置");
		((ToggleButton) dialog.findViewById(R.id.ui_paraset_voiceBtn)).setChecked(true);
		((ToggleButton) dialog.findViewById(R.id.ui_paraset_voiceBtn_jiangwen)).setChecked(true);
		// Both switches are saved as soon as they change, before OK is pressed.
		SharedPreferences voice = prefs("VoiceFlag");
		assertTrue(voice.getBoolean("voiceFlag", false));
		assertTrue(voice.getBoolean("JiangWenVoiceFlag", false));

		type(dialog, R.id.dialog_temperature_warn_set_temMax, "70");
		type(dialog, R.id.dialog_temperature_warn_set_temMin, "-5");
		// OK stores the limits as ints in TCWarnManager and closes the dialog.
		tap(dialog, R.id.dialog_temperature_warn_set_btnOk);
		assertEquals(70, prefs("TCWarnManager").getInt("TCWarnMax", 0));
		assertEquals(-5, prefs("TCWarnManager").getInt("TCWarnMin", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void warnSetRefusesBadLimits() {
		Dialog dialog = open(start(), "报警设置");
		// A maximum below the minimum, then an empty maximum, are each refused with a toast, and
		// nothing is stored.
		type(dialog, R.id.dialog_temperature_warn_set_temMax, "10");
		type(dialog, R.id.dialog_temperature_warn_set_temMin, "20");
		tap(dialog, R.id.dialog_temperature_warn_set_btnOk);
		assertEquals("上限不能小于下限", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.dialog_temperature_warn_set_temMax, "");
		tap(dialog, R.id.dialog_temperature_warn_set_btnOk);
		assertEquals("请输入正确格式", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(prefs("TCWarnManager").contains("TCWarnMax"));
	}

	@Test
	public void warnSetLinkOpensDisplaySettings() {
		Dialog dialog = open(start(), "报警设置");
		tap(dialog, R.id.dialog_temperature_set_btnXianShi);
		assertFalse(dialog.isShowing());
		Dialog show = ShadowDialog.getLatestDialog();
		assertTrue(show instanceof Dialog_TemperatureSet);
		assertTrue(show.isShowing());
	}

	@Test
	public void autoRefreshShowsAndSavesEachInterval() {
		prefs("AutoRefresh").edit().putInt("AutoRefreshTIME", 120).commit();
		UI_Paraset activity = start();
		int[] seconds = { 30, 60, 120, 300, 600 };
		// The stored 120 seconds maps to spinner position 2.
		int shown = 2;
		// Walking down from the last index means each pass picks a position other than the one
		// shown, and the next open must show the value just saved. For example, the first pass
		// shows 2, picks 4 and saves 600.
		for (int i = seconds.length - 1; i >= 0; i--) {
			Dialog dialog = open(activity, "自动刷新");
			Spinner spinner = dialog.findViewById(R.id.dialog_autorefresh_spinner);
			assertEquals(shown, spinner.getSelectedItemPosition());
			spinner.setSelection(i);
			idle();
			tap(dialog, R.id.dialog_autorefresh_btnOK);
			assertEquals(seconds[i], prefs("AutoRefresh").getInt("AutoRefreshTIME", 0));
			assertFalse(dialog.isShowing());
			shown = i;
		}
	}

	@Test
	public void aboutOpensAndClosesAndReturnClosesScreen() {
		UI_Paraset activity = start();
		Dialog about = open(activity, "关于");
		assertTrue(about instanceof Dialog_AboutAs);
		assertTrue(about.isShowing());
		tap(about, R.id.btn_ok);
		assertFalse(about.isShowing());

		// The 返回 button finishes the activity itself.
		Fixtures.click(activity.getWindow().getDecorView(), "返回");
		assertTrue(activity.isFinishing());
	}

	private static void sleep() {
		try {
			// An interrupt becomes an AssertionError, which fails the test, so callers need no
			// throws clause.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
