/*
 * Draws a scrollable, zoomable temperature chart for the devices of a CheWei, using readings
 * stored in the application's local SQLite table tpdata over the selected project's time span.
 * setTime and refreshView start DBThread, which runs getAllData off the UI thread. getAllData also
 * builds up to two derived difference entries from per-channel series, then posts message 2 to
 * handler, which rebuilds the device list adapter and rescales the Y axis through initTempMaxMin
 * and initMaxMin. In onDraw, drowXY and drawXScale fix the window edges and each device's
 * on-screen readings; drowGraph paints curves on a wave bitmap, drawHintLinear paints the hint
 * line and selection boxes on a hint bitmap, and refreshWave stacks both into a screen bitmap.
 * Touches pan and pinch the window and drag or step a hint line that selects one reading per
 * device. Scrolling past the newest data runs update on a worker thread to pull newer rows from a
 * remote database into the local table, then reloads.
 */
package com.example.hc_tw60.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.TPData;
import com.example.hc_tw60.utils.TPDevData;
import com.example.hc_tw60.utils.TPMaxList;
import com.example.hc_tw60.utils.Value;
import com.example.network.DatabaseOperation;
import com.example.network.OnNetWorkListener;
import com.example.network.QueryResult;
import com.example.network.SQLConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyView extends View {

	/**
	 * Time in milliseconds when onScroll last started a remote pull; a new pull starts only when
	 * more than 5,000 ms have passed since then.
	 */
	public long m_nLastUploadTime;
	/**
	 * Y-axis top and bottom in degrees, set by initMaxMin. Every drawn y is (m_iMax - value) *
	 * m_fDensityY, so a value equal to m_iMax sits at y 0 and one equal to m_iMin sits on the top
	 * of the bottom label strip.
	 */
	private int m_iMax = 100;
	private int m_iMin = -10;
	/**
	 * Largest and smallest drawn channel values found by initTempMaxMin. The starting values 0 and
	 * 300 act as sentinels that real in-range readings replace; if both survive a scan they are
	 * swapped for 100 and -20.
	 */
	private float m_fTempMax = 0f;
	private float m_fTempMin = 300f;
	private float m_fDownX = 0;// 鼠标点下时的x坐标值
	/**
	 * Horizontal scroll offset in pixels from m_ScreenBeginDate. onScroll adds distanceX to it, so
	 * dragging the finger left (positive distanceX) moves the window later; drawXScale turns it
	 * into whole minutes.
	 */
	private float m_fDistanceToX;//坐标轴移动了多少x
	private int m_iWidth;// 屏幕的宽度
	private int m_iHeight;// 屏幕的高度
	/**
	 * Days spanned by the screen. getNewScreenDays keeps it on the ladder 0.5, 1, 2, 5, 10, 15,
	 * 20, 30, and drawXScale draws X ticks only for those exact values.
	 */
	private float m_iScreenDays = 1;// 屏幕是几天的曲线
	/**
	 * Scroll distance collected while the window is already past the oldest or newest data;
	 * reaching -150 or 150 triggers the overscroll action, and ACTION_UP resets it to 0.
	 */
	private int m_iScrollDistanceX = 0;// 滚动多少距离X
	private int m_iTCWarnMax;
	private int m_iTCWarnMin;
	/**
	 * X pixel of the hint line on the hint bitmap. onScroll shifts it with the chart only while it
	 * is non-zero, so 0 also means that no hint has been placed.
	 */
	private float m_fHintDistance;//提示线的X值
	/**
	 * Pixels per minute on the X axis, set in drowXY as width / (days * 1440); 1080 px over one
	 * day gives 0.75 px per minute. m_fDensityY below is pixels per degree.
	 */
	private float m_fDensityX;//比例
	private float m_fDensityY;
	private BaseAppaction m_App;
	Paint m_BigPaint;
	PointF[] m_BigPoint;
	private float m_fHintLineX = 0;
	/**
	 * Earliest and latest reading times seen by drawXScale. setTime and refreshView reset them to
	 * now and 0 so the next scan overwrites them. onScroll uses them to stop scrolling two hours
	 * before the oldest reading and twelve hours past the newest.
	 */
	private long mnMinTime;//最小的时间
	private long mnMaxTime;
	/**
	 * Left-edge time of the screen, recomputed by drawXScale from m_ScreenBeginDate plus the
	 * scroll offset; m_ScreenEndDate is that time plus the screen span. Every dX is the number of
	 * minutes after m_CurrentDate times m_fDensityX.
	 */
	private Date m_CurrentDate;
	private Date m_ScreenBeginDate;
	private Date m_ScreenEndDate;
	private Rect m_src = new Rect();
	private Rect m_dst = new Rect();
	private Matrix m_Matrix = new Matrix();
	/**
	 * Off-screen bitmap where refreshWave stacks the wave and hint layers before copying the
	 * result onto the view canvas.
	 */
	private Canvas m_ScreenVas;
	private Bitmap m_ScreenBit;
	/**
	 * False while a remote pull or an overscroll action is running, so that further overscroll
	 * does not start another; handler messages 0, 1 and 2 set it back to true.
	 */
	private boolean m_bDownload = true;
	private boolean m_bDrowHint = false;
	private boolean m_bDrawGraph = true;
	/**
	 * Set by onLongPress and cleared on ACTION_UP. While it is set, onDraw redraws only the hint
	 * layer and onTouchEvent moves the hint line with the finger.
	 */
	private boolean m_bLongPress = false;
	/**
	 * When true, drawXScale and drowGraph may move the selection and the hint to the newest
	 * reading. A long press clears it so that a placed hint stays where it is.
	 */
	private boolean m_bScroll = true;
	private boolean m_bInitScreenVas = true;
	private boolean m_bHttpOnFailure = true;
	private GestureDetector m_GestureDetector;
	private GestureListener m_GestureListener = new GestureListener();
	/**
	 * Devices currently drawn, as returned by getAllData: the selected devices plus up to two
	 * derived difference entries.
	 */
	private List<TPDevData> m_ListAllTPData;
	/**
	 * Time series that getAllData builds for the derived entries. m_BiaoMianTP takes the first
	 * channel with location 1 in each row, m_EnvTP the first channel with location 6, and
	 * m_LiMianTP the per-minute maximum over channels with locations 2, 3 and 4.
	 */
	private TPMaxList m_BiaoMianTP;
	private TPMaxList m_LiMianTP;
	private TPMaxList m_EnvTP;
	private FragmentImage m_FragmentImage;
	public CheWei m_CheWei;
	private float m_fDispDensity;
	private ProgressDialog m_ProDialog;
	Timer timer;
	
	private DBThread m_DBThread;
	private Bitmap m_HintBit;
	private Canvas m_WaveVas;
	private Bitmap m_WaveBit;
	private Canvas m_HintVas;
	/**
	 * Longest gap in minutes (default 150) that drowGraph and drawLines still bridge with a line;
	 * readings farther apart start a new curve segment.
	 */
	private int m_iTemGraphInterval;
	/**
	 * Handler bound to the constructing thread's looper, so worker threads post here to touch
	 * views. Codes: 0 reloads after a remote pull, 1 ends an overscroll, 2 means DBThread
	 * finished, 4 refreshes the Y-axis view, 5 jumps to the newest day, 6 dismisses the progress
	 * dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// getAllData runs here on the handler's thread, after the pull thread has written
				// the new rows into the local table.
				m_ListAllTPData = getAllData();// 获取所有设备的数据
				m_bDownload = true;
				if (m_ProDialog != null)
					m_ProDialog.dismiss();
				invalidate();
				break;
			case 1:
				m_bDownload = true;
				if (m_ProDialog != null)
					m_ProDialog.dismiss();
				break;
			case 2:
				if (m_CheWei != null) {
					// The context is cast to UI_Browse, so this view works only inside that
					// activity. The adapter is rebuilt over m_CheWei.m_ListDevData, which
					// getAllData has just extended with the derived entries.
					UI_Browse ui_Browse = ((UI_Browse) m_Context);
					ui_Browse.m_DevTDAdapter = new DevTDAdapter(
							m_CheWei.m_ListDevData, m_Context, m_FragmentImage);

					ui_Browse.m_LvDevTD.setAdapter(ui_Browse.m_DevTDAdapter);
					m_bDownload = true;
					m_bDrowHint = false;
					// bIsSetData makes the next drawXScale call initTempMaxMin again once the
					// screen lists match the new data; the call below rescales straight away from
					// whatever screen lists already exist.
					bIsSetData = true;
					initTempMaxMin();// 初始化最大值 最小值
				}
				if (m_ProDialog != null)
					m_ProDialog.dismiss();
				invalidate();
				break;
			case 4:
				m_FragmentImage.refreshYaxisView();
				invalidate();
				break;
			case 5:
				// After getAllData, m_nSQLMaxDate holds midnight of the day of the newest reading.
				// This case moves the screen to that day and turns auto-selection back on.
				if (m_nSQLMaxDate > 0) {
					((UI_Browse) m_Context).setViewMove(false);
					nLongTime = 0;
					m_bScroll = true;
					Log.i("main", "5 = " +  new SimpleDateFormat("yyyy-MM-dd").format(new Date(m_nSQLMaxDate)));
					setBeginData(new Date(m_nSQLMaxDate));
				}
				break;
			case 6:
				if (m_ProDialog != null)
					m_ProDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Finger distance recorded at ACTION_POINTER_DOWN and the current distance during ACTION_MOVE;
	 * the difference between them decides a pinch step.
	 */
	private float m_fOldDist;
	private float m_fNewDist;
	boolean m_bIsLastHint = false;
	Matrix mMatrix = new Matrix();
	private SharedPreferences m_SharedPreferences;
	/**
	 * Height in pixels of the bottom strip reserved for X labels. The plotting area and the hint
	 * bitmap are m_iHeight - nBottom tall.
	 */
	private int nBottom = 60;//坐标轴往上某个高度
	private Paint m_paint;
	private List<Paint> m_ListPaint;// 画笔
	private Context m_Context;

	/**
	 * Runs getAllData off the UI thread, then posts message 2 so the handler updates the views.
	 * m_nSQLMaxDate is reset first so that it ends up as the newest reading of this load only.
	 */
	class DBThread extends Thread {
		@Override
		public void run() {
			m_nSQLMaxDate = 0;
			m_ListAllTPData = getAllData();// 获取所有设备的数据

			handler.sendEmptyMessage(2);
			Log.i("main", "DBThread结束");
		}
	}

	/**
	 * Set when a touch places or moves the hint. The snapping block at the end of onTouchEvent
	 * runs once for it and then clears it.
	 */
	boolean bIsAvlie = false;
	private SimpleDateFormat m_SimpleDateFormat;
	private String m_strHintLineText;
	private int nWarnMin;
	private int nWarnMax;
	/**
	 * After getAllData, m_nSQLMaxDate is midnight of the newest reading's day, and
	 * m_nSQLMaxDataTime is that reading's exact time. The exact time tells when the hint sits on
	 * the newest reading and is used to show its age.
	 */
	long m_nSQLMaxDate;
	long m_nSQLMaxDataTime;
	Date hintLineDate = new Date();
	private Calendar m_Calendar;
	/**
	 * Pointer count during a gesture: set to 1 on down and raised by each extra pointer; at 2 or
	 * more, ACTION_MOVE is treated as a pinch.
	 */
	int nMode = 0;
	/**
	 * Return code of the last remote query. DatabaseOperation.querySQL sets it, and onSuccess
	 * overwrites it with 1 when decoding throws.
	 */
	int nReturn = 0;

	/**
	 * The context has to be an Activity (for the display metrics) and its application a
	 * BaseAppaction, since both are cast. The display density kept here scales every text size in
	 * getPaint.
	 */
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		m_App = (BaseAppaction) context.getApplicationContext(); //获取Application全局变量
		m_GestureDetector = new GestureDetector(context, m_GestureListener);
		m_Calendar = Calendar.getInstance();
		m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		m_SharedPreferences = context.getSharedPreferences("TCManager", Context.MODE_PRIVATE);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        m_fDispDensity = dm.density;
	}
	/**
	 * With the Flag preference set, uses the stored TCMax plus 3 and TCMin; a stored string that
	 * is not an integer throws NumberFormatException. Otherwise it derives the range from
	 * m_fTempMax and m_fTempMin and stores it. Max 47.5 gives 47.5 % 10 = 7.5 > 3, so (int) 57.5 =
	 * 57; max 42 gives 2, so (int) 57 = 57; min 12.3 gives (int) 2.3 = 2. Message 4 then refreshes
	 * the Y-axis view on the handler's thread.
	 */
	public void initMaxMin() {
		boolean bool = m_SharedPreferences.getBoolean("Flag", false);
		m_iTemGraphInterval = m_SharedPreferences.getInt("temGraphInterval", 150);
		if (bool) {
			m_iMax = Integer.parseInt(m_SharedPreferences.getString("TCMax",
					"100")) + 3;
			m_iMin = Integer.parseInt(m_SharedPreferences.getString("TCMin",
					"-30"));
		} else {
			if (m_ListAllTPData != null && m_ListAllTPData.size() > 0) {
				if ((m_fTempMax % 10) > 3) {
					m_iMax = (int) (m_fTempMax + 10);
				} else {
					m_iMax = (int) (m_fTempMax + 15);
				}
				m_iMin = (int) (m_fTempMin - 10);
			} else {
				m_iMax = 100;
				m_iMin = -20;
			}
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putString("TCMax", "" + m_iMax);
			editor.putString("TCMin", "" + m_iMin);
			editor.commit();
		}
		
		handler.sendEmptyMessage(4);
	}

	/**
	 * Returns the list object itself, not a copy. A reload replaces the field, so a caller that
	 * keeps the old list keeps stale data.
	 */
	public List<TPDevData> getTpDatas() {
		return m_ListAllTPData;
	}

    /**
     * 设置设备查询的时间和坐标
     * @param date 时间
     *        screenDays 页面是几天
     *        m_CheWei 设备的型号
     *        FragmentImage  装图片View
     *        m_fDistance  坐标轴移动多少X
     */
	public void setTime(final Date date, final float screenDays, final CheWei m_CheWei,
			final FragmentImage fragmentImage, float Distance) {
		// Does nothing while a load is running, so a second call cannot start a parallel
		// getAllData. Resets hint, selection and scroll state, reads the warning-line limits (both
		// -100 by default) and shows the progress dialog, which the handler dismisses on message
		// 2.
		if (m_DBThread == null || !m_DBThread.isAlive()) {
			mnMinTime = new Date().getTime();
			m_bScroll = true;
			m_bTDRef = true;
			mnMaxTime = 0;
			m_strHintLineText = null;
			m_iTemGraphInterval = m_SharedPreferences.getInt("temGraphInterval", 150);
			SharedPreferences localSharedPreferences = this.m_Context.getSharedPreferences("TCWarnManager", Context.MODE_PRIVATE);
			this.m_iTCWarnMax = localSharedPreferences.getInt("TCWarnMax", -100);
			this.m_iTCWarnMin = localSharedPreferences.getInt("TCWarnMin", -100);
			this.m_CheWei = m_CheWei;
			m_ListAllTPData = null;
			m_iScreenDays = screenDays;
			m_FragmentImage = fragmentImage;
			m_fDistanceToX = Distance;
			m_fHintDistance = 0;
			// The dialog is created once and re-shown after that; onScroll may replace it with a
			// new one for a remote pull.
			if (m_ProDialog == null) {
				m_ProDialog = ProgressDialog.show(m_Context, "", "正在加载数据！");
			}
			if (!m_ProDialog.isShowing())
				m_ProDialog.show();
			Log.i("main", "setTime");
			// This date is only a fallback. When getAllData finds data, it overwrites
			// m_ScreenBeginDate with midnight of the newest reading's day.
			m_ScreenBeginDate = date;

			m_DBThread = new DBThread();
			m_DBThread.start();
		}
	}

	/**
	 * 初始化选择的点
	 */
	public void initSelectTDs() {
		// Rebuilds the Value of each device's selected reading, hands it to setSelectTDTP, then
		// asks the list to refresh. Needs m_CurrentDate, which drawXScale sets on the first draw.
		// The minute difference is truncated before scaling: a reading 90 min 40 s after the left
		// edge, at 0.75 px per minute, lands at 90 * 0.75 = 67.5 px.
		if (m_ListAllTPData != null) {
			for (int i = 0; i < m_ListAllTPData.size(); i++) {
				TPDevData tpDevData = m_ListAllTPData.get(i);
				if (tpDevData.m_nSelectTP >= 0) {
					TPData tpData = tpDevData.mListTPData
							.get(tpDevData.m_nSelectTP);
					Value value = new Value();

					value.dX = ((tpData.getStrTestTime() - m_CurrentDate
							.getTime()) / 1000 / 60)
							* this.m_fDensityX;

					value.t1 = tpData.getT1();
					value.t2 = tpData.getT2();
					value.t3 = tpData.getT3();
					value.t4 = tpData.getT4();
					value.t5 = tpData.getT5();
					value.t6 = tpData.getT6();
					value.t7 = tpData.getT7();
					value.t8 = tpData.getT8();
					value.dy = tpData.getDY();
					value.time = tpData.getStrTestTime();

					tpDevData.setSelectTDTP(value, nWarnMin);
				}
			}
			m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
		}
	}

	//获取X坐标移动了多少
	public float getDistanceToX() {
		return m_fDistanceToX;
	}

	/**
	 * 刷新画布
	 */
	public void refreshView(boolean bIsScroll, float screenDays) {
		
		// Works like setTime but keeps the device set, the current list and the screen start, so
		// the old curves stay on screen while DBThread reloads. Passing bIsScroll false turns
		// auto-selection of the newest reading back on.
		if (m_DBThread == null || !m_DBThread.isAlive()) {
			mnMinTime = new Date().getTime();

			if (bIsScroll == false) {
				m_bScroll = true;
			}

			m_bTDRef = true;
			mnMaxTime = 0;
			m_iScreenDays = screenDays;
			m_iTemGraphInterval = m_SharedPreferences.getInt("temGraphInterval",
					150);
			SharedPreferences localSharedPreferences = this.m_Context
					.getSharedPreferences("TCWarnManager", Context.MODE_PRIVATE);
			this.m_iTCWarnMax = localSharedPreferences.getInt("TCWarnMax", -100);
			this.m_iTCWarnMin = localSharedPreferences.getInt("TCWarnMin", -100);
			m_DBThread = new DBThread();
			m_DBThread.start();
		}
	}
	boolean m_bTDRef;
	/**
	 * Reads every selected device's readings in the project's time span from the local tpdata
	 * table. Rebuilds the three derived series and appends the 表里温差 and 环里温差 difference entries
	 * when their inputs exist. Runs on DBThread or the handler, and writes m_CheWei.m_ListDevData,
	 * m_nSQLMaxDate and m_ScreenBeginDate as side effects.
	 */
	private List<TPDevData> getAllData() {
		List<TPDevData> listData = new ArrayList<TPDevData>();

		// The warning limits read here are also used by initTempMaxMin, initTDSelect and the line
		// drawers to hide values outside them.
		nWarnMin = m_SharedPreferences.getInt("WarnTCMin", -30);
		nWarnMax = m_SharedPreferences.getInt("WarnTCMax", 100);

		m_BiaoMianTP = new TPMaxList();
		m_LiMianTP = new TPMaxList();
		m_EnvTP = new TPMaxList();


		// Selection indices of the previous derived entries are saved so that the rebuilt entries
		// keep the same selected position.
		int iSelectBiao = -1;
		int iSelectEnv = -1;
		if (m_ListAllTPData != null) {
			for (int k = 0; k < m_ListAllTPData.size(); k++) {
				if (m_ListAllTPData.get(k).strDevNo.equals("表里温差")) {
					iSelectBiao =  m_ListAllTPData.get(k).m_nSelectTP;
				}
				if (m_ListAllTPData.get(k).strDevNo.equals("环里温差")) {
					iSelectEnv =  m_ListAllTPData.get(k).m_nSelectTP;
				}
			}
		}
		// Without a device set, the result is an empty list and the derived series stay empty.
		if (m_CheWei == null) {
			return listData;
		}
		
		long nBeginTime;
		// An end time of -1 means "up to now". It is replaced with the current time at the first
		// selected device, so every later query in this call uses the same end.
		long nEndTime = m_App.m_SelectPro.nEndTime;
		for (int i = 0; i < m_CheWei.m_ListDevData.size(); i++) {
			TPDevData tpDevData = m_CheWei.m_ListDevData.get(i);

			if (tpDevData.strDevNo.equals("表里温差") || tpDevData.strDevNo.equals("环里温差")) {
				m_CheWei.m_ListDevData.remove(i);
			}
			else {
				// Carries each device's selection over from the previous list, matched by device
				// number. When the old list is missing or shorter than the index, the selection is
				// cleared; when no device number matches, the old value stays.
				if (m_ListAllTPData == null || i >= m_ListAllTPData.size()) {
					tpDevData.m_nSelectTP = -1;
				}
				else {
					for (int y = 0; y < m_ListAllTPData.size(); y++) {
						if (m_ListAllTPData.get(y).strDevNo.equals(tpDevData.strDevNo)) {
							tpDevData.m_nSelectTP = m_ListAllTPData.get(y).m_nSelectTP;
						}
					}
				}
				
				// Only devices whose nIsSelect is not 0 are queried and returned; the others are
				// left with an empty reading list.
				tpDevData.mListTPData.clear();
				if (tpDevData.nIsSelect != 0) {
					nBeginTime = m_App.m_SelectPro.nBeginTime;
					if (nEndTime == -1) {
						nEndTime = new Date().getTime();
					}
					
					Log.i("main", "查询数据1");
					// Both time bounds are strict and rows come back in ascending time, which
					// drawXScale and the merge loop below rely on.
					Cursor cursor = m_App.m_SQLiteDatabase
							.rawQuery(
									"select nldx,strtesttime,t1,t2,t3,t4,t5,t6,t7,t8 from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc",
									new String[] {tpDevData.strDevNo, "" + nBeginTime, "" + nEndTime});
					Log.i("main", "查询数据2");
					String nldx;
					float[] t;
					long strtesttime;
					while (cursor.moveToNext()) {
						String strdevno = tpDevData.strDevNo;
						nldx = cursor.getString(cursor
								.getColumnIndex("nldx"));
						strtesttime = cursor.getLong(cursor
								.getColumnIndex("strtesttime"));
						t = new float[] {
								cursor.getFloat(cursor.getColumnIndex("t1")),
								cursor.getFloat(cursor.getColumnIndex("t2")),
								cursor.getFloat(cursor.getColumnIndex("t3")),
								cursor.getFloat(cursor.getColumnIndex("t4")),
								cursor.getFloat(cursor.getColumnIndex("t5")),
								cursor.getFloat(cursor.getColumnIndex("t6")),
								cursor.getFloat(cursor.getColumnIndex("t7")),
								cursor.getFloat(cursor.getColumnIndex("t8")) };

						// 所有通道都超出范围的数据跳过
						if ((t[0] <= -50 || t[0] > 150)
								&& (t[1] <= -50 || t[1] > 150)
								&& (t[2] <= -50 || t[2] > 150)
								&& (t[3] <= -50 || t[3] > 150)
								&& (t[4] <= -50 || t[4] > 150)
								&& (t[5] <= -50 || t[5] > 150)
								&& (t[6] <= -50 || t[6] > 150)
								&& (t[7] <= -50 || t[7] > 150)) {
							// A value of exactly -50 counts as out of range, while exactly 150
							// counts as in range.
							continue;
						}
						
						// Tracks the newest kept reading over all devices; rows dropped by the
						// range check above do not count.
						if (strtesttime > m_nSQLMaxDate) {
							m_nSQLMaxDate = strtesttime;
						}

						TPData tpData = new TPData(nldx, strdevno,
								strtesttime, "", t[0], t[1], t[2], t[3], t[4],
								t[5], 0, "", t[6], t[7]);
						tpDevData.mListTPData.add(tpData);
						
						// Only the first channel with location 1 and the first with location 6 in
						// each row are used; the flags stop later channels with the same location
						// from adding a second entry at the same time.
						boolean bIsBiaoMian = true;
						boolean bIsEnv = true;
						for (int k = 0; k < tpDevData.nTDLocation.length; k++) {
							switch (tpDevData.nTDLocation[k]) {
							case 1:
								if (bIsBiaoMian) {
									m_BiaoMianTP.fTpList.add(t[k]);
									m_BiaoMianTP.nTimeList.add(strtesttime);
									bIsBiaoMian = false;
								}
								break;
							case 6:
								if (bIsEnv) {
									m_EnvTP.fTpList.add(t[k]);
									m_EnvTP.nTimeList.add(strtesttime);
									bIsEnv = false;
								}
								break;
							default:
								break;
							}
						}
					}
					listData.add(tpDevData);
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					
				}
			} 
		}
		
		// Turns the newest reading into midnight of its day by formatting the date and parsing it
		// back in the default time zone, keeping the exact time in m_nSQLMaxDataTime. A reading at
		// 15:20 makes 00:00 of that day the screen start.
		if (m_nSQLMaxDate != 0) {
			try {
				m_nSQLMaxDataTime = m_nSQLMaxDate;
				Date date = new Date(m_nSQLMaxDate);
				m_ScreenBeginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat(
						"yyyy-MM-dd").format(date) + " 00:00:00");
				m_nSQLMaxDate = m_ScreenBeginDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// For a multi-day screen, the start moves back (days - 1) * 24 hours so that the newest
		// day is the last one shown; 5 days moves it back 96 hours. This also runs when no data
		// was found, shifting the begin date already set.
		if (m_iScreenDays > 1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(m_ScreenBeginDate);
			calendar.add(Calendar.HOUR, - (int) ((m_iScreenDays - 1) * 24));
			m_ScreenBeginDate = calendar.getTime();
		}
		
		List<TPMaxList> timeList =  new ArrayList<TPMaxList>();
		for (int i = 0; i < m_CheWei.m_ListDevData.size(); i++) {
			TPDevData tpDevData = m_CheWei.m_ListDevData.get(i);

			if (tpDevData.nIsSelect != 0) {
				// Builds a column list of t1..t8 for channels with locations 2, 3 or 4; locations
				// {1, 2, 3, 6, …} give "t2,t3".
				String strTD = "";
				for (int k = 0; k < tpDevData.nTDLocation.length; k++) {
					
					switch (tpDevData.nTDLocation[k]) {
					case 2:

						if (strTD.equals("")) {
							strTD = strTD + "t" + (k + 1);
						} else {
							strTD = strTD + ",t" + (k + 1);
						}
						break;
					case 3:
						if (strTD.equals("")) {
							strTD = strTD + "t" + (k + 1);
						} else {
							strTD = strTD + ",t" + (k + 1);
						}
						break;
					case 4:
						if (strTD.equals("")) {
							strTD = strTD + "t" + (k + 1);
						} else {
							strTD = strTD + ",t" + (k + 1);
						}
						break;
					}
					
				}
				
				if (!strTD.equals("")) {
					String[] arrTd = strTD.split(",");
					String strSql;
					// With several columns, SQLite's multi-argument max() returns each row's
					// largest value; a single column is selected as it is. Each such device yields
					// one time-ordered TPMaxList in timeList.
					if (arrTd.length > 1) {
						strSql = "select strtesttime, max(" + strTD
								+ ") from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc";
					} else {
						strSql = "select strtesttime, " + strTD
								+ " from tpdata where strDevNo = ? and strtesttime > ? and strtesttime < ? order by strTestTime asc";
					}

					Log.i("main", "查询数据3");
					Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(strSql,
							new String[] {tpDevData.strDevNo,
									"" + m_App.m_SelectPro.nBeginTime, "" + nEndTime });
					Log.i("main", "查询数据4");
					TPMaxList tpMaxList = new TPMaxList();
					while (cursor.moveToNext()) {
						tpMaxList.nTimeList.add(cursor.getLong(0));
						tpMaxList.fTpList.add(cursor.getFloat(1));
					}
					
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					timeList.add(tpMaxList);
				}	
			}
		}
	
		// Merge state per list: arrIdx is the next unread reading, arrMinIdx the reading taken in
		// the current minute step, and bIsChcek whether that list contributed to the step.
		int[] arrIdx = new int[timeList.size()];
		int[] arrMinIdx = new int[timeList.size()];
		boolean[] bIsChcek = new boolean[timeList.size()];
		long nTime = 0;
		for (int m = 0; m < timeList.size(); m++) {
			arrIdx[m] = 0;
			arrMinIdx[m] = -1;
		}
		// 按分钟遍历，取各通道同一时刻的最大值作为里面温度
		nBeginTime = m_App.m_SelectPro.nBeginTime;
		// Walks the project span one minute at a time; a 30-day span takes 43,200 steps, and each
		// step looks at the head of every list.
		while(nBeginTime < nEndTime) {
			for (int k = 0; k < timeList.size(); k++) {
				bIsChcek[k] = false;
			}
			boolean bIsSelect = false;
			int idx = timeList.size();
			// The negated condition takes list k's head unless it is at least one minute after the
			// cursor. With the cursor at 10:00:00, a head at 10:00:30 (difference -30,000 ms) is
			// taken and one at 10:01:00 is not. The first list whose head qualifies sets the
			// step's time nTime.
			for (int k = 0; k < timeList.size(); k++) {
				if (arrIdx[k] < timeList.get(k).nTimeList.size()) {
					long nMinut = timeList.get(k).nTimeList.get(arrIdx[k]);
					long nLongtime = nBeginTime - nMinut;
					if (!(nBeginTime < nMinut) || !(Math.abs(nLongtime) >= 60000) || !(nLongtime <= 0)) {
						if (arrIdx[k] < timeList.get(k).nTimeList.size()) {
							arrMinIdx[k] = arrIdx[k];
							arrIdx[k]++;
							bIsChcek[k] = true;
							idx = k;
							nTime = nMinut;
							bIsSelect = true;
							break;
						}
					}

				}
			}
			if (idx != timeList.size()) {
				// Other lists join the step when their head is within 60 * 10000 = 600,000 ms (10
				// minutes) of nTime on either side. Heads at 10:07 and 09:55 join an anchor at
				// 10:00; one at 10:11 does not.
				for (int k = 0; k < timeList.size(); k++) {
					if (k != idx) {
						if (arrIdx[k] < timeList.get(k).nTimeList.size()) {
							long nMinut = nTime - timeList.get(k).nTimeList.get(arrIdx[k]);
							if (arrIdx[k] < timeList.get(k).nTimeList.size() && Math.abs(nMinut) < 60 * 10000) {
								arrMinIdx[k] = arrIdx[k];
								arrIdx[k]++;
								bIsChcek[k] = true;
							}
						}
					}
				}
				// The inner value for the step is the largest contributing head. -9990 starts
				// below any stored reading, so the first contribution always replaces it.
				float fMax = -9990;
				for (int k = 0; k < timeList.size(); k++) {
					if (bIsChcek[k] && fMax < timeList.get(k).fTpList.get(arrMinIdx[k])) {
						fMax = timeList.get(k).fTpList.get(arrMinIdx[k]);
					}
				}
				if (bIsSelect) {
					m_LiMianTP.fTpList.add(fMax);
					m_LiMianTP.nTimeList.add(nTime);
				}
			}

			nBeginTime += 1000 * 60;
		}
	
		// Drops the derived entries left from the previous load before the new ones are appended.
		for (int i = 0; i < m_CheWei.m_ListDevData.size(); i++) {
			TPDevData devData = m_CheWei.m_ListDevData.get(i);
			if (devData.strDevNo.equals("环里温差") || devData.strDevNo.equals("表里温差")) {
				m_CheWei.m_ListDevData.remove(i);
			} 
		}
		
		
		TPDevData tpDevData = new TPDevData();
		
		// Built only when both the location-1 series and the inner series have data. For each
		// inner reading, it takes the first location-1 reading within 5 minutes where both values
		// are above -30, and stores their absolute difference in fT1: inner 45.2 and surface 38.7
		// give 6.5.
		if (m_BiaoMianTP.nTimeList.size() > 0 && m_LiMianTP.nTimeList.size() > 0) {
			tpDevData.strDevNo = "表里温差";
			tpDevData.bIsTPcha = true;
			tpDevData.m_nSelectTP = iSelectBiao;
			tpDevData.nIsSelect = 1;
			tpDevData.initTDSelect(false);
			tpDevData.nColor[0] = Color.rgb(255, 196, 203);
			tpDevData.bIsTDSelect[0] = true;
			tpDevData.bIsTDDraw[0] = m_CheWei.bDrawBL;
			int nBiaoIdx;
			long nBiaoTime;
			long nLiTime;
			
			for (int i = 0; i < m_LiMianTP.nTimeList.size(); i++) {
				nLiTime = m_LiMianTP.nTimeList.get(i);
				nBiaoIdx = 0;
				// The search restarts at index 0 for every inner reading. When the gap is over one
				// day (86,400,000 ms) and the reading 30 places ahead is still earlier than the
				// inner time, the search jumps 30 places ahead to shorten long runs.
				while (nBiaoIdx < m_BiaoMianTP.nTimeList.size()) {
					nBiaoTime = m_BiaoMianTP.nTimeList.get(nBiaoIdx);
					long nDiff = Math.abs(nLiTime - nBiaoTime);

					if (!(nDiff < 5 * 60 * 1000)	|| !(m_LiMianTP.fTpList.get(i) > -30)	
							|| !(m_BiaoMianTP.fTpList.get(nBiaoIdx) > -30)) {
						// 时间相差超过一天时跳过30条
						if (nDiff > 1440 * 1000 * 60) {
							if (nBiaoIdx + 30 < m_BiaoMianTP.nTimeList.size()
									&& m_BiaoMianTP.nTimeList.get(
											nBiaoIdx + 30).longValue() < nLiTime) {
								nBiaoIdx += 30;
							}
						}
						nBiaoIdx++;
						continue;
					} else {
					
						TPData tpData = new TPData();
						tpData.fT1 = Math.abs(m_LiMianTP.fTpList.get(i) - m_BiaoMianTP.fTpList.get(nBiaoIdx));
						tpData.lStrTestTime = nLiTime;
						tpDevData.mListTPData.add(tpData);
						break;
					}
				}
			}
			// The saved selection index points into this entry's rebuilt reading list; its label
			// shows that value with one decimal after a colon.
			if (iSelectBiao != -1) {
				tpDevData.strTDSelectValue[0] = ":" + String.format("%.1f", tpDevData.mListTPData.get(iSelectBiao).fT1);
			}
			m_CheWei.m_ListDevData.add(tpDevData);
			listData.add(tpDevData);
		}
	
	
		TPDevData tpDevData1 = new TPDevData();
		// Same pairing with the location-6 series. Here the day-gap jump applies only when the
		// environment reading is earlier, because nDiff keeps its sign.
		if (m_EnvTP.nTimeList.size() > 0 && m_LiMianTP.nTimeList.size() > 0) {
			tpDevData1.strDevNo = "环里温差";
			tpDevData1.m_nSelectTP = iSelectEnv;
			tpDevData1.bIsTPcha = true;
			tpDevData1.initTDSelect(false);
			tpDevData1.nIsSelect = 1;
			tpDevData1.nColor[0] = Color.rgb(189, 252, 201);
			tpDevData1.bIsTDSelect[0] = true;
			tpDevData1.bIsTDDraw[0] = m_CheWei.bDrawHL;
			
			int nEnvIdx = 0;
			long nLiTime;
			for (int i = 0; i < m_LiMianTP.nTimeList.size(); i++) {
			
				nLiTime = m_LiMianTP.nTimeList.get(i);
				nEnvIdx = 0;
				while (nEnvIdx < m_EnvTP.nTimeList.size()) {
					long nDiff = nLiTime - m_EnvTP.nTimeList.get(nEnvIdx);

					if (!(Math.abs(nDiff) < 5 * 60 * 1000) || !(m_EnvTP.fTpList.get(nEnvIdx) > -30)
							|| !(m_LiMianTP.fTpList.get(i) > -30)) {
						// 时间相差超过一天时跳过30条
						if (nDiff > 1440 * 1000 * 60) {
							if (nEnvIdx + 30 < m_EnvTP.nTimeList.size()
									&& m_EnvTP.nTimeList.get(nEnvIdx + 30).longValue() < nLiTime) {
								nEnvIdx += 30;
							}
						}
						nEnvIdx++;
						continue;
					} else {
					
						TPData tpData = new TPData();
						tpData.fT1 = Math.abs(m_EnvTP.fTpList.get(nEnvIdx) - m_LiMianTP.fTpList.get(i));
						tpData.lStrTestTime = nLiTime;
						tpDevData1.mListTPData.add(tpData);
						break;
					}
				}
			}
			if (iSelectEnv != -1) {
				tpDevData1.strTDSelectValue[0] = ":" + String.format("%.1f", tpDevData1.mListTPData.get(iSelectEnv).fT1);
			}
			listData.add(tpDevData1);
			m_CheWei.m_ListDevData.add(tpDevData1);
		}
		// Asks the next onDraw to recompute which channels have data on screen.
		m_bTDRef = true;
		return listData;
	}
	
	/**
	 * Scans the on-screen readings (mListScreenTPData, filled by drawXScale) of every channel that
	 * is both selected and drawn. The maximum only takes values below nWarnMax and the minimum
	 * only values above nWarnMin, so with nWarnMax 100 a reading of 120 does not widen the range.
	 * Ends by calling initMaxMin to derive the axis range.
	 */
	public void initTempMaxMin() {
		
		if (m_ListAllTPData == null) {
			return;
		}
		
		// The sentinels are reset only for a non-empty list, so an empty list keeps the previous
		// extremes.
		if (m_ListAllTPData != null && m_ListAllTPData.size() > 0) {
			m_fTempMax = 0f;
			m_fTempMin = 300f;
		}

		for (int j = 0; j < m_ListAllTPData.size(); j++) {
			TPDevData tpDevData = m_ListAllTPData.get(j);
			for (int i = 0; i < tpDevData.mListScreenTPData.size(); i++) {
				TPData tpData = tpDevData.mListScreenTPData.get(i);
				if (tpDevData.bIsTDSelect[0] && tpDevData.bIsTDDraw[0]) {
					if (tpData.getT1() >= m_fTempMax
							&& tpData.getT1() < this.nWarnMax) {
						m_fTempMax = tpData.getT1();
					}
				}
				if (tpDevData.bIsTDSelect[1] && tpDevData.bIsTDDraw[1]) {
					if (tpData.getT2() >= m_fTempMax
							&& tpData.getT2() < this.nWarnMax) {
						m_fTempMax = tpData.getT2();
					}
				}
	
				if (tpDevData.bIsTDSelect[2] && tpDevData.bIsTDDraw[2]) {
					if (tpData.getT3() >= m_fTempMax
							&& tpData.getT3() < this.nWarnMax) {
						m_fTempMax = tpData.getT3();
					}
				}
				if (tpDevData.bIsTDSelect[3] && tpDevData.bIsTDDraw[3]) {
					if (tpData.getT4() >= m_fTempMax
							&& tpData.getT4() < this.nWarnMax) {
						m_fTempMax = tpData.getT4();
					}
				}
				if (tpDevData.bIsTDSelect[4] && tpDevData.bIsTDDraw[4]) {
					if (tpData.getT5() >= m_fTempMax
							&& tpData.getT5() < this.nWarnMax) {
						m_fTempMax = tpData.getT5();
					}
				}
				if (tpDevData.bIsTDSelect[5] && tpDevData.bIsTDDraw[5]) {
					if (tpData.getT6() >= m_fTempMax
							&& tpData.getT6() < this.nWarnMax) {
						m_fTempMax = tpData.getT6();
					}
				}
				if (tpDevData.bIsTDSelect[6] && tpDevData.bIsTDDraw[6]) {
					if (tpData.getT7() >= m_fTempMax
							&& tpData.getT7() < this.nWarnMax) {
						m_fTempMax = tpData.getT7();
					}
				}
				if (tpDevData.bIsTDSelect[7] && tpDevData.bIsTDDraw[7]) {
					if (tpData.getT8() >= m_fTempMax
							&& tpData.getT8() < this.nWarnMax) {
						m_fTempMax = tpData.getT8();
					}
				}
	
				if (tpDevData.bIsTDSelect[0] && tpDevData.bIsTDDraw[0]) {
					if (tpData.getT1() > this.nWarnMin
							&& tpData.getT1() <= m_fTempMin) {
						m_fTempMin = tpData.getT1();
					}
				}
				if (tpDevData.bIsTDSelect[1] && tpDevData.bIsTDDraw[1]) {
					if (tpData.getT2() > this.nWarnMin
							&& tpData.getT2() <= m_fTempMin) {
						m_fTempMin = tpData.getT2();
					}
				}
	
				if (tpDevData.bIsTDSelect[2] && tpDevData.bIsTDDraw[2]) {
					if (tpData.getT3() > this.nWarnMin
							&& tpData.getT3() <= m_fTempMin) {
						m_fTempMin = tpData.getT3();
					}
				}
				if (tpDevData.bIsTDSelect[3] && tpDevData.bIsTDDraw[3]) {
					if (tpData.getT4() > this.nWarnMin
							&& tpData.getT4() <= m_fTempMin) {
						m_fTempMin = tpData.getT4();
					}
				}
				if (tpDevData.bIsTDSelect[4] && tpDevData.bIsTDDraw[4]) {
					if (tpData.getT5() > this.nWarnMin
							&& tpData.getT5() <= m_fTempMin) {
						m_fTempMin = tpData.getT5();
					}
				}
				if (tpDevData.bIsTDSelect[5] && tpDevData.bIsTDDraw[5]) {
					if (tpData.getT6() > this.nWarnMin
							&& tpData.getT6() <= m_fTempMin) {
						m_fTempMin = tpData.getT6();
					}
				}
				if (tpDevData.bIsTDSelect[6] && tpDevData.bIsTDDraw[6]) {
					if (tpData.getT7() > this.nWarnMin
							&& tpData.getT7() <= m_fTempMin) {
						m_fTempMin = tpData.getT7();
					}
				}
				if (tpDevData.bIsTDSelect[7] && tpDevData.bIsTDDraw[7]) {
					if (tpData.getT8() > this.nWarnMin
							&& tpData.getT8() <= m_fTempMin) {
						m_fTempMin = tpData.getT8();
					}
				}
			}
		}

		 // If no reading qualified, the sentinels were left untouched, so fixed defaults are used.
		 if (m_fTempMax == 0 && m_fTempMin == 300f) {
			m_fTempMax = 100f;
			m_fTempMin = -20f;
		} 
		
		initMaxMin();
	}
	/**
	 * Lazily creates the layer bitmaps from the size seen in onSizeChanged, redraws the wave and
	 * hint layers as needed and stacks them with refreshWave. The hint bitmap leaves out the
	 * bottom label strip, so its drawing stays above the X labels.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (m_paint == null)
			m_paint = new Paint();
		
		if (m_bInitScreenVas) {
			m_bInitScreenVas = false;
			initScreenVas();
		}
		if (m_WaveVas == null) {
			m_WaveVas = new Canvas();
			m_WaveBit = Bitmap.createBitmap(m_iWidth,m_iHeight, Bitmap.Config.ARGB_4444);
			m_WaveVas.setBitmap(m_WaveBit);
		}
		
		if (m_HintVas == null) {
			m_HintVas = new Canvas();
			m_HintBit = Bitmap.createBitmap(m_iWidth,m_iHeight - nBottom, Bitmap.Config.ARGB_4444);
			m_HintVas.setBitmap(m_HintBit);
		}
		
		canvas.drawColor(Color.BLACK);
		// A reload (refreshView) clears and refills the lists read below on DBThread, so until it
		// ends the last frame is shown again. setTime's load hides them behind a null list.
		if (m_ListAllTPData != null && m_DBThread != null && m_DBThread.isAlive()) {
			refreshWave(canvas, m_paint);
			return;
		}
		// During a long press only the hint layer is cleared and redrawn. The wave layer from the
		// last full pass is reused, so dragging the hint does not rerun drawXScale and drowGraph.
		if (m_bLongPress) {
			m_HintVas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawHintLinear(m_HintVas);
		}
		else {   
			m_HintVas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			m_WaveVas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// drowXY has to run before the curves are drawn. It sets both densities and, through
			// drawXScale, m_CurrentDate, every device's screen list and its Value list.
			drowXY();
			if (m_ListAllTPData != null) {
				for (int i = 0; i < m_ListAllTPData.size(); i++) {
					TPDevData tpDevData = m_ListAllTPData.get(i);

					if (tpDevData.mListScreenTPData != null && tpDevData.mListScreenTPData.size() > 0) {
						drowGraph(tpDevData.mListScreenTPData, m_WaveVas, tpDevData, false);
					}
				}
				// A second pass redraws the devices that have an enlarged channel, so those curves
				// lie on top of the others.
				for (int i = 0; i < m_ListAllTPData.size(); i++) {
					TPDevData tpDevData = m_ListAllTPData.get(i);
					boolean bBig = false;
					for (int j = 0; j < tpDevData.bTDBig.length; j++) {
						if (tpDevData.bTDBig[j]) {
							bBig =true;
						}
					}
					if (bBig) {
						if (tpDevData.mListScreenTPData != null && tpDevData.mListScreenTPData.size() > 0) {
							drowGraph(tpDevData.mListScreenTPData, m_WaveVas, tpDevData, true);
						}
					}
				}
				
			}
			
			// The hint layer is drawn after the curves because drawXScale and drowGraph may have
			// just moved m_fHintDistance and m_strHintLineText to the newest reading.
			drawHintLinear(m_HintVas);
		}
		
		// initTDSelect runs after drowXY so that it sees the rebuilt screen lists.
		if (m_bTDRef) {
			initTDSelect();
		}
		
		refreshWave(canvas, m_paint);

		
		super.onDraw(canvas); 
	}

	 /**
	  * Sets bHaveData[j] for each device when any on-screen reading of channel j lies in the
	  * inclusive range nWarnMin..nWarnMax, then broadcasts so the channel list refreshes. Clearing
	  * m_bTDRef makes it run once per request.
	  */
	 public void initTDSelect() {
		if (m_ListAllTPData == null) {
			return;
		}
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData localTPDevData = this.m_ListAllTPData.get(i);
			List<TPData> data = localTPDevData.mListScreenTPData;
			
			for (int j = 0; j < 8; j++) {
				localTPDevData.bHaveData[j] = false;
			}
			
			for (int j = 0; j < data.size(); j++) {
				TPData localTPData = data.get(j);
				
				if ((localTPData.fT1 >= this.nWarnMin) && (localTPData.fT1 <= this.nWarnMax)) {
					localTPDevData.bHaveData[0] = true;
				}
				if ((localTPData.fT2 >= this.nWarnMin) && (localTPData.fT2 <= this.nWarnMax)) {
					localTPDevData.bHaveData[1] = true;
				}
				if ((localTPData.fT3 >= this.nWarnMin) && (localTPData.fT3 <= this.nWarnMax)) {
					localTPDevData.bHaveData[2] = true;
				}
				if ((localTPData.fT4 >= this.nWarnMin) && (localTPData.fT4 <= this.nWarnMax)) {
					localTPDevData.bHaveData[3] = true;
				}
				if ((localTPData.fT5 >= this.nWarnMin) && (localTPData.fT5 <= this.nWarnMax)) {
					localTPDevData.bHaveData[4] = true;
				}
				if ((localTPData.fT6 >= this.nWarnMin) && (localTPData.fT6 <= this.nWarnMax)) {
					localTPDevData.bHaveData[5] = true;
				}
				if ((localTPData.fT7 >= this.nWarnMin) && (localTPData.fT7 <= this.nWarnMax)) {
					localTPDevData.bHaveData[6] = true;
				}
				if ((localTPData.fT8 >= this.nWarnMin) && (localTPData.fT8 <= this.nWarnMax)) {
					localTPDevData.bHaveData[7] = true;
				}
			}
		}
		this.m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
		m_bTDRef = false;
	}
	 /**
	  * 画出数据
	  * @Canvas画布
	  */
	private void drawHintLinear(Canvas canvas) {
		// Draws the hint line at m_fHintDistance and its time text, split at the space into a date
		// line at y 40 and a time line at y 70. The text moves to the left of the line when it
		// would pass the right edge; with a width of 1080 and text 150 px wide, that happens from
		// x 920. While the finger is held, the line is drawn even without text.
		if (m_ListAllTPData != null && m_ListAllTPData.size() > 0) {
			Paint localPaintConst = getPaint(Paint.Style.FILL, 2, Color.WHITE, 12);//获取画笔
			if (this.m_bDrowHint) {
				this.m_fHintLineX = this.m_fHintDistance;//坐标轴移动多少距离
				canvas.drawLine(this.m_fHintLineX, 0.0F, this.m_fHintLineX, this.m_iHeight, getPaint(Paint.Style.FILL, 2, Color.WHITE, 0));
				
				for (int i = 0; i < this.m_ListAllTPData.size() && this.m_ListAllTPData.get(i).m_nSelectTP != -1; i++) {
				}
				if ((this.m_strHintLineText != null) && (this.m_strHintLineText != "")) {
					String[] strDateTime = this.m_strHintLineText.split(" ");
					float textWidth = localPaintConst.measureText(strDateTime[0]);
					if ((this.m_fHintLineX >= m_iWidth - 10 - textWidth)) {
						canvas.drawText(strDateTime[0], this.m_fHintLineX - textWidth - 10, 40, localPaintConst);
						canvas.drawText(strDateTime[1], this.m_fHintLineX - textWidth - 10, 70, localPaintConst);
						// The age label appears only when the hint sits on the newest reading of
						// the load. nAge is in minutes: 135 gives "(2时15分前)"; 3,000 is 50 hours,
						// giving "(2天2时前)"; above 142,560 only days are shown. Exactly 1,440 or
						// 142,560 matches no branch and draws an empty string.
						if (m_nSQLMaxDataTime == nLongTime) {
							long nAge = (new Date().getTime() - nLongTime) / 1000L / 60L;
							String str = "";
							if (nAge < 24 * 60) {
								str = "(" + (int) (nAge / 60) + "时" + (int) (nAge % 60) + "分前)";
							} else if ((nAge > 24 * 60) && (nAge < 24 * 60 * 99)) {
								nAge /= 60L;
								str = "(" + (int) (nAge / 24) + "天" + (int) (nAge % 24) + "时前)";
							} else if (nAge > 24 * 60 * 99) {
								nAge = nAge / 60L / 24L;
								str = "(" + nAge + "天前)";
							}
							float fAgeWidth = localPaintConst.measureText(str);
							canvas.drawText(str, this.m_fHintLineX - fAgeWidth - 10.0F, 110.0F, getPaint(Paint.Style.FILL, 2, Color.rgb(150, 150, 150), 12));
						}
					} else {
						canvas.drawText(strDateTime[0], this.m_fHintLineX + 10.0F, 40.0F, localPaintConst);
						canvas.drawText(strDateTime[1], this.m_fHintLineX + 10.0F, 70.0F, localPaintConst);
						if (m_nSQLMaxDataTime == nLongTime) {
							long nAge = (new Date().getTime() - nLongTime) / 1000L / 60L;
							String str = "";
							if (nAge < 24 * 60) {
								str = "(" + (int) (nAge / 60) + "时" + (int) (nAge % 60) + "分前)";
							} else if ((nAge > 24 * 60) && (nAge < 24 * 60 * 99)) {
								nAge /= 60L;
								str = "(" + (int) (nAge / 24) + "天" + (int) (nAge % 24) + "时前)";
							} else if (nAge > 24 * 60 * 99) {
								nAge = nAge / 60L / 24L;
								str = "(" + nAge + "天前)";
							}
							canvas.drawText(str, this.m_fHintLineX + 10.0F, 110.0F, getPaint(Paint.Style.FILL, 2, Color.rgb(150, 150, 150), 12));
						}
					}
				}
			} else {
				if ((this.m_strHintLineText != null) && (this.m_strHintLineText != "")) {
					this.m_fHintLineX = this.m_fHintDistance;
					canvas.drawLine(this.m_fHintLineX, 0.0F, this.m_fHintLineX, this.m_iHeight, getPaint(Paint.Style.FILL, 2, Color.WHITE, 0));
					String[] strDateTime = this.m_strHintLineText.split(" ");
					float textWidth = localPaintConst.measureText(strDateTime[0]);
					if ((this.m_fHintLineX >= m_iWidth - 10 - textWidth)) {
						canvas.drawText(strDateTime[0], this.m_fHintLineX - textWidth - 10, 40, localPaintConst);
						canvas.drawText(strDateTime[1], this.m_fHintLineX - textWidth - 10, 70, localPaintConst);
						if (m_nSQLMaxDataTime == nLongTime) {
							long nAge = (new Date().getTime() - nLongTime) / 1000L / 60L;
							String str = "";
							if (nAge < 24 * 60) {
								str = "(" + (int) (nAge / 60) + "时" + (int) (nAge % 60) + "分前)";
							} else if ((nAge > 24 * 60) && (nAge < 24 * 60 * 99)) {
								nAge /= 60L;
								str = "(" + (int) (nAge / 24) + "天" + (int) (nAge % 24) + "时前)";
							} else if (nAge > 24 * 60 * 99) {
								nAge = nAge / 60L / 24L;
								str = "(" + nAge + "天前)";
							}
							float fAgeWidth = localPaintConst.measureText(str);
							canvas.drawText(str, this.m_fHintLineX - fAgeWidth - 10.0F, 110.0F, getPaint(Paint.Style.FILL, 2, Color.rgb(150, 150, 150), 12));
						}
					} else {
						canvas.drawText(strDateTime[0], this.m_fHintLineX + 10.0F, 40.0F, localPaintConst);
						canvas.drawText(strDateTime[1], this.m_fHintLineX + 10.0F, 70.0F, localPaintConst);
						if (m_nSQLMaxDataTime == nLongTime) {
							long nAge = (new Date().getTime() - nLongTime) / 1000L / 60L;
							String str = "";
							if (nAge < 24 * 60) {
								str = "(" + (int) (nAge / 60) + "时" + (int) (nAge % 60) + "分前)";
							} else if ((nAge > 24 * 60) && (nAge < 24 * 60 * 99)) {
								nAge /= 60L;
								str = "(" + (int) (nAge / 24) + "天" + (int) (nAge % 24) + "时前)";
							} else if (nAge > 24 * 60 * 99) {
								nAge = nAge / 60L / 24L;
								str = "(" + nAge + "天前)";
							}
							canvas.drawText(str, this.m_fHintLineX + 10.0F, 110.0F, getPaint(Paint.Style.FILL, 2, Color.rgb(150, 150, 150), 12));
						}
					}
				}
			}
		}
		
		// Appends a Value for every on-screen reading to devData.values, which the touch
		// hit-testing reads, and draws a red box on each drawn channel of the selected reading.
		if (this.m_ListAllTPData != null) {
			for (int i = 0;  i < this.m_ListAllTPData.size(); i++) {
				TPDevData devData = this.m_ListAllTPData.get(i);
				if ((devData.mListScreenTPData != null) && (devData.mListScreenTPData.size() > 0)) {
					List<TPData> mListScreenTPData = devData.mListScreenTPData;
				
					for (int j = 0; j < mListScreenTPData.size(); j++) {
						Value localValue2 = new Value();
						TPData localTPData = mListScreenTPData.get(j);
						
						localValue2.nidx = localTPData.nId;
						localValue2.dX = (localTPData.getStrTestTime() - this.m_CurrentDate.getTime()) / 1000 / 60 * this.m_fDensityX;
						localValue2.t1 = localTPData.getT1();
						localValue2.t2 = localTPData.getT2();
						localValue2.t3 = localTPData.getT3();
						localValue2.t4 = localTPData.getT4();
						localValue2.t5 = localTPData.getT5();
						localValue2.t6 = localTPData.getT6();
						localValue2.t7 = localTPData.getT7();
						localValue2.t8 = localTPData.getT8();
						localValue2.dy = localTPData.getDY();
						localValue2.time = localTPData.getStrTestTime();
						
						devData.values.add(localValue2);
			
						if (devData.m_nSelectTP != -1) {
							if (devData.m_nSelectTP == localValue2.nidx) {
								if (devData.bIsTDSelect[0] && devData.bIsTDDraw[0]) {
									// The box's y uses the chart mapping: with m_iMax 60, a value
									// of 45 and 10 px per degree, the box is centred 150 px from
									// the top.
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t1) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[1] && devData.bIsTDDraw[1]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t2) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[2] && devData.bIsTDDraw[2]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t3) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[3] && devData.bIsTDDraw[3]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t4) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[4] && devData.bIsTDDraw[4]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t5) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[5] && devData.bIsTDDraw[5]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t6) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[6] && devData.bIsTDDraw[6]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t7) * this.m_fDensityY);
								}
								if (devData.bIsTDSelect[7] && devData.bIsTDDraw[7]) {
									drawHint(canvas, localValue2.dX, (this.m_iMax - localValue2.t8) * this.m_fDensityY);
								}
							}
						} 
					}
				}
			}
		}
	}
	/**
	 * drawBitmap with a null source scales the whole bitmap into the target rect. The wave layer
	 * fills the full view (the rect named m_src) and the hint layer fills the area above the label
	 * strip, so both come out at 1:1. m_Matrix is left as the identity matrix, so the stacked
	 * result is copied unscaled.
	 */
	private void refreshWave(Canvas canvas, Paint paint) {
		this.m_dst.left = 0;
		this.m_dst.top = 0;
		this.m_dst.right = this.m_iWidth;
		this.m_dst.bottom = (this.m_iHeight - this.nBottom);
        
		this.m_src.left = 0;
		this.m_src.top = 0;
		this.m_src.right = this.m_iWidth;
		this.m_src.bottom = this.m_iHeight;
		
		this.m_ScreenVas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.m_ScreenVas.drawBitmap(this.m_WaveBit, null, this.m_src, paint);
		this.m_ScreenVas.drawBitmap(this.m_HintBit, null, this.m_dst, paint);
		canvas.drawBitmap(this.m_ScreenBit, this.m_Matrix, paint);
	}
	
	/**
	 * 画的画面设置X,Y从坐标
	 */
	private void drowXY() {
		// Example: 1080 px over one day gives 0.75 px per minute, and a 540 px plot area over a
		// range of -8 to 57 gives 540 / 65 ≈ 8.31 px per degree. m_fDensityX is set before
		// drawXScale because that method and every later dX use it.
		this.m_fDensityX = (this.m_iWidth / (this.m_iScreenDays * 1440.0F));
		drawXScale(this.m_WaveVas);
		
		this.m_fDensityY = ((float) (this.m_iHeight - this.nBottom) / (this.m_iMax - this.m_iMin));
		drawYScale(this.m_WaveVas);
	}
	
	/**
	 * 创建画报资源
	 */
	private void initScreenVas() { 
		// Returns until onSizeChanged has supplied a width; the screen bitmap is then made once,
		// at the first known size.
		if (m_iWidth == 0) {
			return;
		}
		if (this.m_ScreenVas == null) {
			this.m_ScreenVas = new Canvas();
			this.m_ScreenBit = Bitmap.createBitmap(m_iWidth, m_iHeight, Bitmap.Config.ARGB_4444);
			this.m_ScreenVas.setBitmap(this.m_ScreenBit);
		}
	}
	
	/**
	 * 画出点和曲线
	 * @list 要画的数据
	 * @canvas 画布
	 * @tpDevData 要画设备的对象
	 * @big 是否是选择的曲线
	 */
	private void drowGraph(List<TPData> list, Canvas canvas, TPDevData tpDevData, boolean big) {
		// Converts each reading to a Value whose dX is whole minutes after m_CurrentDate times
		// m_fDensityX, stores it in tpDevData.values and groups consecutive readings into runs. A
		// run ends when the next reading is more than m_iTemGraphInterval * 60,000 + 40,000 ms
		// later; with 150 that is 9,040,000 ms, or 150 minutes 40 seconds. Runs are drawn as
		// lines, and the reading after a long gap as single points.
		List<Value> listValue = new ArrayList<Value>();
		tpDevData.values.clear();
	
		if (this.m_ListPaint == null)  {
			this.m_ListPaint = new ArrayList<Paint>();	
		}
		this.m_ListPaint.clear();
		// One stroke paint per channel colour, kept in m_ListPaint in channel order; drawLines and
		// drawBigLines use index i for channel i.
		Paint pt1 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[0], 0);
		Paint pt2 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[1], 0);
		Paint pt3 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[2], 0);
		Paint pt4 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[3], 0);
		Paint pt5 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[4], 0);
		Paint pt6 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[5], 0);
		Paint pt7 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[6], 0);
		Paint pt8 = getPaint(Paint.Style.STROKE, 2, tpDevData.nColor[7], 0);
		
		this.m_ListPaint.add(pt1);
		this.m_ListPaint.add(pt2);
		this.m_ListPaint.add(pt3);
		this.m_ListPaint.add(pt4);
		this.m_ListPaint.add(pt5);
		this.m_ListPaint.add(pt6);
		this.m_ListPaint.add(pt7);
		this.m_ListPaint.add(pt8);
	
		for (int i = 0; i < list.size(); i++) {		//对数据进行转换
			Value localValue = new Value();
			TPData localTPData = list.get(i);
			
			localValue.nidx = localTPData.nId;
			localValue.dX = (localTPData.getStrTestTime() - this.m_CurrentDate.getTime()) / 1000L / 60L * this.m_fDensityX;
			
			localValue.t1 = list.get(i).getT1();
			localValue.t2 = list.get(i).getT2();
			localValue.t3 = list.get(i).getT3();
			localValue.t4 = list.get(i).getT4();
			localValue.t5 = list.get(i).getT5();
			localValue.t6 = list.get(i).getT6();
			localValue.t7 = list.get(i).getT7();
			localValue.t8 = list.get(i).getT8();
			localValue.dy = list.get(i).getDY();
			localValue.time = list.get(i).getStrTestTime();
			
			tpDevData.values.add(localValue);
			
			if (i > 0) {
				long strTestTime = list.get(i - 1).getStrTestTime();
				
				if (list.get(i).getStrTestTime() - strTestTime <= m_iTemGraphInterval * 60 * 1000 + 40000) {
					listValue.add(localValue);
					if (i == list.size()  - 1) {
						if (big) {
							drawBigLines(canvas, getPointFs(canvas, listValue), tpDevData);//画大曲线
						}
						else {
							drawLines(canvas, getPointFs(canvas, listValue), tpDevData);
						}
					} 
				} else {
					if (tpDevData.bIsTDSelect[0] && tpDevData.bIsTDDraw[0]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT1()) * this.m_fDensityY, this.m_ListPaint.get(0));
					}
					if (tpDevData.bIsTDSelect[1] && tpDevData.bIsTDDraw[1]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT2()) * this.m_fDensityY, this.m_ListPaint.get(1));
					}
					if (tpDevData.bIsTDSelect[2] && tpDevData.bIsTDDraw[2]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT3()) * this.m_fDensityY, this.m_ListPaint.get(2));
					}
					if (tpDevData.bIsTDSelect[3] && tpDevData.bIsTDDraw[3]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT4()) * this.m_fDensityY, this.m_ListPaint.get(3));
					}
					if (tpDevData.bIsTDSelect[4] && tpDevData.bIsTDDraw[4]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT5()) * this.m_fDensityY, this.m_ListPaint.get(4));
					}
					if (tpDevData.bIsTDSelect[5] && tpDevData.bIsTDDraw[5]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT6()) * this.m_fDensityY, this.m_ListPaint.get(5));
					}
					if (tpDevData.bIsTDSelect[6] && tpDevData.bIsTDDraw[6]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT7()) * this.m_fDensityY, this.m_ListPaint.get(6));
					}
					if (tpDevData.bIsTDSelect[7] && tpDevData.bIsTDDraw[7]) {
						canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT8()) * this.m_fDensityY, this.m_ListPaint.get(7));
					}
					// The finished run is drawn only if it holds two or more readings; the reading
					// after the gap then starts the next run.
					if (listValue.size() > 1) {
						if (big) {
							drawBigLines(canvas, getPointFs(canvas, listValue), tpDevData);//画大曲线
						}
						else {
							drawLines(canvas, getPointFs(canvas, listValue), tpDevData);
						}
					} 
					listValue.clear();
					listValue.add(localValue);
				}
			} else {	
				if (i == 0) {
					listValue.add(localValue);
					//如果总体的数据长度为1
					if (list.size() == 1) {
						if (tpDevData.bIsTDSelect[0] && tpDevData.bIsTDDraw[0]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT1()) * this.m_fDensityY, this.m_ListPaint.get(0));
						}
						if (tpDevData.bIsTDSelect[1] && tpDevData.bIsTDDraw[1]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT2()) * this.m_fDensityY, this.m_ListPaint.get(1));
						}
						if (tpDevData.bIsTDSelect[2] && tpDevData.bIsTDDraw[2]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT3()) * this.m_fDensityY, this.m_ListPaint.get(2));
						}
						if (tpDevData.bIsTDSelect[3] && tpDevData.bIsTDDraw[3]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT4()) * this.m_fDensityY, this.m_ListPaint.get(3));
						}
						if (tpDevData.bIsTDSelect[4] && tpDevData.bIsTDDraw[4]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT5()) * this.m_fDensityY, this.m_ListPaint.get(4));
						}
						if (tpDevData.bIsTDSelect[5] && tpDevData.bIsTDDraw[5]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT6()) * this.m_fDensityY, this.m_ListPaint.get(5));
						}
						if (tpDevData.bIsTDSelect[6] && tpDevData.bIsTDDraw[6]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT7()) * this.m_fDensityY, this.m_ListPaint.get(6));
						}
						if (tpDevData.bIsTDSelect[7] && tpDevData.bIsTDDraw[7]) {
							canvas.drawPoint(localValue.dX, (this.m_iMax - list.get(i).getT8()) * this.m_fDensityY, this.m_ListPaint.get(7));
						}
						// When there is a single on-screen reading, it is the device's newest one
						// and auto-selection is on, it becomes the selection and the hint line
						// moves to it. Longer lists are handled in drawXScale.
						if (localValue.nidx != tpDevData.mListTPData.size() - 1 && m_bScroll) {
							Log.i("main", "1");
						} else if (localValue.nidx == tpDevData.mListTPData.size() - 1 && m_bScroll) {
							Log.i("main", "2");
							m_fHintDistance = localValue.dX;
							nLongTime = localTPData.lStrTestTime;
							m_strHintLineText = m_SimpleDateFormat.format(new Date(localValue.time));
							tpDevData.setSelectTDTP(localValue, nWarnMin);
							tpDevData.m_nSelectTP = tpDevData.mListTPData.size() - 1;
							m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
						}
					}
				}
			}
		}
	}
	
	/**
	 * 将要画出的数据转换成点  温度点和x轴距离点转换
	 */
	private List<PointF[]> getPointFs(Canvas maskdataVasConst, List<Value> listValue) {
		// Maps each Value to one point per channel, with y = (m_iMax - value) * m_fDensityY. All
		// eight arrays are always built; the line drawers skip channels that are not both selected
		// and drawn.
		PointF[] points1 = new PointF[listValue.size()];
		PointF[] points2 = new PointF[listValue.size()];
		PointF[] points3 = new PointF[listValue.size()];
		PointF[] points4 = new PointF[listValue.size()];
		PointF[] points5 = new PointF[listValue.size()];
		PointF[] points6 = new PointF[listValue.size()];
		PointF[] points7 = new PointF[listValue.size()];
		PointF[] points8 = new PointF[listValue.size()];
		List<PointF[]> lists = new ArrayList<PointF[]>();

		for (int i = 0; i < listValue.size(); i++) {
			float x = listValue.get(i).dX;
			
			points1[i] = new PointF(x, (this.m_iMax - listValue.get(i).t1) * this.m_fDensityY);
			points2[i] = new PointF(x, (this.m_iMax - listValue.get(i).t2) * this.m_fDensityY);
			points3[i] = new PointF(x, (this.m_iMax - listValue.get(i).t3) * this.m_fDensityY);
			points4[i] = new PointF(x, (this.m_iMax - listValue.get(i).t4) * this.m_fDensityY);
			points5[i] = new PointF(x, (this.m_iMax - listValue.get(i).t5) * this.m_fDensityY);
			points6[i] = new PointF(x, (this.m_iMax - listValue.get(i).t6) * this.m_fDensityY);
			points7[i] = new PointF(x, (this.m_iMax - listValue.get(i).t7) * this.m_fDensityY);
			points8[i] = new PointF(x, (this.m_iMax - listValue.get(i).t8) * this.m_fDensityY);
		}

		lists.add(points1);
		lists.add(points2);
		lists.add(points3);
		lists.add(points4);
		lists.add(points5);
		lists.add(points6);
		lists.add(points7);
		lists.add(points8);

		return lists;
	}
	
	/**
	 * Recomputes the axis range from the current screen lists, then redraws.
	 */
	public void setFlagDrawLine() {
		initTempMaxMin();
		invalidate();
	}

	/**
	 * For each channel that is drawn and selected, packs segments into fs as x0, y0, x1, y1
	 * groups, with room for one segment per adjacent pair. A point is skipped when it falls below
	 * the plot bottom, below the nWarnMin line or above the nWarnMax line in pixels. With m_iMax
	 * 60, m_iMin -10 and 8 px per degree, the bottom is 560 px and nWarnMin -30 maps to 720 px, so
	 * the plot bottom is the tighter limit.
	 */
	private void drawLines(Canvas canvas, List<PointF[]> points,
			TPDevData tpDevData) {
		float fBottomY = (this.m_iMax - this.m_iMin) * this.m_fDensityY;

		for (int i = 0; i < points.size(); i++) {
			if (tpDevData.bIsTDDraw[i] && tpDevData.bIsTDSelect[i]) {

				PointF[] pointFs = points.get(i);
				Paint paint = this.m_ListPaint.get(i);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(3);
				float[] fs = new float[(pointFs.length - 1) * 4];
				// 将所有点转换成线
				int count = pointFs.length;
				int idx = 0;
				boolean bReturn = false;
				for (int j = 0; j < count - 1; j++) {
					// 跳过超出坐标范围或报警范围的点
					while (((pointFs[j].y > ((this.m_iMax - this.m_iMin) * this.m_fDensityY))
							|| (pointFs[j].y > ((this.m_iMax - this.nWarnMin) * this.m_fDensityY)) 
							|| (pointFs[j].y < ((this.m_iMax - this.nWarnMax) * this.m_fDensityY)))
							&& (j <= count - 2)) {
						if (j != count - 1) {
							j++;
						}
					}

					fs[idx] = pointFs[j].x;
					fs[idx + 1] = pointFs[j].y;
					if (j == count - 1) {
						fs[idx + 2] = pointFs[j].x;
						fs[idx + 3] = pointFs[j].y;
					} else {
						int nNext = j + 1;
						if (pointFs[nNext].y > (this.m_iMax - this.m_iMin)
								* this.m_fDensityY
								|| pointFs[nNext].y > (this.m_iMax - this.nWarnMin)
										* this.m_fDensityY
								|| pointFs[nNext].y < (this.m_iMax - this.nWarnMax)
										* this.m_fDensityY) {

							while (((pointFs[nNext].y > (this.m_iMax - this.m_iMin)
									* this.m_fDensityY)
									|| (pointFs[nNext].y > (this.m_iMax - this.nWarnMin)
											* this.m_fDensityY)
									|| (pointFs[nNext].y < (this.m_iMax - this.nWarnMax)
											* this.m_fDensityY))
									&& (nNext <= count - 2)) {

								if (nNext != count - 1) {
									nNext++;
								}

								bReturn = true;
							}
							// A segment is kept only if its end lies within m_iTemGraphInterval
							// minutes' worth of pixels and inside the limits. When skipped points
							// were crossed, the queued segments are drawn at once and the buffer
							// restarts, so no line bridges the gap.
							if ((pointFs[nNext].x - fs[idx]) < (this.m_iTemGraphInterval * m_fDensityX)
									&& !(pointFs[nNext].y > (this.m_iMax - this.m_iMin)
											* this.m_fDensityY)
									&& !(pointFs[nNext].y > (this.m_iMax - this.nWarnMin)
											* this.m_fDensityY)
									&& !(pointFs[nNext].y < (this.m_iMax - this.nWarnMax)
											* this.m_fDensityY)) {
								fs[idx + 2] = pointFs[nNext].x;
								fs[idx + 3] = pointFs[nNext].y;
								j = nNext - 1;
								idx = idx + 4;
							} else {
								j = nNext - 1;
								fs[idx + 2] = fs[idx];
								fs[idx + 3] = fs[idx + 1];
								if (bReturn) {
									if (idx > 0) {
										float[] fs2 = new float[idx];
										System.arraycopy(fs, 0, fs2, 0, idx);
										canvas.drawLines(fs2, paint);
										idx = 0;
										bReturn = false;
									}
								}
							}
						} else {
							fs[idx + 2] = pointFs[nNext].x;
							fs[idx + 3] = pointFs[nNext].y;
							idx = idx + 4;
						}
					}
				}
				float[] fs2 = new float[idx];
				System.arraycopy(fs, 0, fs2, 0, idx);
				canvas.drawLines(fs2, paint);
				// 一天画面时把坐标范围内的点加粗画出
				paint.setStrokeWidth(5);
				float[] fs1 = new float[pointFs.length * 2];
				for (int j = 0; j < pointFs.length; j++) {
					if (fBottomY > pointFs[j].y) {
						fs1[j + j] = pointFs[j].x;
						fs1[j + j + 1] = pointFs[j].y;
					}
				}
				if (m_iScreenDays == 1) {
					canvas.drawPoints(fs1, paint);
				}
			}
		}

	}

	/**
	 * Same packing for channels marked enlarged, drawn 6 px wide. It flushes the queued segments
	 * whenever it had to skip out-of-range points, and it accepts the next point directly when
	 * that point lies above the nWarnMin line.
	 */
	private void drawBigLines(Canvas canvas, List<PointF[]> points,
			TPDevData tpDevData) {
		float fBottomY = (this.m_iMax - this.m_iMin) * this.m_fDensityY;

		for (int i = 0; i < points.size(); i++) {
			if (tpDevData.bTDBig[i] && tpDevData.bIsTDDraw[i] && tpDevData.bIsTDSelect[i]) {

				PointF[] pointFs = points.get(i);
				Paint paint = this.m_ListPaint.get(i);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(6);
				float[] fs = new float[(pointFs.length - 1) * 4];
				// 将所有点转换成线
				int count = pointFs.length;
				int idx = 0;
				boolean bReturn = false;
				for (int j = 0; j < count - 1; j++) {
					// 跳过超出坐标范围或报警范围的点
					while (((pointFs[j].y > ((this.m_iMax - this.m_iMin)	* this.m_fDensityY))
							|| (pointFs[j].y > ((this.m_iMax - this.nWarnMin) * this.m_fDensityY)) 
							|| (pointFs[j].y < ((this.m_iMax - this.nWarnMax) * this.m_fDensityY)))
							&& (j <= count - 2)) {
						if (j != count - 1) {
							j++;
						}
						bReturn = true;
					}

					if (bReturn && idx > 0) {
						float[] fs2 = new float[idx];
						idx -= 4;
						System.arraycopy(fs, 0, fs2, 0, idx);
						canvas.drawLines(fs2, paint);
						idx = 0;
						bReturn = false;
					} else {
						fs[idx] = pointFs[j].x;
						fs[idx + 1] = pointFs[j].y;
						if (j != count - 1 && pointFs[j + 1].y < (this.m_iMax - this.nWarnMin) * this.m_fDensityY) {
							fs[idx + 2] = pointFs[j + 1].x;
							fs[idx + 3] = pointFs[j + 1].y;
						} else {
							int nNext = j + 1;
							while ((nNext < count) && (((pointFs[nNext].y > (this.m_iMax - this.m_iMin)
										* this.m_fDensityY)
										|| (pointFs[nNext].y > (this.m_iMax - this.nWarnMin)
												* this.m_fDensityY)
										|| (pointFs[nNext].y < (this.m_iMax - this.nWarnMax)
												* this.m_fDensityY)))) {
								nNext++;
								bReturn = true;
							}
							if (nNext < pointFs.length) {
								fs[idx + 2] = pointFs[nNext].x;
								fs[idx + 3] = pointFs[nNext].y;
								j = nNext - 1;
							}
							else {
								fs[idx + 2] = pointFs[j].x;
								fs[idx + 3] = pointFs[j].y;
							}
						}
						idx = idx + 4;
					}
				}
				float[] fs2 = new float[idx];
				System.arraycopy(fs, 0, fs2, 0, idx);
				canvas.drawLines(fs2, paint);
				// 一天画面时把坐标范围内的点加粗画出
				paint.setStrokeWidth(5);
				float[] fs1 = new float[pointFs.length * 2];
				for (int j = 0; j < pointFs.length; j++) {
					if (fBottomY > pointFs[j].y) {
						fs1[j + j] = pointFs[j].x;
						fs1[j + j + 1] = pointFs[j].y;
					}
				}
				if (m_iScreenDays == 1) {
					canvas.drawPoints(fs1, paint);
				}
			}
		}

}

	/**
	 * 获取结束的时间日期
	 */
	public String getEndDate() {
		// Calendar field 12 is Calendar.MINUTE, so the end moves back 10 minutes before
		// formatting: a window ending at 00:00 reports the previous day. Needs m_ScreenEndDate
		// from an earlier drawXScale.
		this.m_Calendar.setTime(this.m_ScreenEndDate);// 设置要比较 的时间
		this.m_Calendar.add(12, -10);
		return new SimpleDateFormat("yyyy-MM-dd").format(m_Calendar.getTime());
	}

	// 获取当前时间
	public String getCurrDate() {
		// Date of the left edge; valid after the first draw.
		return new SimpleDateFormat("yyyy-MM-dd").format(this.m_CurrentDate);
	}

	/**
	 * 画X坐标轴
	 */
	private void drawXScale(Canvas canvas) {
		// Besides drawing the X axis, recomputes the window edges and every device's screen list
		// before drawing the labels, so it must run before any dX is computed in the same pass.
		Paint localPaintConst = getPaint(Paint.Style.FILL, 1, Color.WHITE , 0);
		canvas.drawLine(0.0F, this.m_iHeight - nBottom, this.m_iWidth, this.m_iHeight
				- nBottom, localPaintConst);
		
		// Converts the pixel offset to whole minutes: 1080 px over one day is 1.333 minutes per
		// pixel, so an offset of 270 px gives 360 minutes.
		int nOffsetMinutes = (int)(this.m_fDistanceToX * (this.m_iScreenDays * 1440.0F / this.m_iWidth)); //画面起点相对开始时间偏移的分钟数
		
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 3, 3 }, 1);
		Paint paint = getPaint(Paint.Style.FILL, 1, Color.WHITE, 12);
		localPaintConst.setColor(Color.rgb(125, 125, 125));
		localPaintConst.setPathEffect(dashPathEffect);
		// (int) (0.5 * 24) is 12, so a half-day screen ends 12 hours after its left edge.
		this.m_Calendar.setTime(this.m_ScreenBeginDate);
		this.m_Calendar.add(Calendar.MINUTE, nOffsetMinutes);
		this.m_CurrentDate = this.m_Calendar.getTime();
		
		this.m_Calendar.add(Calendar.HOUR, (int)(m_iScreenDays * 24)); 
		m_ScreenEndDate = m_Calendar.getTime();
		
		// Rebuilds each device's screen list. Every reading gets nId equal to its index in
		// mListTPData. The loop stops at the first reading after the window end, or at once when
		// window and data do not overlap. Only readings strictly between the two edges are kept.
		if (m_ListAllTPData != null) {	
			for (int i = 0; i < m_ListAllTPData.size(); i++) {
				TPDevData localTPDevData = m_ListAllTPData.get(i);
				localTPDevData.mListScreenTPData.clear();
				localTPDevData.values.clear();
				
				for (int k = 0; k < localTPDevData.mListTPData.size(); k++) {
					TPData localTPData = localTPDevData.mListTPData.get(k);
					localTPData.nId = k;
					if (localTPData.getStrTestTime() > mnMaxTime) {
						mnMaxTime = localTPData.getStrTestTime();
					}
					if (localTPData.getStrTestTime() < mnMinTime) {
						mnMinTime = localTPData.getStrTestTime();
					}
					
					//画面与数据的时间段没有交集，或当前数据日期大于画面结束时间则停止
					if (m_CurrentDate.getTime() >= localTPDevData.mListTPData.get(localTPDevData.mListTPData.size() - 1).getStrTestTime()
							|| m_ScreenEndDate.getTime() <= localTPDevData.mListTPData.get(0).getStrTestTime()
							|| localTPData.getStrTestTime() > m_ScreenEndDate.getTime()) {
						break;
					}
					//在画面时间段内的数据保存供绘图使用
					if ((localTPData.getStrTestTime() > this.m_CurrentDate.getTime())
							&& (localTPData.getStrTestTime() < this.m_ScreenEndDate.getTime()))
						localTPDevData.mListScreenTPData.add(localTPData);
				}
				
				if (localTPDevData.mListScreenTPData.size() == 0) {
					continue;
				}
		
				// When there are at least two on-screen readings and the last one is the device's
				// newest, decides whether that reading becomes the selection.
				int a1 = localTPDevData.mListScreenTPData.size() - 1;
				if (a1 > 0 && localTPDevData.mListScreenTPData.get(a1).nId == localTPDevData.mListTPData.size() - 1) {
					TPData tpData1 = localTPDevData.mListScreenTPData.get(a1);
					Value value = new Value();
					value.dX = ((tpData1.getStrTestTime() - this.m_CurrentDate
							.getTime()) / 1000 / 60)
							* this.m_fDensityX;

					value.t1 = tpData1.getT1();
					value.t2 = tpData1.getT2();
					value.t3 = tpData1.getT3();
					value.t4 = tpData1.getT4();
					value.t5 = tpData1.getT5();
					value.t6 = tpData1.getT6();
					value.t7 = tpData1.getT7();
					value.t8 = tpData1.getT8();
					value.dy = tpData1.getDY();
					value.time = tpData1.getStrTestTime();

					// If it is also the newest reading of the whole load and auto-selection is on,
					// it is selected and the hint line follows it. If it is already selected, only
					// the hint position is updated as the screen scrolls.
					if (m_nSQLMaxDataTime == tpData1.lStrTestTime) {
						if (localTPDevData.m_nSelectTP != localTPDevData.mListTPData.size() - 1) {
							if (m_bScroll) {
								m_fHintDistance = value.dX;
								nLongTime = tpData1.lStrTestTime;
								m_strHintLineText = m_SimpleDateFormat.format(new Date(value.time));
								localTPDevData.setSelectTDTP(value, nWarnMin);
								localTPDevData.m_nSelectTP = localTPDevData.mListTPData.size() - 1;
								m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
							}
						}
						else {
							if (m_bScroll) {
								m_fHintDistance = value.dX;
							}
						}
					}
					else {
						if (localTPDevData.m_nSelectTP != localTPDevData.mListTPData.size() - 1) {
							if (m_bScroll) {
								
								// Both sides carry m_fDensityX, so this tests whether the reading
								// is less than 120 minutes from the hint time nLongTime. If so it
								// is selected; otherwise the selection is cleared.
								if (Math.abs(nLongTime -  tpData1.lStrTestTime ) / 1000 / 60 * m_fDensityX < m_fDensityX * 120) {
									localTPDevData.setSelectTDTP(value, nWarnMin);
									localTPDevData.m_nSelectTP = localTPDevData.mListTPData.size() - 1;
									m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
								}
								else {
									localTPDevData.m_nSelectTP = -1;
									localTPDevData.initSelectTDTP();
								}
				
							}
						}
					}
				}
				// Adds up to two readings just before the window when the gap to the earlier one
				// is under 2,400,000 ms (40 minutes), so the curve reaches the left edge instead
				// of starting inside it. The second reading is added without a gap check, and the
				// block below does the same on the right.
				if (localTPDevData.mListScreenTPData.get(0).nId > 0 
						&& localTPDevData.mListScreenTPData.get(0).nId < localTPDevData.mListTPData.size()
						&&	(localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(0).nId).lStrTestTime 
								- localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(0).nId - 1).lStrTestTime
								< 2400000) ) {

					localTPDevData.mListScreenTPData.add(0, localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(0).nId - 1));
					
					if (localTPDevData.mListScreenTPData.get(0).nId > 1 && localTPDevData.mListScreenTPData.get(0).nId < localTPDevData.mListTPData.size()) {
						localTPDevData.mListScreenTPData.add(0, localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(0).nId - 1));
					}
				}
				
				int a = localTPDevData.mListScreenTPData.size() - 1;
				if (a > 0 && localTPDevData.mListScreenTPData.get(a).nId < localTPDevData.mListTPData.size() - 1
						&& (localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(a).nId + 1).lStrTestTime 
								- localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(a).nId).lStrTestTime
								< 2400000) ) {
					localTPDevData.mListScreenTPData.add(localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(a).nId + 1));
					
					a = localTPDevData.mListScreenTPData.size() - 1;
					if (a > 0 && localTPDevData.mListScreenTPData.get(a).nId < localTPDevData.mListTPData.size() - 1) {
						localTPDevData.mListScreenTPData.add(localTPDevData.mListTPData.get(localTPDevData.mListScreenTPData.get(a).nId + 1));	
					}
				}
			}
		}
		
		// One-shot rescale requested by handler message 2 or by setBeginData, done here because
		// the screen lists have just been filled.
		if (bIsSetData) {
			bIsSetData = false;
			initTempMaxMin();
		}

		// j counts minutes from m_ScreenBeginDate, so a one-day screen scrolled by 360 minutes
		// runs j from 360 to 1,799. Hour labels are (j / 60) % 24, which match clock hours when
		// the start is midnight, as getAllData sets it. Negative j is folded: -120 gives -2 + 24 =
		// 22.
		for (int j = nOffsetMinutes; j < this.m_iScreenDays * 1440.0F + nOffsetMinutes; j++) { // 遍历画面内的分钟，确定绘制日期坐标线

			if ((this.m_iScreenDays == 1) || (this.m_iScreenDays == 0.5F)) {
				// On 0.5-day and 1-day screens, a grid line and hour label appear every 120
				// minutes, with the date under the 12 o'clock label.
				if ((j % 120) == 0) {

					float fX = (j - nOffsetMinutes) * this.m_fDensityX; //获取当前时间点X轴坐标值用于绘制竖线坐标

					int hour = (j / 60) % 24;
					if (hour < 0)
						hour += 24;
					hour = Math.abs(hour);

					
					localPaintConst.setColor(Color.rgb(125, 125, 125));
					if (fX != 0) { //不显示起始坐标
						canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst); //绘制X轴坐标线
					}
					paint.setColor(Color.WHITE);

					if (hour == 12) { //中午点创建时分及日期
						float width = paint.measureText(hour + "时");
				
						canvas.drawText(hour + "时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint);
						width = paint.measureText(getDateToString(m_CurrentDate, "yyyy-MM-dd"));
						// 按偏移的半天数决定显示当前日期还是结束日期
						Date date;
						// The date under noon follows the parity of half-days in the offset: 0 to
						// 719 minutes shows m_CurrentDate, 720 to 1,439 shows m_ScreenEndDate.
						// Integer division truncates toward zero, so offsets -1 to -719 give 0 and
						// show the end date.
						if (nOffsetMinutes >= 0) {
							date = (nOffsetMinutes / 720 % 2 == 0) ? m_CurrentDate : m_ScreenEndDate;
						} else {
							date = (nOffsetMinutes / 720 % 2 == 0) ? m_ScreenEndDate : m_CurrentDate;
						}
						canvas.drawText(getDateToString(date, "yyyy-MM-dd"), fX - width / 2.0F, this.m_iHeight - 5, getPaint(Paint.Style.FILL, 1, Color.YELLOW, 10));

					} else {
						if ((hour == 24) || (hour == 0)) { //凌晨24点时
							canvas.drawLine(fX, this.m_iHeight - 25, fX, this.m_iHeight, getPaint(Paint.Style.FILL, 1, Color.YELLOW, 10));
							float width = paint.measureText("0时"); //获取时,分字串显示尺寸
							canvas.drawText("0时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint); //在指定坐标显示时分字串
						} else { //一般时显示时
							float width = paint.measureText(hour + "时");
							canvas.drawText(hour + "时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint);
						}

						if ((j % 24) == 0) {
							if (fX != 0) {
								localPaintConst.setColor(Color.rgb(125, 125, 125));
								canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst);
							}
						}
					}
				}
			} else {
				if (this.m_iScreenDays == 2) {
					// On a two-day screen, the hour labels come every 240 minutes.
					if ((j % 240) == 0) { //每4小时显示一次
						float fX = (j - nOffsetMinutes) * this.m_fDensityX; //获取当前时间点X轴坐标值用于绘制竖线坐标

						int hour = (j / 60) % 24;
						if (hour < 0)
							hour += 24;
						hour = Math.abs(hour);

						localPaintConst.setColor(Color.rgb(125, 125, 125));
						if (fX != 0) //不显示起始坐标
							canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst); //绘制X轴坐标线
						paint.setColor(Color.WHITE);

						if (hour == 12) {
							float width = paint.measureText(hour + "时");
							
							canvas.drawText(hour + "时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint);
							paint.measureText(getDateToString(m_CurrentDate, "yyyy-MM-dd"));
						} else {
							if ((hour == 24) || (hour == 0)) { //凌晨24点时
								canvas.drawLine(fX, this.m_iHeight - 25, fX, this.m_iHeight, getPaint(Paint.Style.FILL, 1, Color.YELLOW, 10));
								float width = paint.measureText("0时"); //获取时,分字串显示尺寸
								canvas.drawText("0时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint); //在指定坐标显示时分字串
							} else { //一般时显示时

								float width = paint.measureText(hour + "时");
								canvas.drawText(hour + "时", fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, paint);
							}

							if ((j % 24) == 0) {
								if (fX != 0) {
									localPaintConst.setColor(Color.rgb(125, 125, 125));
									canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst);
								}
							}

						}

					}
					// Of those, only noon marks get a date. j must be a multiple of 720, and temp
					// = j / 60 a multiple of 12 but not of 24; the date shown is the start plus
					// temp hours.
					if (((j % 720) != 0) && ((j % 2160) != 0))
						continue;
					int temp = j / 60;
					if ((temp % 12 != 0) || (temp % 24 == 0))
						continue;
					float fX = (j - nOffsetMinutes) * this.m_fDensityX; //获取当前时间点X轴坐标值用于绘制竖线坐标

					this.m_Calendar.setTime(this.m_ScreenBeginDate);
					this.m_Calendar.add(Calendar.HOUR, temp);
					Date nextDay = this.m_Calendar.getTime();

					localPaintConst.setColor(Color.rgb(125, 125, 125));
					paint.setColor(Color.WHITE);
					float width = paint.measureText(getDateToString(nextDay, "yyyy-MM-dd"));

					canvas.drawText(getDateToString(nextDay, "yyyy-MM-dd"), fX - width / 2.0F, this.m_iHeight - 5, getPaint(Paint.Style.FILL, 1, Color.YELLOW, 10));
					continue;
				}
				// Five-day and ten-day screens mark each day boundary with an MM-dd label, dated
				// the start plus j / 1440 days.
				if ((this.m_iScreenDays == 5) || (this.m_iScreenDays == 10)) {
					if ((j % 1440) == 0) { //显示日期
						float fX = (j - nOffsetMinutes) * this.m_fDensityX; //获取当前时间点X轴坐标值用于绘制竖线坐标
						int temp = j / 1440;
						this.m_Calendar.setTime(this.m_ScreenBeginDate);
						this.m_Calendar.add(Calendar.DAY_OF_MONTH, temp);
						Date nextDay = this.m_Calendar.getTime();
						localPaintConst.setColor(Color.rgb(125, 125, 125));
						if (fX != 0) //不显示起始坐标
							canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst); //绘制X轴坐标线
						paint.setColor(Color.WHITE);
						float width = paint.measureText(getDateToString(nextDay, "MM-dd"));

						canvas.drawText(getDateToString(nextDay, "MM-dd"), fX - width / 2.0F, this.m_iHeight - this.nBottom
								+ 30, getPaint(Paint.Style.FILL, 1, Color.WHITE, 10));
					}
					continue;
				}
				// 15-, 20- and 30-day screens mark every third day (4,320 minutes); any span not
				// handled above draws no ticks.
				if ((this.m_iScreenDays != 15) && (this.m_iScreenDays != 20) && (this.m_iScreenDays != 30))
					continue;
				if ((j % 4320) == 0) { //显示日期
					float fX = (j - nOffsetMinutes) * this.m_fDensityX; //获取当前时间点X轴坐标值用于绘制竖线坐标
					int temp = j / 1440;
					this.m_Calendar.setTime(this.m_ScreenBeginDate);
					this.m_Calendar.add(Calendar.DAY_OF_MONTH, temp);
					Date nextDay = this.m_Calendar.getTime();
					localPaintConst.setColor(Color.rgb(125, 125, 125));
					if (fX != 0) //不显示起始坐标
						canvas.drawLine(fX, 0f, fX, m_iHeight - this.nBottom, localPaintConst); //绘制X轴坐标线
					paint.setColor(Color.WHITE);

					float width = paint.measureText(getDateToString(nextDay, "MM-dd"));
					
					canvas.drawText(getDateToString(nextDay, "MM-dd"), fX - width / 2.0F, this.m_iHeight - this.nBottom + 30, getPaint(Paint.Style.FILL, 1, Color.WHITE, 10));
				}
			}
		}

	}

	/**
	 * 画选中点的方框
	 */
	private void drawHint(Canvas canvas, float x, float y) {
		// Outlines a 10 by 10 px red square centred on the point.
		Paint paint = getPaint(Paint.Style.FILL, 1, Color.RED, 0);
		int i = 5;
		canvas.drawLine(x - i, y - i, x + i, y - i, paint);
		canvas.drawLine(x - i, y - i, x - i, y + i, paint);
		canvas.drawLine(x - i, y + i, x + i, y + i, paint);
		canvas.drawLine(x + i, y - i, x + i, y + i, paint);
	}

	/**
	 * 格式化日期
	 */
	public String getDateToString(Date date, String str) {
		// Builds a new SimpleDateFormat on every call, using the given pattern in the default time
		// zone.
		return new SimpleDateFormat(str).format(date);
	}
	/**
	 * 画Y轴刻度线和报警线
	 */
	private  void drawYScale(Canvas canvas) {
		
		// Draws the red dashed warning lines from TCWarnManager and the grey dashed grid. The
		// upper warning line is always drawn, even when its default of -100 puts it below the
		// plot; the lower one only when it is above m_iMin. Grid lines come every 10 degrees when
		// the range is 60 or more, else every 5: from -8 to 57, lines sit at 0, 10, …, 50.
		Paint paint = getPaint(Paint.Style.FILL, 2 , Color.rgb(125, 125, 125) ,0);

		DashPathEffect localPathEffect = new DashPathEffect(new float[] {3, 3}, 1);
		paint.setPathEffect(localPathEffect);
		Paint warnPaint = getPaint(Paint.Style.FILL, 2 , Color.rgb(250, 0, 0) ,0);
		warnPaint.setPathEffect(localPathEffect);
		
		canvas.drawLine(0f, (this.m_iMax - this.m_iTCWarnMax) * this.m_fDensityY,
				this.m_iWidth, (this.m_iMax - this.m_iTCWarnMax) * this.m_fDensityY, warnPaint);
		
		if (this.m_iTCWarnMin > this.m_iMin) {
			canvas.drawLine(0f, (this.m_iMax - this.m_iTCWarnMin) * this.m_fDensityY,
					m_iWidth, (this.m_iMax - this.m_iTCWarnMin) * this.m_fDensityY, warnPaint);
		}
		
		for (int i = this.m_iMin; i <= this.m_iMax; i++) {
			if (this.m_iMax - this.m_iMin >= 60) {
				if ((i % 10) == 0) {
					canvas.drawLine(0f, (this.m_iMax - i) * this.m_fDensityY,
							m_iWidth, (this.m_iMax - i) * this.m_fDensityY, paint);
				}
			}else{
				if ((i % 5) == 0) {
					canvas.drawLine(0f, (this.m_iMax - i) * this.m_fDensityY,
							m_iWidth, (this.m_iMax - i) * this.m_fDensityY, paint);
				}
			}
		}
	}

	/**
	 * 双指缩放获取两点距离
	 */
	private float spacing(MotionEvent paramMotionEvent) {
		// Distance between the first two pointers, used for pinch detection.
		float x = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
		float y = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 按缩放方向切换画面显示的天数
	 */
	private float getNewScreenDays(int is){
		// Maps the current span to a step 0..7 on the ladder 0.5, 1, 2, 5, 10, 15, 20, 30; a span
		// off the ladder counts as step 1 if above 0.5, else -1. Adds is (-1 for fewer days, +1
		// for more). A result within 0..7 sets the new span and broadcasts the step; otherwise
		// nothing changes. Example: 5 days with +1 gives step 4, which is 10 days; 3 days with +1
		// gives step 2, which is 2 days.
		int n1 = m_iScreenDays > 0.5 ? 1 : m_iScreenDays == 0.5 ? 0 : -1 ;
		int n2 = m_iScreenDays == 1 ? 1 :  n1;
		int n3 = m_iScreenDays == 2 ? 2 :  n2;
		int n4 = m_iScreenDays == 5 ? 3 :  n3; 
		int n5 = m_iScreenDays == 10 ? 4 : n4; 
		int n6 = m_iScreenDays == 15 ? 5 : n5; 
		int n7 = m_iScreenDays == 20 ? 6 : n6; 
		int n8 = m_iScreenDays == 30 ? 7 : n7; 
		
		n8 += is ;
		
		if (n8 >= 0 && n8 <= 7) {
			switch (n8) {
			case 0:
				m_iScreenDays = 0.5f;
				break;
			case 1:
				m_iScreenDays = 1;
				break;
			case 2:
				m_iScreenDays = 2;
				break;
			case 3:
				m_iScreenDays = 5;
				break;
			case 4:
				m_iScreenDays = 10;
				break;
			case 5:
				m_iScreenDays = 15;
				break;
			case  6:
				m_iScreenDays = 20;
				break;
			case  7:
				m_iScreenDays = 30;
				break;
			default:
				break;
			}
			Intent intent = new Intent("Intent.action.ACTION_POINTER");
			intent.putExtra("ACTION_POINTER", n8);
			this.m_Context.sendBroadcast(intent);
			Log.i("main", "天数 = " + m_iScreenDays);
			return m_iScreenDays;
		}
		return m_iScreenDays;
	}
	
	long m_nTouchTime;
	 /**
	  * Handles raw touches before the gesture detector: pinch steps, the long-press hint drag and
	  * hint snapping. Other events go to m_GestureDetector, which drives onLongPress and onScroll.
	  */
	 @Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		m_nTouchTime = new Date().getTime();
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					long nForTime =  new Date().getTime();
					long nTpuchTime =  m_nTouchTime;
				}
			}, 1000, 3000);
			
		}
		
		switch (paramMotionEvent.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			nMode = 1;
			boolean bIsRef = false;
			// Any touch down clears every enlarged channel and refreshes the list if one was set,
			// so m_CheWei has to be set before touches arrive.
			for (int i = 0; i < m_CheWei.m_ListDevData.size(); i++) {
				TPDevData devData = m_CheWei.m_ListDevData.get(i);
				for (int j = 0; j < 8; j++) {
					if (devData.bTDBig[j]) {
						devData.bTDBig[j] = false;
						bIsRef = true;
					}
				}
			}
			if (bIsRef) {
				this.m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
			}
			
			// In hint mode, a touch down places the hint line at the finger's x.
			if (m_bLongPress) {
				m_bDrowHint = true;
				m_bDrawGraph = false;
				this.m_fHintDistance = 0f;
				m_fDownX = (int) paramMotionEvent.getX();
				this.m_fHintDistance = this.m_fDownX;
				bIsAvlie = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (nMode >= 2) {
				this.m_fNewDist = spacing(paramMotionEvent);
				// A change of more than 50 px from the pointer-down distance changes the span by
				// one step. Lowering nMode stops further steps until another pointer goes down,
				// since m_fOldDist is not updated. Spreading the fingers shows fewer days.
				if ((this.m_fNewDist > this.m_fOldDist) && (Math.abs(this.m_fNewDist - this.m_fOldDist) > 50.0F)) {
					getNewScreenDays(-1);
					nMode -= 1;
					Log.i("main", "放大");
					invalidate();
				}

				if ((this.m_fNewDist < this.m_fOldDist) && (Math.abs(this.m_fNewDist - this.m_fOldDist) > 50.0F)) {
					getNewScreenDays(1);
					nMode -= 1;
					Log.i("main", "缩小");
					invalidate();
				}
			} else {
				if (m_bLongPress) {
					m_bDrowHint = true;
					float f = paramMotionEvent.getX();
					// Moves under 5 px are ignored, so the hint does not jitter.
					if (Math.abs(f - this.m_fDownX) > 5.0F) {
						this.m_fDownX = f;
						bIsAvlie = true;				
					}
				}
			}
			break;
			
		// Lifting the finger ends hint mode, requests a bHaveData update and rescales the Y axis.
		case MotionEvent.ACTION_UP:
			this.m_iScrollDistanceX = 0;
			nMode = 0;
			this.m_bDrowHint = false;
			this.m_bTDRef = true;
			this.m_bLongPress = false;
			initTempMaxMin();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			this.m_fOldDist = spacing(paramMotionEvent);
			nMode += 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			nMode -= 1;
			break;
		}
		
		// Snaps the hint to a reading for each device; fData is 120 minutes in pixels, 90 px at
		// 0.75 px per minute. A hint left of the first or right of the last on-screen value snaps
		// to that value if within fData. Between two values, it snaps to the nearer one if either
		// is within fData. Otherwise the hint time becomes m_CurrentDate plus x / m_fDensityX
		// minutes and the device's selection is cleared. Later devices test against the position
		// an earlier device snapped to.
		if (m_bLongPress && bIsAvlie) {
			this.m_fHintDistance = m_fDownX;
			bIsAvlie = false;
			float fData = 60 * 2 * m_fDensityX;
			boolean bIsTime = false;
			for (int i = 0; i <  m_ListAllTPData.size(); i++) {
				TPDevData tpDevData = m_ListAllTPData.get(i);
				bIsAvlie = false;
				for (int j = 0; j < tpDevData.values.size(); j++) {

					if (this.m_fHintDistance <= tpDevData.values.get(0).dX) {
						if (Math.abs(this.m_fHintDistance - tpDevData.values.get(0).dX) < fData) {
							if (tpDevData.m_nSelectTP != tpDevData.values.get(0).nidx) {
								hintLineDate.setTime(tpDevData.values.get(0).time);
								m_strHintLineText = m_SimpleDateFormat.format(hintLineDate);
								tpDevData.m_nSelectTP = tpDevData.values.get(0).nidx;
								tpDevData.setSelectTDTP(tpDevData.values.get(0), nWarnMin);
								nLongTime = tpDevData.values.get(0).time;
								bIsTime = true;
							}
							m_fHintDistance = tpDevData.values.get(0).dX;
							break;
						} else {
							
							long nData = (long) (m_fHintDistance / m_fDensityX * 60 * 1000);
							nLongTime = (m_CurrentDate.getTime() + nData);
							m_strHintLineText =m_SimpleDateFormat.format(new Date(nLongTime));
							
							if (tpDevData.m_nSelectTP == -1) {
								break;
							} else {
								tpDevData.m_nSelectTP = -1;
								tpDevData.initSelectTDTP();
								bIsTime = true;
								break;
							}							
						}
					} else if (this.m_fHintDistance >= tpDevData.values.get(tpDevData.values.size() - 1).dX) {
						if (Math.abs(this.m_fHintDistance - tpDevData.values.get(tpDevData.values.size() - 1).dX) < fData) {
							if (tpDevData.m_nSelectTP != tpDevData.values.get(tpDevData.values.size() - 1).nidx) {
								hintLineDate.setTime(tpDevData.values.get(tpDevData.values.size() - 1).time);
								m_strHintLineText = m_SimpleDateFormat.format(hintLineDate);

								tpDevData.m_nSelectTP = tpDevData.values.get(tpDevData.values.size() - 1).nidx;
								tpDevData.setSelectTDTP(tpDevData.values.get(tpDevData.values.size() - 1), nWarnMin);
								nLongTime = tpDevData.values.get(tpDevData.values.size() - 1).time;
								bIsTime = true;
							}
							m_fHintDistance = tpDevData.values.get(tpDevData.values.size() - 1).dX;
							break;
						}
						else {
							long nData = (long) (m_fHintDistance / m_fDensityX * 60 * 1000);
							nLongTime = (m_CurrentDate.getTime() + nData);
							m_strHintLineText = m_SimpleDateFormat.format(new Date(nLongTime));
							
							if (tpDevData.m_nSelectTP == -1) {
								break;
							} else {
								tpDevData.m_nSelectTP = -1;
								tpDevData.initSelectTDTP();
								bIsTime = true;
								break;
							}							
						}
						
					} else {
						if (j == tpDevData.values.size() - 1) {
							continue;
						}
						if (this.m_fHintDistance >= tpDevData.values.get(j).dX && this.m_fHintDistance <=tpDevData.values.get(j + 1).dX) {
							float d1 = Math.abs(m_fHintDistance - tpDevData.values.get(j).dX) - Math.abs(m_fHintDistance - tpDevData.values.get(j + 1).dX);
							if (Math.abs(tpDevData.values.get(j + 1).dX - m_fHintDistance) < fData || Math.abs(tpDevData.values.get(j).dX - m_fHintDistance) < fData) {
								if (d1 <= 0) {
									m_fHintDistance = tpDevData.values.get(j).dX;
									if (tpDevData.m_nSelectTP != tpDevData.values.get(j).nidx) {
										hintLineDate.setTime(tpDevData.values.get(j).time);
										m_strHintLineText = m_SimpleDateFormat.format(hintLineDate);
										tpDevData.m_nSelectTP = tpDevData.values.get(j).nidx;
										tpDevData.setSelectTDTP(tpDevData.values.get(j), nWarnMin);
										nLongTime = tpDevData.values.get(j).time;
										bIsTime = true;
									}
								}
								else {
									m_fHintDistance = tpDevData.values.get(j + 1).dX;
									if (tpDevData.m_nSelectTP != tpDevData.values.get(j + 1).nidx) {
										hintLineDate.setTime(tpDevData.values.get(j + 1).time);
										m_strHintLineText = m_SimpleDateFormat.format(hintLineDate);
										tpDevData.m_nSelectTP = tpDevData.values.get(j + 1).nidx;
										tpDevData.setSelectTDTP(tpDevData.values.get(j + 1), nWarnMin);
										nLongTime = tpDevData.values.get(j + 1).time;
										bIsTime = true;
									}
								}
								break;
							} 
							else {
								long nData = (long) (m_fHintDistance / m_fDensityX * 60 * 1000);
								nLongTime = (m_CurrentDate.getTime() + nData);
								m_strHintLineText = m_SimpleDateFormat.format(new Date(nLongTime));

								if (d1 <= 0) {
									if (tpDevData.m_nSelectTP == -1)  {
										break;
									} else {							
										tpDevData.m_nSelectTP = -1;
										tpDevData.initSelectTDTP();
										bIsTime = true;
										break;
									}
								} else {
									tpDevData.m_nSelectTP = -1;
									tpDevData.initSelectTDTP();
									bIsTime = true;
									break;
								}							
							}

						}
					}
				}
			}
			invalidate();
			if (bIsTime) {
				this.m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
			}
			// Events that moved the hint do not reach the gesture detector.
			return super.onTouchEvent(paramMotionEvent);
		}
		return this.m_GestureDetector.onTouchEvent(paramMotionEvent);
	}
	/**
	 *选择曲线点向左移动
	 */
	public void hintLineMoveLeft() {
		// Steps every selection one reading back, in two passes. The first pass sets nLongTime to
		// the latest of the devices' previous-reading times, and returns without change when a
		// previous reading lies left of the screen. A device without a usable selection gets nId +
		// 1 of its last on-screen reading at or before nLongTime, so the decrement below lands on
		// that reading.
		if (m_ListAllTPData == null) {
			return;
		}
		m_nTouchTime = new Date().getTime();
		long nRate = 10 * 60 * 1000;
		int iIdx = 0;
		Value value;
		TPData tpData;
		long nMaxTime = 0;
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData tpDevData = m_ListAllTPData.get(i);
			value = new Value();
			
			if (tpDevData.m_nSelectTP >= 0 && !tpDevData.values.isEmpty() && tpDevData.m_nSelectTP >= tpDevData.values.get(0).nidx) {
				if (tpDevData.m_nSelectTP == 0) {	
				} else {
					iIdx = tpDevData.m_nSelectTP;
					if (iIdx - 1 < tpDevData.mListTPData.size()) {
					} else {
						continue;
					}
					tpData = tpDevData.mListTPData.get(
							iIdx - 1);
					if (tpData.lStrTestTime < m_CurrentDate.getTime()) {
						return;
					}
					
					value.time = tpData.getStrTestTime();
				
					if (nMaxTime <= value.time) {
						nMaxTime =  value.time;
					}	
				}
			} else {
				for (int j = 0; j < tpDevData.mListScreenTPData.size(); j++) {
					tpData = tpDevData.mListScreenTPData.get(j);
					

					value.time = tpData.getStrTestTime();
					
					if (nLongTime >= value.time) {
						tpDevData.m_nSelectTP = tpData.nId + 1;
						nMaxTime =  value.time;
					} 
				}
			}
		}
		if (nMaxTime != 0) {
			nLongTime = nMaxTime;
		}
		// The second pass moves a device back only if its previous reading is within 10 minutes
		// (600,000 ms) of nLongTime: with candidates at 10:25 and 10:20, both move; one at 10:10
		// stays. The hint follows the last device moved.
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData tpDevData = m_ListAllTPData.get(i);
			value = new Value();
			if (tpDevData.m_nSelectTP == 0) {
				continue;
			} else {
				if (tpDevData.m_nSelectTP == -1) {
					continue;
				}
				iIdx = tpDevData.m_nSelectTP;
				if (iIdx - 1 < tpDevData.mListTPData.size()) {
				} else {
					continue;
				}
				tpData = tpDevData.mListTPData.get(iIdx - 1);
				value.dX = ((tpData.getStrTestTime() - m_CurrentDate .getTime()) / 1000 / 60) * this.m_fDensityX;			
				value.t1 = tpData.getT1();
				value.t2 = tpData.getT2();
				value.t3 = tpData.getT3();
				value.t4 = tpData.getT4();
				value.t5 = tpData.getT5();
				value.t6 = tpData.getT6();
				value.t7 = tpData.getT7();
				value.t8 = tpData.getT8();
				value.dy = tpData.getDY();
				value.time = tpData.getStrTestTime();

				if (Math.abs(nLongTime - value.time) > nRate) {
					continue;
				}
				
				this.m_fHintDistance = value.dX;
				m_strHintLineText = m_SimpleDateFormat.format(new Date(value.time));
				tpDevData.setSelectTDTP(value, nWarnMin);
				tpDevData.m_nSelectTP--;
			}	
		}
		this.m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
		invalidate();
		
	}
	
	/**
	 * 选择曲线向右移动
	 */
	public void hintLineMoveRight() {
		// Mirror of hintLineMoveLeft. The first pass sets nLongTime to the earliest next-reading
		// time, and returns when a next reading lies past the window end. A device already at its
		// last reading sets nLong to 0, which the min comparison never raises again. A device
		// without a usable selection gets nId - 1 of its first on-screen reading at or after
		// nLongTime, so the increment lands on it.
		if (m_ListAllTPData == null) {
			return;
		}
		
		m_nTouchTime = new Date().getTime();
		long nRate = 10 * 60 * 1000;
		int iIdx = 0;
		long nLong = new Date().getTime();
		Value value;
		TPData data;
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData tpDevData = m_ListAllTPData.get(i);
			if (tpDevData.m_nSelectTP + 1 >= tpDevData.mListTPData.size()) {
				nLong = 0;
				continue;
			}
			value = new Value();
			
			if (tpDevData.m_nSelectTP < 0 || tpDevData.m_nSelectTP >= tpDevData.mListTPData.size() - 1 || tpDevData.values.isEmpty()
					|| tpDevData.m_nSelectTP >= tpDevData.values.get(tpDevData.values.size() - 1).nidx) {
				for (int j = 0; j < tpDevData.mListScreenTPData.size(); j++) {
					data = tpDevData.mListScreenTPData.get(j);

					value.dX = ((data.getStrTestTime() - m_CurrentDate.getTime()) / 1000 / 60) * this.m_fDensityX;
					value.time = data.getStrTestTime();		
					
					if (nLongTime <= value.time) {
						tpDevData.m_nSelectTP = data.nId - 1;
						
						nLong = value.time;
						break;
					}
				}
				continue;
			} 
			
			data = tpDevData.mListTPData.get(tpDevData.m_nSelectTP + 1);
			if (data.lStrTestTime > m_ScreenEndDate.getTime()) {
				return;
			}
			value.time = data.getStrTestTime();
			if (nLong >= value.time) {
				nLong = value.time;
			}
		}
		if (nLong != 0) {
			nLongTime = nLong;
		}
		// Each device moves forward only when its next reading is within 10 minutes of nLongTime.
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData tpDevData = m_ListAllTPData.get(i);
			value = new Value();
			
			if (tpDevData.m_nSelectTP + 1 >= tpDevData.mListTPData.size()) {
				continue;
			}
			
			iIdx = tpDevData.m_nSelectTP;
			data = tpDevData.mListTPData.get(iIdx + 1);
					
			value.dX = ((data.getStrTestTime() - m_CurrentDate 	.getTime()) / 1000/ 60) * this.m_fDensityX;
			value.t1 = data.getT1();
			value.t2 = data.getT2();
			value.t3 = data.getT3();
			value.t4 = data.getT4();
			value.t5 = data.getT5();
			value.t6 = data.getT6();
			value.t7 = data.getT7();
			value.t8 = data.getT8();
			value.dy = data.getDY();
			value.time = data.getStrTestTime();
			
			if (Math.abs(nLongTime - value.time) > nRate) {
				continue;
			}
			
			this.m_fHintDistance = value.dX;
			m_strHintLineText = m_SimpleDateFormat.format(new Date(value.time));	
			tpDevData.setSelectTDTP(value, nWarnMin);
			tpDevData.m_nSelectTP++;
		}
		this.m_Context.sendBroadcast(new Intent("Intent.action.RefreshList"));
		invalidate();
		
	}
	

	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private GestureListener() {
		}

		/**
		 * Returning true on down makes GestureDetector keep delivering scroll and long-press
		 * callbacks for the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Enters hint mode only when data is loaded and the application has no upload flagged.
		 * Locks the parent's movement through setViewMove(true), stops auto-selection, and replays
		 * the event through onTouchEvent so that the down branch places the hint at the finger.
		 */
		@Override
		public void onLongPress(MotionEvent e) {		
			if (m_ListAllTPData != null && !m_App.m_bIsUpload) {
				((UI_Browse) m_Context).setViewMove(true);
				m_bLongPress = true;
				m_bScroll = false;
				onTouchEvent(e);
			}

		}

		/**
		 * distanceX is the previous x minus the current x, so a negative value means the finger
		 * moved right and earlier data comes into view. Scrolling is allowed until the left edge
		 * is two hours before the oldest reading, or the right edge twelve hours (720 minutes)
		 * past the newest; beyond that, the distance accumulates instead. The hint moves by the
		 * same amount, so it stays over the same reading.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			if (m_ListAllTPData == null) {
				return true;
			}
			((UI_Browse) m_Context).setViewMove(false);
			m_bScroll = true;
			m_bDrowHint = false;
			
			if (m_ListAllTPData.size() > 0) {
				if (distanceX <= 0) {// 上一条数据
					if (m_CurrentDate.getTime() >= mnMinTime - (1000 * 60 * 120)) {
						m_fDistanceToX += distanceX;
							if (m_fHintDistance != 0) {
								m_fHintDistance -= distanceX;
							}
							invalidate();
					}else {
						m_iScrollDistanceX += distanceX;
						if (m_bDownload) {
							if (m_iScrollDistanceX <= -150) {
								m_iScrollDistanceX = 0;
								m_bDownload = false;
								// Nothing older is fetched; message 1 turns download back on.
								handler.sendEmptyMessage(1);

							}
						}
					}
				} else {
					if (m_ScreenEndDate.getTime() <= mnMaxTime + (1000 * 60 * 720)) {
						m_fDistanceToX += distanceX;
						if (m_fHintDistance != 0) {
							m_fHintDistance -= distanceX;
						}
						invalidate();
					} else {
						m_iScrollDistanceX += distanceX;
						if (m_bDownload) {
							// After 150 px of overscroll to the right, and only if the last pull
							// started more than 5 s ago, a thread pulls newer rows for each real
							// device and posts message 0 to reload the chart; the derived
							// difference entries are skipped.
							if (m_iScrollDistanceX > 150) {
								m_iScrollDistanceX = 0;
								m_bDownload = false;
								if (((new Date().getTime() - m_nLastUploadTime) > 1000 * 5)) {
									m_ProDialog = ProgressDialog.show(m_Context, "", "正在加载数据！");
									m_nLastUploadTime = new Date().getTime();
									new Thread() {

										@Override
										public void run() {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// Message 6 dismisses the dialog after 500 ms, before
											// the pull itself runs.
											handler.sendEmptyMessage(6);
											for (int i = 0; i < m_ListAllTPData.size(); i++) {
												TPDevData tpDevData = m_ListAllTPData.get(i);	
												if (tpDevData.strDevNo.equals("环里温差") || tpDevData.strDevNo.equals("表里温差")) {
												} else {
													// An upload flagged on the application stops the
													// pull at this device.
													if (m_App.m_bIsUpload) {
														Log.i("main", "没刷新");
														m_bDownload = true;
														break;
													}
													
													update(tpDevData.strDevNo);
													Log.i("main", "手动刷新");
												}
											}
											m_bDownload = true;
											handler.sendEmptyMessage(0);
											m_nLastUploadTime = new Date().getTime();
										}
										
									}.start();
								} else {
									m_bDownload = true;
								}
							}
							
						}
					}

				}
			}
			return true;
		}
	}
	/**
	 * Pulls a device's newer rows from the remote database in pages and stores them in the local
	 * tpdata table. If a local maximum nldx exists, it asks for up to 200 rows with a greater
	 * nIdx; otherwise, for up to 300 rows from getDBMaxTime through the end of today.
	 */
	private void update(final String strDevNO) {
		Log.i("main", "update 开始  仪器 = " + strDevNO);
		// 单引号转义后再拼入查询语句
		String strDevNOSql = strDevNO.replace("'", "''");
		int iNum = 0;
		while (iNum < 3) {
			// beginTime and the nldx bound are recomputed on every pass, so each later page starts
			// after the rows just inserted.
			final String beginTime = getDBMaxTime(strDevNO);
		
			String endTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) ;	
			SQLConfiguration configuration = new SQLConfiguration();
			long nTime = getMaxNidx(strDevNO);
			if (nTime > 0) {
				configuration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where nIdx > '"
						+ nTime	+ "' and strDevNO = '" + strDevNOSql +"'  limit 200";
			} else {
				configuration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where strTestTime >= '"
						+ beginTime + "' and strTestTime <= '" + endTime + " 23:59:59' and strDevNO = '" + strDevNOSql + "'  limit 300";
			}

			// Device code passed with the query, taken from the application's m_RegisterTime.
			configuration.strDevID = m_App.m_RegisterTime;// 设备码
			nReturn = DatabaseOperation.querySQL(configuration, new OnNetWorkListener() {

				// Decodes each result row inside one local transaction: the first column as GBK
				// text for nldx, the second as a yyyy-MM-dd HH:mm:ss time. Rows whose nldx is
				// already stored are skipped. fT7 and fT8 start at -300, which getAllData's range
				// check treats as out of range, for payloads that lack those channels.
				@Override
				public void onSuccess() {
					try {
						List<QueryResult> queryResult = DatabaseOperation.mQueryResults;// 获取之前得到的数据		
				
						TPData tpData;
						m_App.m_SQLiteDatabase.beginTransaction();
						
						for (int i = 0; i < queryResult.size(); i++) {//循环得到的每一条数据
							QueryResult result = queryResult.get(i);
							tpData = new TPData();
							tpData.strNldx = new String(result.mResult.get(0), "gbk");
							tpData.strDevNo = strDevNO;
							tpData.lStrTestTime = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss")
									.parse(new String(result.mResult.get(1)))
									.getTime();
							
							tpData.fT7 = -300f;
							tpData.fT8 = -300f;
							tpData.fDY = 0;
							Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(
									"select * from tpdata where nldx = ? ",
									new String[] { tpData.strNldx });
							if (cursor.moveToFirst()) {
								cursor.close();
								continue;
							} else {
								cursor.close();
								// Payloads shorter than 13 bytes are skipped. Under 23 bytes they
								// hold one reading of big-endian signed 16-bit tenths: 0x01 0x2C
								// is 300, so 30.0, and 0xFF 0x9C is -256 + 156 = -100, so -10.0.
								// From 17 bytes on, two more channels follow and byte 16 goes to
								// fDY; otherwise fDY comes from byte 12.
								if (result.mResult.get(2).length < 23) {//获取单组数据
									if (result.mResult.get(2).length < 13) {
										continue;
									}
									tpData.fT1 = (((result.mResult.get(2)[0] << 8) + (result.mResult.get(2)[1] & 0xFF))) / 10f;
									tpData.fT2 = (((result.mResult.get(2)[2] << 8) + (result.mResult.get(2)[3] & 0xFF))) / 10f;
									tpData.fT3 = (((result.mResult.get(2)[4] << 8) + (result.mResult.get(2)[5] & 0xFF))) / 10f;
									tpData.fT4 = (((result.mResult.get(2)[6] << 8) + (result.mResult.get(2)[7] & 0xFF))) / 10f;
									tpData.fT5 = (((result.mResult.get(2)[8] << 8) + (result.mResult.get(2)[9] & 0xFF))) / 10f;
									tpData.fT6 = (((result.mResult.get(2)[10] << 8) + (result.mResult.get(2)[11] & 0xFF))) / 10f;
								
									if (result.mResult.get(2).length >= 17) {
										tpData.fT7 = (((result.mResult.get(2)[12] << 8) + (result.mResult.get(2)[13] & 0xFF))) / 10f;
										tpData.fT8 = (((result.mResult.get(2)[14] << 8) + (result.mResult.get(2)[15] & 0xFF))) / 10f;
										tpData.fDY = (result.mResult.get(2)[16] & 0xFF) / 10f;
									}
									else {
										tpData.fDY = (result.mResult.get(2)[12] & 0xFF) / 10f;
									}
									ContentValues values = new ContentValues();//在添加数据时调用 
									values.put("nldx", tpData.getNldx());
									values.put("strdevnO", tpData.strDevNo);
									values.put("strtesttime",tpData.getStrTestTime());
									values.put("t1", tpData.fT1);
									values.put("t2", tpData.fT2);
									values.put("t3", tpData.fT3);
									values.put("t4", tpData.fT4);
									values.put("t5", tpData.fT5);
									values.put("t6", tpData.fT6);
									values.put("t7", tpData.fT7);
									values.put("t8", tpData.fT8);
									values.put("dy", tpData.fDY);
									
									m_App.m_SQLiteDatabase.insert("tpdata", null, values);
								
								} else {//获取多组数据
									// Longer payloads have a 3-byte header, with byte 1 giving
									// fDY, followed by (length - 3) / 23 records of 23 bytes; any
									// extra bytes are ignored. Each record is 7 BCD time bytes,
									// seconds first, then eight 16-bit channels.
									tpData.fDY = (result.mResult.get(2)[1] & 0xFF) / 10f;
									int iSize = (result.mResult.get(2).length - 3) / 23;

									int t = 3;
									SimpleDateFormat m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");							
									String str;
									ContentValues values;
									for (int j = 0; j < iSize; j++) {								
										// 时间为BCD码
										str = String.format("20%02d-%02d-%02d %02d:%02d:%02d", 
												(result.mResult.get(2)[t + 6] >> 4) * 10 +  (result.mResult.get(2)[t + 6] & 0x0F),
												(result.mResult.get(2)[t + 4] >> 4) * 10 +  (result.mResult.get(2)[t + 4] & 0x0F),
												(result.mResult.get(2)[t + 3] >> 4) * 10 +  (result.mResult.get(2)[t + 3] & 0x0F),
												(result.mResult.get(2)[t + 2] >> 4) * 10 +  (result.mResult.get(2)[t + 2] & 0x0F),
												(result.mResult.get(2)[t + 1] >> 4) * 10 +  (result.mResult.get(2)[t + 1] & 0x0F),
												(result.mResult.get(2)[t + 0] >> 4) * 10 +  (result.mResult.get(2)[t + 0] & 0x0F));
								
										// Each BCD byte above is read as high nibble * 10 + low
										// nibble, so 0x23 gives 23. Byte t + 5 is not used, and
										// "20" is prefixed to the year.
										tpData.lStrTestTime = m_SimpleDateFormat.parse(str).getTime();
										t += 7;
							
										tpData.fT1 = (((result.mResult.get(2)[t + 0] << 8) + (result.mResult.get(2)[t + 1] & 0xFF))) / 10f;
										tpData.fT2 = (((result.mResult.get(2)[t + 2] << 8) + (result.mResult.get(2)[t + 3] & 0xFF))) / 10f;
										tpData.fT3 = (((result.mResult.get(2)[t + 4] << 8) + (result.mResult.get(2)[t + 5] & 0xFF))) / 10f;
										tpData.fT4 = (((result.mResult.get(2)[t + 6] << 8) + (result.mResult.get(2)[t + 7] & 0xFF))) / 10f;
										tpData.fT5 = (((result.mResult.get(2)[t + 8] << 8) + (result.mResult.get(2)[t + 9] & 0xFF))) / 10f; 
										tpData.fT6 = (((result.mResult.get(2)[t + 10] << 8) + (result.mResult.get(2)[t + 11] & 0xFF))) / 10f; 
										tpData.fT7 = (((result.mResult.get(2)[t + 12] << 8) + (result.mResult.get(2)[t + 13] & 0xFF))) / 10f;
										tpData.fT8 = (((result.mResult.get(2)[t + 14] << 8) + (result.mResult.get(2)[t + 15] & 0xFF))) / 10f;
										t += 16; 		
								
										values = new ContentValues();
										values.put("nldx", tpData.getNldx());
										values.put("strdevnO", tpData.strDevNo);
										values.put("strtesttime", tpData.getStrTestTime());
										values.put("t1", tpData.fT1);
										values.put("t2", tpData.fT2);
										values.put("t3", tpData.fT3);
										values.put("t4", tpData.fT4);
										values.put("t5", tpData.fT5);
										values.put("t6", tpData.fT6);
										values.put("t7", tpData.fT7);
										values.put("t8", tpData.fT8);
										values.put("dy", tpData.fDY);

										m_App.m_SQLiteDatabase.insert("tpdata", null, values);
									}
								}
							}
						}
					
					} catch (Exception e) {
						nReturn = 1;
						e.printStackTrace();
					} finally {
						m_App.m_SQLiteDatabase.setTransactionSuccessful();
						m_App.m_SQLiteDatabase.endTransaction();
					}
				}

				@Override
				public void onFailure(String result) {
				}

				@Override
				public void onLoading(long count, long current) {
				}
				
				
			});
			
			Log.i("main", "手动刷新  = " + nReturn);
			// The loop acts on the return code: 0 queries again from the new local maximum, 1
			// counts a failure and ends after three, and 3 ends at once. Any other code repeats
			// the query without counting.
			switch (nReturn) {
			case 0:
				iNum = 0;
				break;
			case 1:
				iNum++;
				break;
			case 3:
				iNum = 3;
				break;
			}
		}
		Log.i("main", "结束");
	}

	/**
	 * Returns the newest stored time for the device plus 2 s, so the remote lower bound starts
	 * after it. With no stored reading, MAX is null and reads as 0, so the bound becomes 60 days
	 * before now.
	 */
	public String getDBMaxTime(String strDevNO) {
		Cursor cursor = m_App.m_SQLiteDatabase.rawQuery("select MAX(strtesttime) from tpdata where strdevno = ? ", new String[]{strDevNO});
        cursor.moveToNext();
		long iTime = cursor.getLong(0);
		
		if (iTime == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.DATE, -60);
			iTime = calendar.getTime().getTime();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return m_SimpleDateFormat.format(iTime + 2 * 1000);
	}

	/**
	 * Returns the largest stored nldx for the device, parsed from text, or 0 when none is stored.
	 */
	public long getMaxNidx(String strDevNO) {
		long iTime = 0;
		Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(("select MAX(nldx) from tpdata where strdevno = ? "), new String[]{strDevNO});
        cursor.moveToNext();
        if (cursor.getString(0) != null) {
        	iTime = Integer.valueOf(cursor.getString(0));
        }
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return iTime;
	}

	/**
	 * Checks a frame: iReturn is above 0, 'H' 'C' are at the start, bytes 2 and 3 as a big-endian
	 * length equal iReturn, and the last byte equals the low 8 bits of the sum of all earlier
	 * bytes. For 'H', 'C', 0x00, 0x05 the sum is 72 + 67 + 0 + 5 = 144, so the fifth byte must be
	 * 0x90.
	 */
	public boolean checkReadResult(byte[] arr, int iReturn) {
		if (iReturn <= 0)
			return false;
		if (arr[0] != 'H' || arr[1] != 'C')// 握手
			return false;
		int iData = (arr[2] << 8) + (arr[3] & 0xFF);
		if (iData != iReturn)// 判断长度是否相同
			return false;

		iData = 0;
		for (int i = 0; i < iReturn - 1; i++) {
			iData += arr[i];// 对每个字节进行校验
		}
		if ((byte) (iData & 0xFF) != arr[iReturn - 1])
			return false;
		return true;
	}

	/**
	 * Values below the warning minimum are shown as dashes instead of a number.
	 */
	public String getTValue(float fValue) {
		if (fValue < nWarnMin) {
			return "— — —";
		} else {
			return fValue + "";
		}
	}

	/**
	 * Builds a new paint on each call. The text size is given in density-independent units, so 12
	 * at density 2.0 gives 24 px; 0 leaves the default text size.
	 */
	public Paint getPaint(Paint.Style style, float fStrokeWidth, int color, float fTextSize) {
		Paint paint = new Paint();
		paint.setStyle(style);
		// 设置画笔的宽度
		paint.setStrokeWidth(fStrokeWidth);
		paint.setColor(color);
		paint.setDither(true);
		if (fTextSize != 0) {
			paint.setTextSize(fTextSize * m_fDispDensity);
		}
		return paint;
	}

	/**
	 * The width and height recorded here size the layer bitmaps on the first draw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.m_iWidth = w;
		this.m_iHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * One-shot flag that makes drawXScale call initTempMaxMin after the screen lists are filled.
	 */
	public boolean bIsSetData;
	/**
	 * 设置开始时间等
	 */
	public void setBeginData(Date date) {
		// Moves the screen to start at the given date, resets scroll, hint and selection, and
		// requests a rescale and a bHaveData update. For spans over one day, it applies the same
		// backward shift as getAllData so the given day is the last one shown. Needs
		// m_ListAllTPData to be non-null.
		m_ScreenBeginDate = date;
		m_fHintDistance = 0;//移动曲线的提示线
		m_fDistanceToX = 0;
		m_bDrowHint = false;
		m_bTDRef = true;
		bIsSetData = true;
		m_strHintLineText = "";
		nLongTime = 0;
		if (m_iScreenDays > 1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(m_ScreenBeginDate);
			calendar.add(Calendar.HOUR, - (int) ((m_iScreenDays - 1) * 24));
			m_ScreenBeginDate = calendar.getTime();
		}
		for (int i = 0; i < m_ListAllTPData.size(); i++) {
			TPDevData tpData = m_ListAllTPData.get(i);
			tpData.m_nSelectTP = -1;
		}
		Log.i("main", "setBeginData  m_fDistanceToX= " + m_fDistanceToX);

		Log.i("main", "setBeginData = " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(m_nSQLMaxDate)));
		invalidate();
	}

	/**
	 * Time in milliseconds that the hint line points at; setBeginData and message 5 reset it to 0.
	 * The stepping and snapping code compares readings against it.
	 */
	long nLongTime;
	
	/**
	 * Appends readings to the device with the same number, then redraws. drawXScale stops at the
	 * first reading past the window end, so appended readings have to be later than the existing
	 * ones to show.
	 */
	public void setDownData(TPDevData tpDevData1) {
		if (m_ListAllTPData == null || tpDevData1 == null) {
			return;
		}
		for (int i = 0; i < this.m_ListAllTPData.size(); i++) {
			TPDevData tpDevData = m_ListAllTPData.get(i);
			if (tpDevData.strDevNo.equals(tpDevData1.strDevNo)) {
				tpDevData.mListTPData.addAll(tpDevData1.mListTPData);
			}
		}
		invalidate();
	}


}
