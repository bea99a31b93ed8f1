/*
 * Robolectric tests of the statistics dialog that UI_Browse opens from its "统计" button. setUp
 * writes a project with two CheWei rows straight into the database, stores two readings through
 * Fixtures, selects the project and starts the activity. statistics() draws the screen once and
 * then taps the button. row() joins the ten text columns of one list row with "|". The tests
 * compare those strings before and after an end date is chosen through Dialog_QueryDate and the
 * system date picker.
 */
package com.example.hc_tw60.browse;

import static com.example.hc_tw60.Fixtures.idle;
import static com.example.hc_tw60.Fixtures.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.Fixtures;
import com.example.hc_tw60.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataValueTest {
	private static final String DEV = "81120011234";

	private BaseAppaction app;
	private UI_Browse browse;

	/** 桥梁, open since 2024-01-01, selected; its CheWei A has surface, top, center, bottom and
	 * environment on T1..T5, B has no readings. */
	@Before
	public void setUp() throws Exception {
		app = Fixtures.clear();
		Fixtures.register(DEV);
		ContentValues values = new ContentValues();
		values.put("strProjectName", "桥梁");
		values.put("beginTime", time("2024-01-01 00:00"));
		values.put("endTime", -1L);
		app.m_SQLiteDatabase.insert("Project", null, values);
		// Each inner array holds t1..t8 for one CheWei, with -1 for an unused channel; the second
		// row belongs to 81120015678, which gets no readings, so B's statistics row is all "---".
		int[][] locations = { { 1, 2, 3, 4, 6, -1, -1, -1 }, { 3, -1, -1, -1, -1, -1, -1, -1 } };
		String[] devices = { DEV, "81120015678" };
		for (int n = 0; n < 2; n++) {
			values.clear();
			values.put("strProjectName", "桥梁");
			values.put("strCheWeiName", n == 0 ? "A" : "B");
			app.m_SQLiteDatabase.insert("CheWei", null, values);
			// The same values object is reused: after the CheWei insert it gains strdevno and
			// t1..t8 and becomes the CheWeiInfo row.
			values.put("strdevno", devices[n]);
			for (int i = 0; i < 8; i++) {
				values.put("t" + (i + 1), locations[n][i]);
			}
			app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
		}
		// T1..T5 read t+1..t+5: bottom (T4) is the highest of top, center and bottom.
		Fixtures.reading(DEV, "1", time("2024-03-01 12:00"), 30, 4);
		Fixtures.reading(DEV, "2", time("2024-03-05 12:00"), 40, 4);
		// Set before init() so that init picks up the project inserted above as the selected one.
		app.m_nSelectProNO = 1;
		app.init();
		// setup() takes the activity through create, start and resume, so its views exist before
		// idle() runs the queued work.
		browse = Robolectric.buildActivity(UI_Browse.class).setup().get();
		idle();
		// RegisterService clears this once its sync is over; statistics wait for it.
		app.m_bIsUpload = false;
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}

	@Test
	public void oneRowPerCheWeiWithMaximaAndDifferences() {
		Dialog dialog = statistics();
		// Row A carries the later reading's time (03/05) and its values: base 40 gives T4 44 in
		// the bottom column, T1 41 in surface and T5 45 in environment; 3.0 equals 44 − 41 and 1.0
		// equals 45 − 44.
		assertEquals("03/05 12:00|A|44.0|43.0|42.0|41.0|45.0|3.0|---|1.0", row(dialog, 0));
		assertEquals("---|B|---|---|---|---|---|---|---|---", row(dialog, 1));
	}

	@Test
	public void chosenRangeReachesStatistics() {
		Dialog dialog = statistics();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Before any choice the end button shows today's date, padded with two spaces on each
		// side.
		assertEquals("  " + today + "  ", ((Button) dialog.findViewById(R.id.dialog_datevalue_btnEnd)).getText().toString());
		dialog.findViewById(R.id.dialog_datevalue_btnBegin).performClick();
		idle();
		Dialog query = ShadowDialog.getLatestDialog();
		assertTrue(query instanceof Dialog_QueryDate);
		// The begin dialog is closed with 返回, which leaves the range unchanged, before the end
		// dialog is opened.
		Fixtures.click(query.getWindow().getDecorView(), "返回");
		dialog.findViewById(R.id.dialog_datevalue_btnEnd).performClick();
		idle();
		query = ShadowDialog.getLatestDialog();
		assertTrue(query instanceof Dialog_QueryDate);

		query.findViewById(R.id.dialog_querDate_btnTime).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 2 is March and the end becomes
		// 2024-03-03.
		picker.updateDate(2024, 2, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Fixtures.click(query.getWindow().getDecorView(), "确定");
		idle();

		assertEquals("  2024-03-03  ", ((Button) dialog.findViewById(R.id.dialog_datevalue_btnEnd)).getText().toString());
		// With the range ending 03-03, only the 03/01 reading (base 30) is left, so every column
		// is 10 lower than before.
		assertEquals("03/01 12:00|A|34.0|33.0|32.0|31.0|35.0|3.0|---|1.0", row(dialog, 0));
	}

	private Dialog statistics() {
		// The phone has drawn the graph before a person taps; MyView learns its dates there.
		View screen = browse.getWindow().getDecorView();
		// The bitmap has the decor view's size, so the whole window, graph included, runs its draw
		// code off-screen.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		Fixtures.click(browse.getWindow().getDecorView(), "统计");
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String row(Dialog dialog, int position) {
		ListView list = dialog.findViewById(R.id.dialog_date_value_listview);
		// populateItems lays the adapter rows out as children; without it getChildAt would return
		// null.
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.dialog_data_value_list_no, R.id.dialog_data_value_list_cwName,
				R.id.dialog_data_value_list_bootam, R.id.dialog_data_value_list_center,
				R.id.dialog_data_value_list_top, R.id.dialog_data_value_list_Surface,
				R.id.dialog_data_value_list_Event, R.id.dialog_data_value_list_centerandtop,
				R.id.dialog_data_value_list_sufandtop, R.id.dialog_data_value_list_surandenver }) {
			// The separator goes only between fields, never before the first.
			text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}


}
