/*
 * Drives MainActivity under Robolectric, with each test starting from emptied tables and ending
 * only once the app's worker threads have stopped, so nothing one test posts reaches the next.
 * Tests find buttons by their shown text and check toasts, dialogs, started activities and the
 * data BaseAppaction loads.
 */
package com.example.hc_tw60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.hc_tw60.browse.UI_Browse;
import com.example.hc_tw60.paraset.UI_Paraset;
import com.example.hc_tw60.utils.TPDevData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Fixtures.clear();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views can be found and clicked at once.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsVersion() {
		MainActivity activity = start();
		TextView version = activity.findViewById(R.id.soft_version);
		assertEquals("版本:V1.0", version.getText().toString());
	}

	@Test
	public void browseNeedsRegisteredDevice() {
		MainActivity activity = start();
		Fixtures.click(activity.getWindow().getDecorView(), "浏览");
		// With the UserID table empty, the tap gives only this toast and starts no activity.
		assertEquals("还未注册仪器！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// register reloads the app state through init, so the same tap on the same screen now
		// passes the check and opens UI_Browse.
		Fixtures.register("81120011234");
		Fixtures.click(activity.getWindow().getDecorView(), "浏览");
		assertEquals(UI_Browse.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paraSetOpensSettings() {
		MainActivity activity = start();
		Fixtures.click(activity.getWindow().getDecorView(), "参数设置");
		assertEquals(UI_Paraset.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAndBackAskBeforeFinishing() {
		MainActivity activity = start();
		Fixtures.click(activity.getWindow().getDecorView(), "退出");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否退出无线测位软件？",
				shadowOf(dialog).getMessage().toString());
		// Dismissing this dialog first means the latest dialog read below is the one the back key
		// opened.
		dialog.dismiss();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedFileAccessGoesNoFurther() {
		Context context = Fixtures.app();
		// Setting the manage-storage op to MODE_ERRORED makes the permission check fail. The pause
		// and resume that follow run the check again, and the version label then stays bare.
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
				context.getPackageName(), AppOpsManager.MODE_ERRORED);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().resume();
		assertEquals("权限未申请!", ShadowToast.getTextOfLatestToast());
		assertEquals("版本:", ((TextView) controller.get().findViewById(R.id.soft_version)).getText().toString());
	}

	@Test
	public void startsBelowAndroid6WithoutAsking() {
		int sdk = Build.VERSION.SDK_INT;
		// API level 22 is below Android 6, so the screen starts without a permission step. The
		// finally block restores SDK_INT because it is a static field that later tests in the run
		// read.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			MainActivity activity = start();
			assertEquals("版本:V1.0", ((TextView) activity.findViewById(R.id.soft_version)).getText().toString());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void differenceSeriesAreBuiltAfreshOnEachLoad() throws Exception {
		Fixtures.register("81120011234");
		BaseAppaction app = Fixtures.app();
		TPDevData dev = app.m_SelectCheWei.m_ListDevData.get(0);
		// The channel locations are set before loading. Two loads in a row must still leave 3
		// entries, which shows a load does not add to what the previous one built.
		dev.nTDLocation[0] = 1;
		dev.nTDLocation[1] = 2;
		dev.nTDLocation[2] = 6;
		Fixtures.reading("81120011234", "1", Fixtures.time("2024-05-01 10:00"), 20, 3.6f);
		app.getAllData();
		app.getAllData();
		assertEquals(3, app.m_SelectCheWei.m_ListDevData.size());
	}
}
