/*
 * Robolectric tests of the project dialog that UI_Browse opens from "工程管理". Through it projects
 * and their CheWei (测位) are chosen, added, renamed and deleted, channels are set in
 * Dialog_TDSelete or Dialog_UpldateTDSelete, and registration is opened. setUp registers one
 * device and adds the project 桥梁 with CheWei A and B. As the tests show, the demo project
 * Fixtures.DEMO with CheWei "尾号1234" stays first in the list and selected, so 桥梁 sits at index 1.
 * Helpers click buttons by their text, lay out lists before tapping or reading rows, type into
 * fields and pick spinner positions. count() checks the database afterwards, table by table.
 */
package com.example.hc_tw60.browse;

import static com.example.hc_tw60.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectDialogsTest {
	private static final String DEV = "81120011234";

	private BaseAppaction app;
	private UI_Browse browse;

	@Before
	public void setUp() {
		app = Fixtures.clear();
		Fixtures.register(DEV);
		// 桥梁 goes in after Fixtures.register, so it is listed second, after the demo project.
		project("桥梁", "A", "B");
		browse = Robolectric.buildActivity(UI_Browse.class).setup().get();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.settle();
	}

	@Test
	public void chooseProjectAndCheWei() {
		Dialog list = projects();
		// Tapping index 1 in each list selects 桥梁 and then its second CheWei, B.
		tapRow(list, R.id.dialog_proList, 1);
		tapRow(list, R.id.dialog_cwList, 1);
		click(list, "确定");

		assertEquals("桥梁", app.m_SelectPro.strProName);
		assertEquals("B", app.m_SelectCheWei.strCheWeiName);
		// "CheWeiNo" stores the list index of the chosen CheWei, 1 for B, in the "Project"
		// preferences.
		assertEquals(1, browse.getSharedPreferences("Project", 0).getInt("CheWeiNo", -1));
		assertEquals("桥梁", ((TextView) browse.findViewById(R.id.btn_select_Pro)).getText().toString());
		assertEquals("B", ((TextView) browse.findViewById(R.id.ui_browse_strDevNo)).getText().toString());
	}

	@Test
	public void addProjectWithCheWei() {
		Dialog list = projects();
		click(list, "添加工程");
		Dialog add = ShadowDialog.getLatestDialog();
		type(add, R.id.editText1, "隧道");
		click(add, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "C1");
		// The first row of the ui_selete_folder list is checked, as a person would before
		// confirming the new CheWei.
		row(td, R.id.ui_selete_folder, 0).findViewById(R.id.project_checkboxID).performClick();
		// Channel 0 gets location 1, whose name, going by the stored strT1Name below and the
		// duplicate toast in another test, is 表面.
		pick(td, 0, 1);
		type(row(td, R.id.ui_selete_file, 1), R.id.editText1, "探头");
		click(td, "确定");
		// The new CheWei already shows in the add dialog's list, formatted without a space after
		// the number, before the project itself is saved.
		assertEquals("1.C1", rowText(add, R.id.dialog_cwList, 0));
		click(add, "确定");

		Cursor c = app.m_SQLiteDatabase.rawQuery("select strT1Name, strT2Name from CheWeiInfo where strProjectName = ?",
				new String[] { "隧道" });
		assertTrue(c.moveToFirst());
		assertEquals("表面", c.getString(0));
		assertEquals("探头", c.getString(1));
		c.close();

		// Confirming writes one row for 隧道 to each of the four tables that hold project data.
		assertEquals(1, count("Project", "隧道"));
		assertEquals(1, count("CheWei", "隧道"));
		assertEquals(1, count("CheWeiInfo", "隧道"));
		assertEquals(1, count("CheWeiTDIsDraw", "隧道"));
		// 隧道 comes third, after the demo project and 桥梁.
		assertEquals("3. 隧道", rowText(list, R.id.dialog_proList, 2));
		assertEquals("    测位数:1个", ((TextView) row(list, R.id.dialog_proList, 2)
				.findViewById(R.id.tv_projectCWNo)).getText().toString());
	}

	@Test
	public void addProjectRefusesEmptyAndDuplicateName() {
		Dialog list = projects();
		click(list, "添加工程");
		Dialog add = ShadowDialog.getLatestDialog();
		// A name of only spaces counts as empty, and "桥梁 " with a trailing space is refused as a
		// duplicate, so names are compared without surrounding spaces.
		type(add, R.id.editText1, "  ");
		click(add, "确定");
		assertEquals("工程名称不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.editText1, "桥梁 ");
		click(add, "确定");
		assertEquals("工程名称不能重复", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt wrote a second 桥梁 row.
		assertEquals(1, count("Project", "桥梁"));
	}

	@Test
	public void editProjectRenamesAndAddsCheWei() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "修改工程");
		Dialog edit = ShadowDialog.getLatestDialog();
		type(edit, R.id.editText1, "大桥");
		click(edit, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "C");
		row(td, R.id.ui_selete_folder, 0).findViewById(R.id.project_checkboxID).performClick();
		click(td, "确定");
		assertEquals("3.C", rowText(edit, R.id.dialog_cwList, 2));
		click(edit, "确定");

		// The rename moves every row: none remains under 桥梁, and A, B and the new C are all under
		// 大桥.
		assertEquals(0, count("Project", "桥梁"));
		assertEquals(3, count("CheWei", "大桥"));
		assertEquals(3, count("CheWeiInfo", "大桥"));
		assertEquals("2. 大桥", rowText(list, R.id.dialog_proList, 1));
		// The main dialog's CheWei list puts two spaces after the number, unlike the edit dialog's
		// list above.
		assertEquals("3.  C", rowText(list, R.id.dialog_cwList, 2));
	}

	@Test
	public void editProjectEditsSelectedCheWei() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "修改工程");
		Dialog edit = ShadowDialog.getLatestDialog();
		tapRow(edit, R.id.dialog_cwList, 1);
		click(edit, "修改测位");
		Dialog td = ShadowDialog.getLatestDialog();
		// Editing a CheWei from inside the edit dialog opens Dialog_UpldateTDSelete, filled with
		// the chosen CheWei's name.
		assertTrue(td instanceof Dialog_UpldateTDSelete);
		assertEquals("B", ((EditText) td.findViewById(R.id.editText1)).getText().toString());
		type(td, R.id.editText1, "B2");
		click(td, "确定");
		assertEquals(1, count("CheWei", "桥梁", "B2"));
		assertEquals(0, count("CheWei", "桥梁", "B"));
	}

	@Test
	public void deleteSelectedProject() {
		Dialog list = projects();
		// 桥梁 is chosen and confirmed first, so that 删除工程 in the reopened dialog acts on it.
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "确定");
		list = projects();
		click(list, "删除工程");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要删除该工程吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		for (String table : new String[] { "Project", "CheWei", "CheWeiInfo", "CheWeiTDIsDraw" }) {
			assertEquals(table, 0, count(table, "桥梁"));
		}
		// After the delete the selection falls back to the demo project, which is then the only
		// one in the list.
		assertEquals(Fixtures.DEMO, app.m_SelectPro.strProName);
		shadowOf((ListView) list.findViewById(R.id.dialog_proList)).populateItems();
		assertEquals(1, ((ListView) list.findViewById(R.id.dialog_proList)).getChildCount());
	}

	@Test
	public void addCheWeiWithChannels() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "C");
		pick(td, 0, 1);
		type(row(td, R.id.ui_selete_file, 1), R.id.editText1, "探头");
		click(td, "确定");

		Cursor c = app.m_SQLiteDatabase.rawQuery(
				"select t1, t2, t3, strT1Name, strT2Name from CheWeiInfo where strProjectName = ? and strCheWeiName = ? and strdevno = ?",
				new String[] { "桥梁", "C", DEV });
		assertTrue(c.moveToFirst());
		// The picked channel stores location 1, the channel given only a name stores 0, and an
		// untouched channel keeps -1.
		assertEquals(1, c.getInt(0));
		assertEquals(0, c.getInt(1));
		assertEquals(-1, c.getInt(2));
		assertEquals("表面", c.getString(3));
		assertEquals("探头", c.getString(4));
		c.close();
		assertEquals(1, count("CheWei", "桥梁", "C"));
		assertEquals(1, count("CheWeiTDIsDraw", "桥梁", "C"));
		assertEquals("3.  C", rowText(list, R.id.dialog_cwList, 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addCheWeiOpensWideEnoughToRead() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		EditText name = td.findViewById(R.id.editText1);
		// The name field must be wider than a four-character name, and both buttons must fit their
		// labels on one line.
		assertTrue(name.getWidth() > name.getPaint().measureText("入口测位"));
		assertEquals(1, ((Button) td.findViewById(R.id.dialog_temperature_set_btnOk)).getLineCount());
		assertEquals(1, ((Button) td.findViewById(R.id.dialog_btnReturn)).getLineCount());
	}

	@Test
	public void addCheWeiRefusesEmptyDuplicateAndTakenLocation() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		// Each check is hit in turn: an empty name, then A, which 桥梁 already has, then location 1
		// on channel 2 while channel 0 already holds it.
		click(td, "确定");
		assertEquals("测位名称不能为空", ShadowToast.getTextOfLatestToast());
		type(td, R.id.editText1, "A");
		click(td, "确定");
		assertEquals("测位名称不能重复", ShadowToast.getTextOfLatestToast());
		pick(td, 0, 1);
		pick(td, 2, 1);
		assertEquals("表面已存在", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts added a CheWei; 桥梁 still has only A and B.
		assertEquals(2, count("CheWei", "桥梁"));
	}

	@Test
	public void editCheWei() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		// With no CheWei tapped, 修改测位 edits the first one, A.
		click(list, "修改测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "A1");
		// Channel 1 is moved to location 3, while t1 stays at the location 1 given by project().
		pick(td, 1, 3);
		click(td, "确定");

		Cursor c = app.m_SQLiteDatabase.rawQuery(
				"select t1, t2 from CheWeiInfo where strProjectName = ? and strCheWeiName = ?",
				new String[] { "桥梁", "A1" });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(3, c.getInt(1));
		c.close();
		assertEquals(0, count("CheWei", "桥梁", "A"));
		assertEquals("1.  A1", rowText(list, R.id.dialog_cwList, 0));
	}

	@Test
	public void deleteCheWei() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		tapRow(list, R.id.dialog_cwList, 1);
		click(list, "删除测位");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		for (String table : new String[] { "CheWei", "CheWeiInfo", "CheWeiTDIsDraw" }) {
			assertEquals(table, 0, count(table, "桥梁", "B"));
			// Only B's rows go; A keeps its row in each of the three tables.
			assertEquals(table, 1, count(table, "桥梁", "A"));
		}
		shadowOf((ListView) list.findViewById(R.id.dialog_cwList)).populateItems();
		assertEquals(1, ((ListView) list.findViewById(R.id.dialog_cwList)).getChildCount());
	}

	@Test
	public void registerOpensRegistration() {
		Dialog list = projects();
		// With nothing tapped, the CheWei list shows the demo project's "尾号1234" at the top.
		assertEquals("1.  尾号1234", rowText(list, R.id.dialog_cwList, 0));
		click(list, "注册仪器");
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.example.hc_tw60.paraset.Dialog_DevRegister);
	}

	@Test
	public void chosenCheWeiStaysAfterAddingCheWei() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		tapRow(list, R.id.dialog_cwList, 1);
		click(list, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "C");
		click(td, "确定");
		click(list, "确定");
		// Adding C to 桥梁 while B was chosen does not change the chosen CheWei.
		assertEquals("B", app.m_SelectCheWei.strCheWeiName);
	}

	@Test
	public void recheckedChannelShowsWhatIsSaved() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		pick(td, 0, 1);
		// The row as the list holds it right after the taps, before anything else lays it out.
		row(td, R.id.ui_selete_file, 0).findViewById(R.id.project_checkboxID).performClick();
		row(td, R.id.ui_selete_file, 0).findViewById(R.id.project_checkboxID).performClick();
		View channel = row(td, R.id.ui_selete_file, 0);
		assertEquals(0, ((Spinner) channel.findViewById(R.id.spinner1)).getSelectedItemPosition());
		// After being unchecked and checked again, the channel shows spinner position 0 and " ---
		// " instead of the location picked above.
		assertEquals(" --- ", ((EditText) channel.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void editCheWeiRefusedDuplicateKeepsName() {
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		tapRow(list, R.id.dialog_cwList, 1);
		click(list, "修改测位");
		Dialog td = ShadowDialog.getLatestDialog();
		type(td, R.id.editText1, "A");
		click(td, "确定");
		// Renaming B to A, which 桥梁 already has, is refused with this toast.
		assertEquals("测位名称不能为相同", ShadowToast.getTextOfLatestToast());
		click(td, "返回");
		click(list, "确定");
		// After the refusal and 返回, confirming the main dialog still selects B under its old name.
		assertEquals("B", app.m_SelectCheWei.strCheWeiName);
	}

	@Test
	public void addCheWeiOpensWithoutRegisteredDevice() {
		unregister();
		Dialog list = projects();
		click(list, "添加工程");
		click(ShadowDialog.getLatestDialog(), "添加测位");
		Dialog td = ShadowDialog.getLatestDialog();
		assertTrue(td instanceof Dialog_TDSelete && td.isShowing());
	}

	@Test
	public void editCheWeiOpensWithoutRegisteredDevice() {
		unregister();
		Dialog list = projects();
		tapRow(list, R.id.dialog_proList, 1);
		click(list, "修改工程");
		Dialog edit = ShadowDialog.getLatestDialog();
		tapRow(edit, R.id.dialog_cwList, 0);
		click(edit, "修改测位");
		Dialog td = ShadowDialog.getLatestDialog();
		assertTrue(td instanceof Dialog_UpldateTDSelete && td.isShowing());
	}

	/** The device is no longer in the user list; its 测位 stay. */
	private void unregister() {
		// Every UserID row is removed and init() reloads the app state, while the CheWeiInfo rows
		// that name the device stay.
		app.m_SQLiteDatabase.delete("UserID", null, null);
		app.init();
	}

	private void project(String name, String... cheWeis) {
		ContentValues values = new ContentValues();
		values.put("strProjectName", name);
		// beginTime 0 and endTime -1 are used for each project this helper writes.
		values.put("beginTime", 0L);
		values.put("endTime", -1L);
		app.m_SQLiteDatabase.insert("Project", null, values);
		for (String cw : cheWeis) {
			values.clear();
			values.put("strProjectName", name);
			values.put("strCheWeiName", cw);
			app.m_SQLiteDatabase.insert("CheWei", null, values);
			values.put("strdevno", DEV);
			for (int i = 1; i <= 8; i++) {
				// Each CheWei maps t1 to location 1 and leaves t2..t8 at -1.
				values.put("t" + i, i == 1 ? 1 : -1);
			}
			app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
		}
		// init() reloads the app's in-memory project data so the activity sees the new rows.
		app.init();
	}

	private int count(String table, String... names) {
		// One name filters by project, two by project and CheWei; the names go in as selection
		// arguments in that order.
		String where = names.length == 1 ? "strProjectName = ?" : "strProjectName = ? and strCheWeiName = ?";
		Cursor c = app.m_SQLiteDatabase.query(table, null, where, names, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Picks a location in the spinner of channel row, as a person picks it. */
	private static void pick(Dialog td, int channel, int location) {
		((Spinner) row(td, R.id.ui_selete_file, channel).findViewById(R.id.spinner1)).setSelection(location);
		// Idling lets the spinner's selection listener run, as it would after a person's choice.
		idle();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
		// Unlike the dialog overload, this one idles, because a channel row's text is taken in
		// through queued work.
		idle();
	}

	private static View row(Dialog dialog, int listId, int position) {
		ListView list = dialog.findViewById(listId);
		// Positions are child positions after layout, which match adapter positions while the list
		// holds all its rows.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String rowText(Dialog dialog, int listId, int position) {
		return ((TextView) row(dialog, listId, position).findViewById(R.id.tv_projectName)).getText().toString();
	}

	private Dialog projects() {
		Fixtures.click(browse.getWindow().getDecorView(), "工程管理");
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, String text) {
		Fixtures.click(dialog.getWindow().getDecorView(), text);
		idle();
	}

	private static void tapRow(Dialog dialog, int listId, int position) {
		ListView list = dialog.findViewById(listId);
		shadowOf(list).populateItems();
		// The position also serves as the row id passed to the item click listener.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

}
