/*
 * Loads and holds the app-wide state for a temperature-logging app: a SQLite database, the user
 * list, every project with its CheWei entries, devices and channel settings, and the currently
 * selected project and CheWei. onCreate opens the database, restores the saved selection indices,
 * builds the in-memory model in init and then derives m_RegisterTime. The selection must be read
 * before init because init clamps it against the loaded lists. Screens share these public fields
 * and call getAllData to fill the selected CheWei's devices with readings over the project's time
 * span and to append two derived difference curves; initTDColor assigns chart colors across
 * selected channels.
 */
package com.example.hc_tw60;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.DBOpenHelper;
import com.example.hc_tw60.utils.DrawColor;
import com.example.hc_tw60.utils.ProjectData;
import com.example.hc_tw60.utils.TPData;
import com.example.hc_tw60.utils.TPDevData;
import com.example.hc_tw60.utils.TPMaxList;
import com.example.hc_tw60.utils.UserID;
import com.example.hc_tw60.utils.WarnTPData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BaseAppaction extends Application {
	public DBOpenHelper m_DBOpenHelper;
	public SQLiteDatabase m_SQLiteDatabase;
	public List<UserID> m_ListUserID;
	public List<ProjectData> m_ListProjectDatas;
	public CheWei m_SelectCheWei;
	public ProjectData m_SelectPro;
	/**
	 * -1 means no saved choice; init replaces -1 or an out-of-range value with 0 when the matching
	 * list is non-empty, so after init these are valid indices whenever that list has entries.
	 */
	public int m_nSelectProNO = -1, m_nSelectCheWeiNO = -1;
	public boolean m_bIsUpload = true;
	public String m_RegisterTime;

	/**
	 * Only read and written through getWarnData and setWarnData; nothing here fills it, so it
	 * stays null until a caller sets it.
	 */
	private List<WarnTPData> m_ListWarnData;
	/**
	 * Rebuilt on every getAllData call; each holds parallel lists of temperatures and times,
	 * filled from channels with location code 1, 6, or (after merging) 2 to 4.
	 */
	private TPMaxList m_BiaoMianTP, m_LiMianTP, m_EnvTP;

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception here is only logged, so a failure in one step leaves the later ones
		// undone, e.g. a throw in init leaves m_RegisterTime null.
		try {
			m_DBOpenHelper = new DBOpenHelper(this);
			m_SQLiteDatabase = m_DBOpenHelper.getWritableDatabase();
			Log.i("main", "进入APP ");
			// Must run before init, which clamps these saved indices against the loaded lists.
			initSelectPro();
			init();
			initRegisterTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initRegisterTime() {
		// An empty string marks the first run.
		SharedPreferences preferences = getSharedPreferences("RegisterTime", MODE_PRIVATE);
		String strTime = preferences.getString("time", "");
		if (strTime.equals("")) {
			// The pattern yields 15 digits; dropping the last keeps 14, down to hundredths of a
			// second. The value is stored once and reused on later starts, so it stays fixed until
			// the preferences are cleared.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyMMddHHmmssSSS");
			String strTemp = simpledateformat.format(new Date());
			strTime = strTemp.substring(0, strTemp.length() - 1);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("time", strTime);
			editor.commit();
		}
		// The prefix is added on every start, so the result is 17 characters whether the time was
		// just created or loaded.
		m_RegisterTime = "811" + strTime;
		Log.i("main", "m_RegisterTime = " + m_RegisterTime);
	}

	public void initSelectPro() {
		SharedPreferences preferences = getSharedPreferences("Project", MODE_PRIVATE);
		m_nSelectProNO = preferences.getInt("ProjectNo", -1);
		m_nSelectCheWeiNO = preferences.getInt("CheWeiNo", -1);
	}

	/**
	 * Builds m_ListUserID and m_ListProjectDatas from the database, seeding a demo project on
	 * first use, then resolves the selected project and CheWei. Each nested level runs its own
	 * query per parent row, so the cost grows with projects times CheWei entries times devices.
	 */
	public void init() {
		// 获取所有用户
		Cursor cs = m_SQLiteDatabase.rawQuery("select * from UserID", new String[] {});
		m_ListUserID = new ArrayList<UserID>();
		// Columns are read by position: 0 number, 1 name, 2 device number, so this depends on the
		// UserID table's column order.
		while (cs.moveToNext()) {
			int nNo = cs.getInt(0);
			String strName = cs.getString(1);
			String strDevNo = cs.getString(2);
			UserID pUserID = new UserID(nNo, strName, strDevNo);
			m_ListUserID.add(pUserID);
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
		// 演示工程不存在时添加演示数据
		cs = m_SQLiteDatabase.rawQuery("select * from Project where strProjectName = ?",
				new String[] { "演示工程" });
		// Seeding happens only when no project has this name, so it runs once; the demo gets one
		// CheWei per user loaded above, so an empty user table gives an empty demo project.
		if (!cs.moveToFirst()) {
			// 添加演示工程
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("strProjectName", "演示工程");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Log.i("main", "2016");
				contentvalues.put("beginTime", format.parse("2016-01-01 00:00:00").getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// -1 marks an open-ended project; getAllData replaces it with the current time.
			contentvalues.put("endTime", -1);
			m_SQLiteDatabase.insert("Project", null, contentvalues);
			// 添加演示尾号
			for (int i = 0; i < m_ListUserID.size(); i++) {
				contentvalues.clear();
				String strDevNo = m_ListUserID.get(i).getStrDevNo();
				contentvalues.put("strProjectName", "演示工程");
				// Needs device numbers of at least 11 characters, since characters 7 to 10 form
				// the suffix; a device number ABCDEFG1234 gives the name 尾号1234.
				contentvalues.put("strCheWeiName", "尾号" + strDevNo.substring(7, 11));
				m_SQLiteDatabase.insert("CheWei", null, contentvalues);

				contentvalues.clear();
				contentvalues.put("strProjectName", "演示工程");
				contentvalues.put("strCheWeiName", "尾号" + strDevNo.substring(7, 11));
				contentvalues.put("strdevno", strDevNo);
				// All eight channels start at location 0, which is not -1, so every channel of a
				// demo device loads as selected.
				contentvalues.put("t1", 0);
				contentvalues.put("t2", 0);
				contentvalues.put("t3", 0);
				contentvalues.put("t4", 0);
				contentvalues.put("t5", 0);
				contentvalues.put("t6", 0);
				contentvalues.put("t7", 0);
				contentvalues.put("t8", 0);
				m_SQLiteDatabase.insert("CheWeiInfo", null, contentvalues);
			}
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
		// 获取所有工程
		cs = m_SQLiteDatabase.rawQuery("select * from Project", new String[] {});
		m_ListProjectDatas = new ArrayList<ProjectData>();
		while (cs.moveToNext()) {
			ProjectData mData = new ProjectData();
			mData.strProName = cs.getString(cs.getColumnIndex("strProjectName"));
			mData.nBeginTime = cs.getLong(cs.getColumnIndex("beginTime"));
			mData.nEndTime = cs.getLong(cs.getColumnIndex("endTime"));
			// 获取工程里的所有尾号
			Cursor cursor = m_SQLiteDatabase
					.rawQuery("select * from CheWei where strProjectName = ?",
							new String[] { mData.strProName});
			while (cursor.moveToNext()) {
				CheWei mCheWei = new CheWei();
				mCheWei.strCheWeiName = cursor.getString(cursor.getColumnIndex("strCheWeiName"));
				// A stored -1 means off; any other value means on.
				mCheWei.bDrawBL = (cursor.getInt(cursor.getColumnIndex("bIsDrawBL")) > -1);
				mCheWei.bDrawHL = (cursor.getInt(cursor.getColumnIndex("bIsDrawHL")) > -1);
				Cursor ac = m_SQLiteDatabase
						.rawQuery(
								"select * from CheWeiInfo where strProjectName = ? and strCheWeiName = ?",
								new String[] { mData.strProName, mCheWei.strCheWeiName });
				while (ac.moveToNext()) {
					TPDevData devdata = new TPDevData();
					devdata.strDevNo = ac.getString(ac.getColumnIndex("strdevno"));
					Cursor acin = m_SQLiteDatabase
							.rawQuery(
									"select * from CheWeiTDIsDraw where strProjectName = ? and strCheWeiName = ? and strdevno = ?",
									new String[] { mData.strProName, mCheWei.strCheWeiName, devdata.strDevNo });
					// A missing draw row is created with all zeros, which the next init reads as
					// every channel drawn; on this pass bIsTDDraw keeps the values TPDevData
					// starts with.
					if (acin.moveToFirst()) {
						int nT1 = acin.getInt(acin.getColumnIndex("t1"));
						int nT2 = acin.getInt(acin.getColumnIndex("t2"));
						int nT3 = acin.getInt(acin.getColumnIndex("t3"));
						int nT4 = acin.getInt(acin.getColumnIndex("t4"));
						int nT5 = acin.getInt(acin.getColumnIndex("t5"));
						int nT6 = acin.getInt(acin.getColumnIndex("t6"));
						int nT7 = acin.getInt(acin.getColumnIndex("t7"));
						int nT8 = acin.getInt(acin.getColumnIndex("t8"));
						devdata.bIsTDDraw[0] = nT1 > -1;
						devdata.bIsTDDraw[1] = nT2 > -1;
						devdata.bIsTDDraw[2] = nT3 > -1;
						devdata.bIsTDDraw[3] = nT4 > -1;
						devdata.bIsTDDraw[4] = nT5 > -1;
						devdata.bIsTDDraw[5] = nT6 > -1;
						devdata.bIsTDDraw[6] = nT7 > -1;
						devdata.bIsTDDraw[7] = nT8 > -1;
					} else {
						ContentValues contentvalues = new ContentValues();
						contentvalues.put("strProjectName", mData.strProName);
						contentvalues.put("strCheWeiName", mCheWei.strCheWeiName);
						contentvalues.put("strdevno", devdata.strDevNo);
						contentvalues.put("t1", 0);
						contentvalues.put("t2", 0);
						contentvalues.put("t3", 0);
						contentvalues.put("t4", 0);
						contentvalues.put("t5", 0);
						contentvalues.put("t6", 0);
						contentvalues.put("t7", 0);
						contentvalues.put("t8", 0);
						m_SQLiteDatabase.insert("CheWeiTDIsDraw", null, contentvalues);
					}
					acin.close();
					try {
						// A failure on any name, such as trimming a null column, abandons the rest
						// of this block; names not reached are left as they were and then patched
						// by the loop below.
						devdata.strTDName[0] = ac.getString(ac.getColumnIndex("strT1Name")).trim();
						devdata.strTDName[1] = ac.getString(ac.getColumnIndex("strT2Name")).trim();
						devdata.strTDName[2] = ac.getString(ac.getColumnIndex("strT3Name")).trim();
						devdata.strTDName[3] = ac.getString(ac.getColumnIndex("strT4Name")).trim();
						devdata.strTDName[4] = ac.getString(ac.getColumnIndex("strT5Name")).trim();
						devdata.strTDName[5] = ac.getString(ac.getColumnIndex("strT6Name")).trim();
						devdata.strTDName[6] = ac.getString(ac.getColumnIndex("strT7Name")).trim();
						devdata.strTDName[7] = ac.getString(ac.getColumnIndex("strT8Name")).trim();
					} catch (Exception e) {

					}
					// Null or empty names become the placeholder so every channel shows some
					// label.
					for (int a = 0; a < 8; a++) {
						if (devdata.strTDName[a] == null) {
							devdata.strTDName[a] = " --- ";
						} else if (devdata.strTDName[a].equals("")) {
							devdata.strTDName[a] = " --- ";
						}
					}
					// Each tN value is both the selection flag (-1 means unselected) and the
					// location code kept in nTDLocation; getAllData sends code 1 to m_BiaoMianTP,
					// 6 to m_EnvTP and 2 to 4 into the m_LiMianTP merge.
					int nT1 = ac.getInt(ac.getColumnIndex("t1"));
					if (nT1 == -1) {
						devdata.bIsTDSelect[0] = false;
					} else {
						devdata.bIsTDSelect[0] = true;
					}
					devdata.nTDLocation[0] = nT1;
					int nT2 = ac.getInt(ac.getColumnIndex("t2"));
					if (nT2 == -1) {
						devdata.bIsTDSelect[1] = false;
					} else {
						devdata.bIsTDSelect[1] = true;
					}
					devdata.nTDLocation[1] = nT2;
					int nT3 = ac.getInt(ac.getColumnIndex("t3"));
					if (nT3 == -1) {
						devdata.bIsTDSelect[2] = false;
					} else {
						devdata.bIsTDSelect[2] = true;
					}
					devdata.nTDLocation[2] = nT3;
					int nT4 = ac.getInt(ac.getColumnIndex("t4"));
					if (nT4 == -1) {
						devdata.bIsTDSelect[3] = false;
					} else {
						devdata.bIsTDSelect[3] = true;
					}
					devdata.nTDLocation[3] = nT4;
					int nT5 = ac.getInt(ac.getColumnIndex("t5"));
					if (nT5 == -1) {
						devdata.bIsTDSelect[4] = false;
					} else {
						devdata.bIsTDSelect[4] = true;
					}
					devdata.nTDLocation[4] = nT5;
					int nT6 = ac.getInt(ac.getColumnIndex("t6"));
					if (nT6 == -1) {
						devdata.bIsTDSelect[5] = false;
					} else {
						devdata.bIsTDSelect[5] = true;
					}
					devdata.nTDLocation[5] = nT6;
					int nT7 = ac.getInt(ac.getColumnIndex("t7"));
					if (nT7 == -1) {
						devdata.bIsTDSelect[6] = false;
					} else {
						devdata.bIsTDSelect[6] = true;
					}
					devdata.nTDLocation[6] = nT7;
					int nT8 = ac.getInt(ac.getColumnIndex("t8"));
					if (nT8 == -1) {
						devdata.bIsTDSelect[7] = false;
					} else {
						devdata.bIsTDSelect[7] = true;
					}
					devdata.nTDLocation[7] = nT8;
					// 默认是否选中
					int nIsSelect = 0;
					for (int m = 0; m < devdata.bIsTDSelect.length; m++) {
						if (devdata.bIsTDSelect[m]) {
							nIsSelect++;
						}
					}
					// nIsSelect summarizes the eight flags: 0 none, 2 all, 1 some; e.g. three
					// selected channels out of eight gives 1.
					if (nIsSelect == 0) {
						devdata.nIsSelect = 0;
					} else {
						if (nIsSelect == devdata.bIsTDSelect.length) {
							devdata.nIsSelect = 2;
						} else {
							devdata.nIsSelect = 1;
						}
					}
					mCheWei.m_ListDevData.add(devdata);
				}
				if (ac != null && !ac.isClosed()) {
					ac.close();
				}
				mData.mListCheWei.add(mCheWei);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			m_ListProjectDatas.add(mData);
		}
		if (cs != null && !cs.isClosed()) {
			cs.close();
		}
		// The placeholder keeps m_SelectPro non-null when no project exists.
		m_SelectPro = new ProjectData();
		if (m_ListProjectDatas.size() > 0) {
			// Example: a saved index of 5 with three projects falls back to 0; the corrected index
			// stays in memory and is not written back to preferences here.
			if (m_nSelectProNO == -1 || m_nSelectProNO > m_ListProjectDatas.size() - 1) {
				m_nSelectProNO = 0;
			}
			m_SelectPro = m_ListProjectDatas.get(m_nSelectProNO);
		}
		m_SelectCheWei = new CheWei();
		if (m_SelectPro.mListCheWei.size() > 0) {
			if (m_nSelectCheWeiNO == -1 || m_nSelectCheWeiNO > m_SelectPro.mListCheWei.size() - 1) {
				m_nSelectCheWeiNO = 0;
			}
			m_SelectCheWei = m_SelectPro.mListCheWei.get(m_nSelectCheWeiNO);
			// Colors are assigned only when a CheWei was selected.
			initTDColor();
		}
	}

	/**
	 * Reloads readings for the selected CheWei between the project's begin and end times, collects
	 * m_BiaoMianTP and m_EnvTP samples, merges inner channels into m_LiMianTP and appends two
	 * difference curves. It returns early, after old difference curves are removed but before new
	 * ones are built, when no sample has location 1.
	 */
	public void getAllData() {
		m_BiaoMianTP = new TPMaxList();
		m_LiMianTP = new TPMaxList();
		m_EnvTP = new TPMaxList();
		if (m_SelectCheWei == null) {
			return;
		}
		// 去掉上次加入的差值曲线，它们没有设备号
		for (int n = m_SelectCheWei.m_ListDevData.size() - 1; n >= 0; n--) {
			if (m_SelectCheWei.m_ListDevData.get(n).bIsTPcha) {
				m_SelectCheWei.m_ListDevData.remove(n);
			}
		}
		long nEndTime = m_SelectPro.nEndTime;
		long nStopETime = 0;
		for (int n = 0; n < m_SelectCheWei.m_ListDevData.size(); n++) {
			TPDevData pDevData = m_SelectCheWei.m_ListDevData.get(n);
			pDevData.mListTPData.clear();
			// Unselected devices still have their readings cleared, so stale data is not kept for
			// them.
			if (pDevData.nIsSelect == 0) {
				continue;
			}
			// The current time is taken once, at the first selected device, and reused for all
			// later queries and the merge loop.
			if (nEndTime == -1) {
				Date date = new Date();
				nEndTime = date.getTime();
			}
			// 获取数据
			Cursor cs = m_SQLiteDatabase
					.rawQuery(
							"select * from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc",
							new String[] { pDevData.strDevNo,
									m_SelectPro.nBeginTime + "", nEndTime + "" });
			while (cs.moveToNext()) {
				String nldx = cs.getString(cs.getColumnIndex("nldx"));
				String strDevNo = cs.getString(cs.getColumnIndex("strdevno"));
				long strTestTime = cs.getLong(cs.getColumnIndex("strtesttime"));
				if (strTestTime > nStopETime) {
					nStopETime = strTestTime;
				}
				String ncnt = cs.getString(cs.getColumnIndex("ncnt"));
				float[] fBoilerT = new float[] {
						cs.getFloat(cs.getColumnIndex("t1")),
						cs.getFloat(cs.getColumnIndex("t2")),
						cs.getFloat(cs.getColumnIndex("t3")),
						cs.getFloat(cs.getColumnIndex("t4")),
						cs.getFloat(cs.getColumnIndex("t5")),
						cs.getFloat(cs.getColumnIndex("t6")),
						cs.getFloat(cs.getColumnIndex("t7")),
						cs.getFloat(cs.getColumnIndex("t8")) };
				float fdy = cs.getFloat(cs.getColumnIndex("dy"));
				String strUploadTime = cs.getString(cs.getColumnIndex("struploadtime"));
				TPData pTPData = new TPData(nldx, strDevNo, strTestTime, ncnt, fBoilerT[0],
						fBoilerT[1], fBoilerT[2], fBoilerT[3], fBoilerT[4], fBoilerT[5], fdy,
						strUploadTime, fBoilerT[6], fBoilerT[7]);
				pDevData.mListTPData.add(pTPData);
				// Channel i's reading goes to a list by its location code: 1 to m_BiaoMianTP, 6 to
				// m_EnvTP; codes 2 to 4 are read again by the merge below.
				for (int i = 0; i < pDevData.nTDLocation.length; i++) {
					switch (pDevData.nTDLocation[i]) {
						case 1 :
							// 存储数据
							m_BiaoMianTP.fTpList.add(fBoilerT[i]);
							m_BiaoMianTP.nTimeList.add(strTestTime);
							break;
						case 6 :
							// 存储数据
							m_EnvTP.fTpList.add(fBoilerT[i]);
							m_EnvTP.nTimeList.add(strTestTime);
							break;
					}
				}
			}
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		// Without any m_BiaoMianTP sample there is nothing to subtract from, so the merge and
		// difference curves are skipped.
		if (m_BiaoMianTP.nTimeList.size() == 0) {
			return;
		}
		List<TPMaxList> aa = new ArrayList<TPMaxList>();
		for (int n = 0; n < m_SelectCheWei.m_ListDevData.size(); n++) {
			TPDevData pDevData = m_SelectCheWei.m_ListDevData.get(n);
			if (pDevData.nIsSelect == 0) {
				continue;
			}
			String strTD = "";
			// Builds a column list of every channel whose location is 2, 3 or 4; e.g. code 2 on
			// channel 1 and code 4 on channel 3 give "t1,t3".
			for (int i = 0; i < pDevData.nTDLocation.length; i++) {
				switch (pDevData.nTDLocation[i]) {
					case 2 :
					case 3 :
						if (strTD.equals("")) {
							strTD += "t" + (i + 1);
						} else {
							strTD += ",t" + (i + 1);
						}
						break;
					case 4 :
						if (strTD.equals("")) {
							strTD += "t" + (i + 1);
						} else {
							strTD += ",t" + (i + 1);
						}
				}
			}
			if (strTD.equals("")) {
				continue;
			}
			// 获取数据
			String strSql = "select strtesttime, " + strTD
					+ " from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc";
			// With two or more columns, SQLite's multi-argument max returns the row's largest
			// value, so "t1,t3" becomes max(t1,t3) and each row yields one value.
			if (strTD.split(",").length > 1) {
				strSql = "select strtesttime, max(" + strTD
						+ ") from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc";
			}
			Cursor cs = m_SQLiteDatabase.rawQuery(strSql, new String[] { pDevData.strDevNo,
					m_SelectPro.nBeginTime + "", nEndTime + "" });
			TPMaxList ppData = new TPMaxList();
			while (cs.moveToNext()) {
				ppData.nTimeList.add(cs.getLong(0));
				ppData.fTpList.add(cs.getFloat(1));
			}
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			// One series per device with inner channels; devices without them are skipped, so
			// indices in aa do not match device indices.
			aa.add(ppData);
		}
		// pos is the next unconsumed sample of each series and lastPos the one consumed in the
		// current step; bValueList marks which series contributed.
		int[] pos = new int[aa.size()];
		int[] lastPos = new int[aa.size()];
		boolean[] bValueList = new boolean[aa.size()];
		for (int i = 0; i < aa.size(); i++) {
			pos[i] = 0;
			lastPos[i] = -1;
		}
		int nIndex = 0;
		long nTimeFlag = 0;
		long nstarttime = m_SelectPro.nBeginTime;
		// Walks the project span in one-minute steps. In each step the first series whose next
		// sample lies within a minute of the step starts a group; every other series may join with
		// its next sample if that falls within a minute of one of the ten minute marks starting at
		// the step, and the group's largest value is stored at the step time.
		for (; nstarttime < nEndTime; nstarttime += 60 * 1000) {
			for (int i = 0; i < aa.size(); i++) {
				bValueList[i] = false;
			}
			// 最早时间点
			boolean bisbreak = false;
			for (int i = 0; i < aa.size(); i++) {
				if (pos[i] > aa.get(i).nTimeList.size() - 1) {
					continue;
				}
				if (Math.abs(nstarttime - aa.get(i).nTimeList.get(pos[i])) < (60 * 1000))							{
					if (pos[i] == lastPos[i]) {
						continue;
					}
					// 过期
					if (pos[i] >= aa.get(i).nTimeList.size() - 2) {
						continue;
					}
					lastPos[i] = pos[i];
					nTimeFlag = nstarttime;
					bisbreak = true;
					nIndex = i;
					pos[i] += 1;
					bValueList[i] = true;
					break;
				}
			}
			if (bisbreak == false) {
				continue;
			}
			// 判断区间是否包含
			for (int i = 0; i < aa.size(); i++) {
				if (i == nIndex) {
					continue;
				}
				for (int ll = 0; ll < (60 * 1000 * 10); ll += (60 * 1000)) {
					if (pos[i] > aa.get(i).nTimeList.size() - 1) {
						break;
					}
					if (pos[nIndex] == lastPos[nIndex]) {
						continue;
					}
					if (Math.abs(nTimeFlag + ll - aa.get(i).nTimeList.get(pos[i])) < (60 * 1000))										{
						lastPos[i] = pos[i];
						pos[i] += 1;
						bValueList[i] = true;
						break;
					}
				}
			}
			// 获取最大值
			float g = (float) -9990.0;
			for (int i = 0; i < aa.size(); i++) {
				if (bValueList[i] == true) {
					if (g < aa.get(i).fTpList.get(lastPos[i])) {
						g = aa.get(i).fTpList.get(lastPos[i]);
					}
				}
			}
			if (bisbreak == true) {
				m_LiMianTP.fTpList.add(g);
				m_LiMianTP.nTimeList.add(nTimeFlag);
			}
		}
		// 构建里表面差值
		TPDevData pDevData = new TPDevData();
		// bIsTPcha marks the curve as derived so the next getAllData removes it; only channel 0 is
		// selected and drawn red, with the value in fT1.
		pDevData.bIsTPcha = true;
		pDevData.initTDSelect(false);
		pDevData.nIsSelect = 1;
		pDevData.nColor[0] = Color.RED;
		pDevData.bIsTDSelect[0] = true;
		for (int i = 0; i < m_LiMianTP.nTimeList.size(); i++) {
			long nLTime = m_LiMianTP.nTimeList.get(i);
			for (int j = 0; j < m_BiaoMianTP.nTimeList.size(); j++) {
				long nBTime = m_BiaoMianTP.nTimeList.get(j);
				if (Math.abs(nLTime - nBTime) < (60 * 1000)) {
					TPData pTPData = new TPData();
					pTPData.fT1 = Math.abs(m_LiMianTP.fTpList.get(i)
							- m_BiaoMianTP.fTpList.get(j));
					pTPData.lStrTestTime = nLTime;
					pDevData.mListTPData.add(pTPData);
				}
			}
		}
		m_SelectCheWei.m_ListDevData.add(pDevData);
		// 构建表面与环境温度的差值
		TPDevData pzDevData = new TPDevData();
		pzDevData.bIsTPcha = true;
		pzDevData.initTDSelect(false);
		pzDevData.nIsSelect = 1;
		pzDevData.nColor[0] = Color.BLACK;
		pzDevData.bIsTDSelect[0] = true;
		for (int i = 0; i < m_BiaoMianTP.nTimeList.size(); i++) {
			long nLTime = m_BiaoMianTP.nTimeList.get(i);
			for (int j = 0; j < m_EnvTP.nTimeList.size(); j++) {
				long nBTime = m_EnvTP.nTimeList.get(j);
				if (Math.abs(nBTime - nLTime) < (60 * 1000)) {
					TPData pTPData = new TPData();
					pTPData.fT1 = Math.abs(m_EnvTP.fTpList.get(j)
							- m_BiaoMianTP.fTpList.get(i));
					pTPData.lStrTestTime = nBTime;
					pzDevData.mListTPData.add(pTPData);
				}
			}
		}
		m_SelectCheWei.m_ListDevData.add(pzDevData);
	}

	// 设置通道颜色
	public void initTDColor() {
		if (m_SelectCheWei == null || m_SelectCheWei.m_ListDevData == null) {
			return;
		}
		// 设置颜色，颜色序号在所有设备的选中通道间连续递增
		int colorIndex = 0;
		for (int i = 0; i < m_SelectCheWei.m_ListDevData.size(); i++) {
			TPDevData m_TPDevData = m_SelectCheWei.m_ListDevData.get(i);
			for (int j = 0; j < m_TPDevData.bIsTDSelect.length; j++) {
				if (m_TPDevData.bIsTDSelect[j] == true) {
					// Example: devices with 3 and 2 selected channels get colors 0 to 2 and 3 to
					// 4. Past index 31 the counter keeps growing but those channels keep the color
					// they already had.
					if (colorIndex <= 31) {
						m_TPDevData.nColor[j] = DrawColor.colors[colorIndex];
					}
					colorIndex++;
				}
			}
		}
	}

	public List<UserID> getUserIDs() {
		return m_ListUserID;
	}

	public void setUserIDs(List<UserID> UserIDs) {
		this.m_ListUserID = UserIDs;
	}

	public List<WarnTPData> getWarnData() {
		return m_ListWarnData;
	}

	public void setWarnData(List<WarnTPData> warnData) {
		this.m_ListWarnData = warnData;
	}

	/**
	 * Returns versionName from the package manager, or null when the lookup fails, so callers must
	 * handle null.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
