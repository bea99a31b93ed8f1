/*
 * Shows the selected project's recorded data as a scrollable graph, with a device list, a CheWei
 * picker and status controls for collected readings. onCreate registers two broadcast receivers,
 * opens the database, builds the views, loads records on a background thread and then installs
 * FragmentImage through imageTextTransform. Background work and receivers hand results back
 * through the numbered messages of the shared handler, which updates the date buttons and the
 * graph on the main thread. Selection state lives in the shared BaseAppaction (m_SelectPro,
 * m_SelectCheWei), and the chosen screen span and selection indexes are saved in SharedPreferences
 * so they survive restarts.
 */
package com.example.hc_tw60.browse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hc_tw60.BaseActivity;
import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.paraset.Dialog_TemperatureSet;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.DBOpenHelper;
import com.example.hc_tw60.utils.ProjectData;
import com.example.hc_tw60.utils.TPData;
import com.example.hc_tw60.utils.TPDevData;
import com.example.hc_tw60.utils.WarnTPData;
import com.geniuseoe.spiner.demo.widget.AbstractSpinerAdapter;
import com.geniuseoe.spiner.demo.widget.SpinerPopWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UI_Browse extends BaseActivity {

	/**
	 * Watches Wi-Fi and mobile connectivity so the refresh service is restarted with an interval
	 * that fits the connection.
	 */
	private WifiReceiver m_WifiReceiver;
	/**
	 * Created as a field initializer, so it is bound to the main thread; background threads and
	 * receivers post numbered messages here so every view change below runs on the UI thread.
	 */
	Handler handler = new Handler() {// 这里面写获取到数据之后想做的操作；

		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
				// obj is "begin;end", two yyyy-MM-dd dates separated by a semicolon; both buttons
				// are set, records for that range are reloaded, and the graph is redrawn from the
				// begin date.
				case 0:
					String string = (String) msg.obj;
					String[] strDate = string.split(";");
					m_strFagmentText = strDate[0];
					m_BtnBeginDate.setText(m_strFagmentText);
					m_BtnEndDate.setText(strDate[1]);
					initData(m_BtnBeginDate.getText() + "",
							m_BtnEndDate.getText() + "", false);
					// imageTextTransform leaves this flag false, so once the graph is installed
					// only the else branch runs.
					if (m_bIsFragmentGraph) {

					} else {
						try {
							m_FragmentImage.setData(
									m_SimpleDateFormat.parse(m_BtnBeginDate
											.getText()
											+ " 00:00:00"),
									m_iScreenDays,
									m_App.m_SelectCheWei,
									0);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					hiteProDialog();
					break;
				// Restarts the refresh service with the current end date and the interval chosen
				// by WifiReceiver (30 on Wi-Fi, the saved value or 120 on mobile).
				case 3:
					m_IntentRefreshService.putExtra("currentDate",
							m_strSystemTime);
					m_IntentRefreshService.putExtra("AutoRefreshTIME",
							m_iHttpRefreshTime);
					startService(m_IntentRefreshService);

					hiteProDialog();
					break;
				// obj is a full "yyyy-MM-dd HH:mm:ss" time of the newest record from initData;
				// only the date part before the space is kept as the graph start.
				case 4:

					String strDate1 = (String) msg.obj;
					String[] date1 = strDate1.split(" ");
					m_strFagmentImage = date1[0];
					m_BtnBeginDate.setText(date1[0]);

					break;
				// Reloads from the stored range start and redraws from m_strBeginDate, the date of
				// the newest record found by the last initData.
				case 5:
					if (m_bIsFragmentGraph) {

					} else {
						try {
							initData(m_strFagmentText, m_BtnEndDate.getText()
									+ "", true);
							m_FragmentImage.setData(
									m_SimpleDateFormat.parse(m_strBeginDate
											+ " 00:00:00"), m_iScreenDays,
									m_App.m_SelectCheWei, 0);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;

				// Shows the warning list held by the application, passing the service intent on to
				// the dialog.
				case 6:
					List<WarnTPData> listWarn = ((BaseAppaction) getApplication())
							.getWarnData();
					Dialog_TempWarn tempWarn = new Dialog_TempWarn(
							UI_Browse.this, listWarn, "", m_IntentRefreshService);
					tempWarn.show();
					break;
				// Sent after a date is picked; hides the browse bar and moves the graph start to
				// that date without reloading the CheWei.
				case 7:
					if (m_bIsFragmentGraph) {

					} else {
						try {
							m_strFagmentImage = m_BtnBeginDate.getText() + "";
							setViewMove(false);
							m_FragmentImage.setBeginData(m_SimpleDateFormat
									.parse(m_strFagmentImage + " 00:00:00"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				case 8:

					hiteProDialog();
					break;
				case 9:
					m_FragmentImage.setCurrentData();
					m_FragmentImage.refreshYaxisView();
					break;
				// obj is "flag/text": flag "1" shows an empty blue label, any other flag shows the
				// text in red parentheses, e.g. "0/x" shows "(x)".
				case 10:
					String WIFIORGPRS = msg.obj.toString();
					String[] strWIFI = WIFIORGPRS.split("/");
					if (strWIFI[0].equals("1")) {
						m_BtnWifiOrGPRS.setTextColor(Color.BLUE);
						m_strWifiStart = strWIFI[1];
						m_BtnWifiOrGPRS.setText("");
					} else {
						m_BtnWifiOrGPRS.setTextColor(Color.RED);
						m_strWifiStart = strWIFI[1];
						m_BtnWifiOrGPRS.setText("(" + m_strWifiStart + ")");
					}
					break;

				case 11:
					msg.obj.toString();
					break;

				case 12:
					imageTextTransform();
					break;
				case 13:
					m_FragmentImage.setDownData(m_upDateData);
					break;
				// Sent after a project change: views are rebuilt for the new selection, records
				// are loaded off the main thread, and message 12 then reinstalls the graph.
				case 14:
					initView();
					new Thread() {
						public void run() {
							initData(m_BtnBeginDate.getText() + "",
									m_BtnEndDate.getText() + "", true);
							handler.sendEmptyMessage(12);
						};
					}.start();
					break;
			}

		};
	};

	Dialog_ProjectList tdSelete;
	Dialog_QueryDate queryDate;
	Dialog_JiangWenWarn voltageWarn;

	private DBOpenHelper m_DBOpenHelper;
	private SQLiteDatabase m_SQLiteDatabase;
	private ProgressDialog m_ProgressDialog;

	private List<TPData> m_ListTPDatas;

	/**
	 * Begin date of the text range; message 5 reloads from it.
	 */
	private String m_strFagmentText;
	/**
	 * Date the graph starts drawing from; imageTextTransform copies it onto the begin button.
	 */
	private String m_strFagmentImage;

	/**
	 * Date part of the newest record found by initData, written from the loading thread.
	 */
	private String m_strBeginDate;

	/**
	 * End date of the selected project as yyyy-MM-dd, or today when the project has no end time.
	 */
	private String m_strSystemTime;
	private String m_strWifiStart;

	private BaseAppaction m_App;

	private TextView m_BtnBeginOrEndTime;
	private Button m_BtnBeginDate;
	private TextView m_BtnWifiOrGPRS;
	private Button m_BtnEndDate;
	private Button m_BtnTimeBucket;

	private Button m_btnSelPro;

	// 提供工程选择

	public ListView m_LvDevTD;

	public DevTDAdapter m_DevTDAdapter;

	private BaseAppaction m_BaseAppaction;

	private Button m_tvCheWei;

	private ListView m_lvCheWei;

	private boolean m_bIsFragmentGraph = true;
	private LinearLayout m_LLayoutReplace;

	private LinearLayout m_LyViewMove;

	/**
	 * Days of data shown across the screen; only the eight values in m_SpinnerDates are set, and
	 * it is saved under "ScreenDays"/"Days".
	 */
	private float m_iScreenDays = 1;

	private FragmentManager m_FragmentManager;

	private FragmentImage m_FragmentImage;

	private HttpDataReceiver m_HttpDataReceiver;
	private IntentFilter m_IntFilHttpData;
	private AlertDialog m_AlertDialog;
	private Intent m_IntentRefreshService;
	private SimpleDateFormat m_SimpleDateFormat;
	/**
	 * Refresh interval handed to the service as "AutoRefreshTIME"; WifiReceiver changes it per
	 * connection type.
	 */
	private int m_iHttpRefreshTime = 30;
	private DatePickerDialog m_DatePickerDialog;
	private float m_fGraphScrollDistanceToX;

	PopupWindow m_Window;

	TPDevData m_upDateData;

	String[] m_strDL = { "100 %", "100 %", "80 %", "80 %", "60 %", "40 %",
			"20 %", "0 %" };

	/**
	 * Reacts to broadcasts from the refresh service and other screens; each action is checked in
	 * turn, so one intent runs only the branches matching its action.
	 */
	public class HttpDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The collector button is disabled while an update is running and enabled again when
			// it finishes.
			if (intent.getAction().equals("Intent.action.UpadteDataFinish")) {
				m_btnDY.setClickable(true);
			}
			if (intent.getAction().equals("Intent.action.UpadteDataBegin")) {
				m_btnDY.setClickable(false);
			}
			// Sets the screen span from a position index; indexes outside m_SpinnerDates are
			// ignored, and each valid index maps to the same day count as in timeBucket, e.g. 3
			// gives 5 days.
			if (intent.getAction().equals("Intent.action.ACTION_POINTER")) {
				int nNumber = intent.getIntExtra("ACTION_POINTER", -1);
				if (nNumber < 0 || nNumber >= m_SpinnerDates.length)
				{
					return;
				}
				m_nRule = nNumber;
				m_BtnTimeBucket.setText("屏幕显示("
						+ m_SpinnerDates[nNumber] + ")");
				switch (m_nRule) {
					case 0:
						m_iScreenDays = (float) 0.5;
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
					case 6:
						m_iScreenDays = 20;
						break;
					case 7:
						m_iScreenDays = 30;
						break;
				}
				// Saved with commit so the next onCreate reads the same span.
				Editor editor = getSharedPreferences("ScreenDays", MODE_PRIVATE)
						.edit();
				editor.putFloat("Days", m_iScreenDays);
				editor.commit();
				m_LyViewMove.setVisibility(View.INVISIBLE);
			}

			if (intent.getAction().equals("Intent.action.HttpData")) {
				String devID = intent.getStringExtra("strDevNO");
				CheWei CW = m_App.m_SelectCheWei;
				boolean bIsSame = false;
				// The graph is refreshed only when the reporting device belongs to the selected
				// CheWei; a project without CheWeis leaves none selected (null).
				for (int i = 0; CW != null && i < CW.m_ListDevData.size(); i++) {
					TPDevData devData = CW.m_ListDevData.get(i);
					if (devData.strDevNo.equals(devID)) {
						bIsSame = true;
					}
				}
				if (bIsSame) {
					m_FragmentImage.setCurrentData();
				}

			}
			// Device list entries and the graph view are redrawn without reloading data.
			if (intent.getAction().equals("Intent.action.UpdateTD")) {
				m_DevTDAdapter.notifyDataSetChanged();
				m_FragmentImage.m_MyView.invalidate();
			}
			if (intent.getAction().equals("Intent.action.RLWarn")) {
				String strNO = intent.getStringExtra("StrNO");
				// Only one storage dialog is shown at a time; repeated broadcasts while it is open
				// are dropped.
				if (m_AlertDialog == null || !m_AlertDialog.isShowing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UI_Browse.this);
					builder.setTitle(" 提示信息");
					builder.setMessage("仪器:" + strNO + "存储空间不足10%，请删除");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int i) {

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					m_AlertDialog = builder.create();
					m_AlertDialog.show();
				}
			}
			if (intent.getAction().equals("Intent.action.RefreshList")) {
				m_DevTDAdapter.notifyDataSetChanged();
			}

			if (intent.getAction().equals("Intent.action.TCWarning")) {
				handler.sendEmptyMessage(6);
			}
			if (intent.getAction().equals("Intent.action.WifiOrGprs")) {
				String strWIFIORGPRS = intent.getStringExtra("WIFIORGPRS");
				if (strWIFIORGPRS == null || strWIFIORGPRS.split("/").length < 2) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = 10;
				msg.obj = strWIFIORGPRS;
				handler.sendMessage(msg);
			}
			// Every CheWei of the selected project is searched, not only the selected one, so a
			// warning for any of its devices marks the collector button.
			if (intent.getAction().equals("Intent.action.VoltageWarn")) {
				String StrNO = intent.getStringExtra("StrNO");
				for (int j = 0; j < m_App.m_SelectPro.mListCheWei.size(); j++) {
					CheWei wei = m_App.m_SelectPro.mListCheWei.get(j);
					for (int i = 0; i < wei.m_ListDevData.size(); i++) {
						TPDevData devData = wei.m_ListDevData.get(i);
						if (devData.strDevNo.equals(StrNO)) {
							Button btnDY = (Button) findViewById(R.id.ui_main_devVoltage);
							btnDY.setText("电量低");
							btnDY.setTextColor( Color.rgb(90, 150,255));
						}
					}
				}
			}
			// The extra must hold exactly three semicolon-separated fields, e.g. "a;b;c"; anything
			// else is ignored.
			if (intent.getAction().equals("Intent.action.HNTWarn")) {
				String strHNTWarn = intent.getStringExtra("HNTWarn");
				if (strHNTWarn == null) {
					return;
				}
				String[] parms = strHNTWarn.split(";");
				if (parms.length != 3) {
					return;
				}
				long receiveTime = intent.getLongExtra("ReceiveTime", 0);
				new Dialog_JiangWenWarn(UI_Browse.this, parms[0], parms[1],
						parms[2], receiveTime).show();
			}

		}

	}

	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Wi-Fi connected: the interval is reset to 30, the service is stopped, the label is
			// set through the same WifiOrGprs broadcast HttpDataReceiver handles, and message 3
			// starts the service again.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						m_iHttpRefreshTime = 30;
						stopService(m_IntentRefreshService);
						Intent wifiORgprs = new Intent(
								"Intent.action.WifiOrGprs");
						wifiORgprs.putExtra("WIFIORGPRS", "1/已连接");
						sendBroadcast(wifiORgprs);
						handler.sendEmptyMessage(3);
					}
				}
			}
			// Mobile connected: the interval comes from the "AutoRefresh" preferences, defaulting
			// to 120.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						SharedPreferences Refresh = getSharedPreferences(
								"AutoRefresh", MODE_PRIVATE);
						m_iHttpRefreshTime = Refresh.getInt("AutoRefreshTIME",
								120);
						stopService(m_IntentRefreshService);
						Intent wifiORgprs = new Intent(
								"Intent.action.WifiOrGprs");
						wifiORgprs.putExtra("WIFIORGPRS", "1/已连接");
						sendBroadcast(wifiORgprs);
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ui__browse);

		// The application object holds the selected project and CheWei that every method below
		// reads.
		m_App = (BaseAppaction) this.getApplicationContext();
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		m_WifiReceiver = new WifiReceiver();
		this.registerReceiver(m_WifiReceiver, wifiFilter);

		m_IntentRefreshService = new Intent(this, RefreshServer.class);
		m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		m_IntFilHttpData = new IntentFilter();
		m_IntFilHttpData.addAction("Intent.action.HttpData");
		m_IntFilHttpData.addAction("Intent.action.UpdateTD");
		m_IntFilHttpData.addAction("Intent.action.WifiOrGprs");
		m_IntFilHttpData.addAction("Intent.action.TCWarning");
		m_IntFilHttpData.addAction("Intent.action.VoltageWarn");
		m_IntFilHttpData.addAction("Intent.action.RLWarn");
		m_IntFilHttpData.addAction("Intent.action.RefreshList");
		m_IntFilHttpData.addAction("Intent.action.HNTWarn");
		m_IntFilHttpData.addAction("Intent.action.UpadteDataBegin");
		m_IntFilHttpData.addAction("Intent.action.ACTION_POINTER");
		m_IntFilHttpData.addAction("Intent.action.UpadteDataFinish");

		// The database must be open before initData runs on the thread started below; a failure
		// here is only printed.
		m_bIsActivityFinish = false;
		try {
			m_DBOpenHelper = new DBOpenHelper(getApplicationContext());

			m_SQLiteDatabase = m_DBOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_HttpDataReceiver = new HttpDataReceiver();
		this.registerReceiver(m_HttpDataReceiver, m_IntFilHttpData);

		// Span saved by timeBucket or the pointer broadcast; 1 day when nothing is stored.
		SharedPreferences screenDays = getSharedPreferences("ScreenDays",
				MODE_PRIVATE);
		m_iScreenDays = screenDays.getFloat("Days", 1);
		m_FragmentImage = new FragmentImage();
		// Must run before the thread below, which reads the date buttons that initView fills.
		initView();// ---加载控件------------------------------------

		new Thread() {
			public void run() {
				initData(m_BtnBeginDate.getText() + "",
						m_BtnEndDate.getText() + "", true);
			};
		}.start();

		// Installs the graph on the main thread; its begin date may later be corrected by message
		// 4 when the loading thread finds records.
		imageTextTransform();
		// A null view refreshes the collector label without opening the popup.
		devVoltage(null);

	}

	/**
	 * Loads all tpdata rows of the selected CheWei's devices between the start of the begin date
	 * and 23:59:00 of the end date, oldest first, into m_ListTPDatas. Any exception in parsing or
	 * querying is printed and leaves the list empty. When bIsInitBeginDate is set and rows exist,
	 * the newest row's date is sent as message 4.
	 */
	public void initData(final String string, String currentDate,
			boolean bIsInitBeginDate) {

		m_ListTPDatas = new ArrayList<TPData>();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long beginTime = simpleDateFormat.parse(string + " 00:00:00")
					.getTime();
			long endTime = simpleDateFormat.parse(currentDate + " 23:59:00")
					.getTime();

			m_ListTPDatas = new ArrayList<TPData>();
			List<TPDevData> listDev = m_App.m_SelectCheWei.m_ListDevData;
			String strDevNos = "";
			// The first two arguments are the time bounds and one placeholder follows per device,
			// e.g. two devices give "?,?" and four arguments.
			String[] args = new String[listDev.size() + 2];
			args[0] = beginTime + "";
			args[1] = endTime + "";
			for (int i = 0; i < listDev.size(); i++) {
				strDevNos += (i == 0) ? "?" : ",?";
				args[i + 2] = listDev.get(i).strDevNo;
			}
			Cursor cs = m_SQLiteDatabase.rawQuery(
					"select * from tpdata where strtesttime >= ? and strtesttime <= ? and strdevno in ("
							+ strDevNos + ") order by strtesttime asc", args);
			while (cs.moveToNext()) {
				m_ListTPDatas.add(new TPData(cs.getString(cs.getColumnIndex("nldx")),
						cs.getString(cs.getColumnIndex("strdevno")),
						cs.getLong(cs.getColumnIndex("strtesttime")),
						cs.getString(cs.getColumnIndex("ncnt")),
						cs.getFloat(cs.getColumnIndex("t1")), cs.getFloat(cs.getColumnIndex("t2")),
						cs.getFloat(cs.getColumnIndex("t3")), cs.getFloat(cs.getColumnIndex("t4")),
						cs.getFloat(cs.getColumnIndex("t5")), cs.getFloat(cs.getColumnIndex("t6")),
						cs.getFloat(cs.getColumnIndex("dy")),
						cs.getString(cs.getColumnIndex("struploadtime")),
						cs.getFloat(cs.getColumnIndex("t7")), cs.getFloat(cs.getColumnIndex("t8"))));
			}
			cs.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bIsInitBeginDate) {
			if (m_ListTPDatas != null && m_ListTPDatas.size() > 0) {
				// Rows are sorted ascending, so the last one is the newest.
				TPData tpData = m_ListTPDatas.get(m_ListTPDatas.size() - 1);
				String strDate = getDateToString(new Date(
						tpData.getStrTestTime()));
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = strDate;
				m_strBeginDate = strDate.split(" ")[0];
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Callers split the result on its single space to get the date part.
	 */
	public String getDateToString(final Date date) {
		String pass = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		return pass;
	}

	Button m_btnDY;

	/**
	 * Looks up the views, fills the date buttons from the selected project and attaches the CheWei
	 * and device lists; called again by message 14 after a project change.
	 */
	private void initView() {
		m_btnDY = (Button) findViewById(R.id.ui_main_devVoltage);

		m_BaseAppaction = (BaseAppaction) getApplication();
		m_btnSelPro = (Button) this.findViewById(R.id.btn_select_Pro);
		m_BtnBeginDate = (Button) this.findViewById(R.id.ui_browse_beginDate);
		m_BtnEndDate = (Button) this.findViewById(R.id.ui_browse_endDate);
		m_BtnTimeBucket = (Button) this
				.findViewById(R.id.ui_browse_timeBucket);
		// Spans below one day keep the fraction, e.g. 0.5 shows "0.5", while 10.0 is cast and
		// shows "10".
		if (m_iScreenDays < 1) {
			m_BtnTimeBucket.setText("屏幕显示(" + m_iScreenDays + "天)");
		} else {
			m_BtnTimeBucket.setText("屏幕显示(" + (int) m_iScreenDays + "天)");
		}

		m_BtnWifiOrGPRS = (TextView) this
				.findViewById(R.id.ui_browse_wifiOrGprs);
		m_BtnBeginOrEndTime = (TextView) this
				.findViewById(R.id.ui_browse_beginDateText);
		m_tvCheWei = (Button) this.findViewById(R.id.ui_browse_strDevNo);
		m_LLayoutReplace = (LinearLayout) this
				.findViewById(R.id.ui_browse_endDateLinear);
		m_LyViewMove = (LinearLayout) this
				.findViewById(R.id.ui_browse_viewMove);
		m_LyViewMove.setVisibility(View.INVISIBLE);
		m_LvDevTD = (ListView) this.findViewById(R.id.ui_browse_DevList);
		m_lvCheWei = (ListView) this.findViewById(R.id.ui_browse_CWList);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		if (m_App.m_SelectPro != null) {
			// End time -1 or 0 means the project has no end, so today is used.
			if ((m_App.m_SelectPro.nEndTime == -1
					|| m_App.m_SelectPro.nEndTime == 0))
				m_strSystemTime = simpleDateFormat.format(new Date());
			else
				m_strSystemTime = simpleDateFormat.format(new Date(
						m_App.m_SelectPro.nEndTime));
		}
		String strBeginTime = simpleDateFormat.format(new Date(
				m_App.m_SelectPro.nBeginTime));

		m_strFagmentImage = m_strSystemTime;
		m_strFagmentText = strBeginTime;
		m_BtnBeginDate.setText(strBeginTime);
		m_BtnEndDate.setText(m_strSystemTime);
		m_bIsShow = false;
		m_lvCheWei.setVisibility(View.GONE);

		this.m_btnSelPro.setText(m_App.m_SelectPro.strProName);
		m_tvCheWei.setText("");
		if (m_BaseAppaction.m_SelectCheWei != null)
			m_tvCheWei.setText(m_BaseAppaction.m_SelectCheWei.strCheWeiName);

		// Picking a CheWei saves its position under "Project"/"CheWeiNo", makes it the selection,
		// rebuilds the device list for it and redraws the graph from the begin date.
		m_lvCheWei.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int m_nSelectCheWeiNO, long id) {
				m_BaseAppaction.m_nSelectCheWeiNO = m_nSelectCheWeiNO;
				Editor Editor = getSharedPreferences("Project", MODE_PRIVATE)
						.edit();
				Editor.putInt("CheWeiNo", m_nSelectCheWeiNO);

				Editor.commit();

				m_BaseAppaction.m_SelectCheWei = m_BaseAppaction.m_SelectPro.mListCheWei
						.get(m_nSelectCheWeiNO);
				m_BaseAppaction.initTDColor();
				m_tvCheWei
						.setText(m_BaseAppaction.m_SelectCheWei.strCheWeiName);
				m_lvCheWei.setVisibility(View.GONE);

				if (m_App.m_SelectCheWei != null) {
					List<TPDevData> listTDDevData = m_App.m_SelectCheWei.m_ListDevData;
					m_DevTDAdapter = new DevTDAdapter(listTDDevData, UI_Browse.this,m_FragmentImage);
					m_LvDevTD.setAdapter(m_DevTDAdapter);
					setViewMove(false);
					Log.i("main", "m_lvCheWei 选择");
					try {
						m_FragmentImage.setData(
								m_SimpleDateFormat.parse(m_BtnBeginDate
										.getText() + " 00:00:00"),
								m_iScreenDays, m_App.m_SelectCheWei,
								0);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				m_bIsShow = false;

			}
		});

		// Toggles the CheWei list; nothing opens while no project or CheWei is selected.
		m_tvCheWei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_BaseAppaction.m_SelectPro == null
						|| m_BaseAppaction.m_SelectCheWei == null)
					return;
				if (m_bIsShow == false) {
					m_bIsShow = true;
					m_lvCheWei.setVisibility(View.VISIBLE);
					if (m_BaseAppaction.m_SelectPro != null) {
						CheWeiAdapter cwA = new CheWeiAdapter(
								m_BaseAppaction.m_SelectPro.mListCheWei,
								UI_Browse.this);
						m_lvCheWei.setAdapter(cwA);
					}
				} else {
					m_bIsShow = false;
					m_lvCheWei.setVisibility(View.GONE);
				}

			}
		});
		// With no CheWei selected the device list still gets an adapter, over an empty list.
		if (m_App.m_SelectCheWei != null) {
			List<TPDevData> listTDDevData = m_App.m_SelectCheWei.m_ListDevData;
			m_DevTDAdapter = new DevTDAdapter(listTDDevData, this,m_FragmentImage);
			m_LvDevTD.setAdapter(m_DevTDAdapter);

		} else {
			List<TPDevData> listTDDevData = new ArrayList<TPDevData>();
			m_DevTDAdapter = new DevTDAdapter(listTDDevData, this,m_FragmentImage);
			m_LvDevTD.setAdapter(m_DevTDAdapter);
		}
	}

	/**
	 * Builds one label per distinct device of the selected project from the dy value of its latest
	 * tpdata row, sets the collector button text and colour, and opens the label list under the
	 * button only when called from a click.
	 */
	public void devVoltage(View v) {
		Button btSelPro = (Button) this.findViewById(R.id.btn_select_Pro);

		int iCount = 0;

		List<String> listStringDY = new ArrayList<String>();
		String[] strDY = { "100%", "100%", "100%", "80%", "60%", "40%", "20%",
				"<10%" };
		boolean btnColor = false;
		for (int j = 0; j < m_App.m_SelectPro.mListCheWei.size(); j++) {
			CheWei wei = m_App.m_SelectPro.mListCheWei.get(j);
			for (int i = 0; i < wei.m_ListDevData.size(); i++) {
				TPDevData devData = wei.m_ListDevData.get(i);
				String StrNo = devData.strDevNo;
				// Entries whose number is one of these two fixed strings are skipped.
				if (devData.strDevNo.equals("表里温差")
						|| devData.strDevNo.equals("环里温差")) {
					continue;
				}
				boolean bIsSame = false;
				// Devices are deduplicated by characters 7 to 10 of their number, so two devices
				// sharing that suffix produce one label.
				for (int k = 0; k < listStringDY.size(); k++) {
					if (listStringDY.get(k).split(":").length > 1) {
						if (listStringDY.get(k).split(":")[0].equals("尾号"
								+ StrNo.substring(7, 11)))
							bIsSame = true;
					}
				}
				if (bIsSame == false) {
					Cursor cur = m_App.m_SQLiteDatabase
							.rawQuery(
									"select Max(strtesttime),dy from tpdata where strDevNo = ?",
									new String[] { StrNo });
					float val = 0;
					if (cur.moveToNext()) {
						val = cur.getFloat(1);
					}
					// (4.2-DY)*10
					iCount = (int) (42 - val * 10);
					if (val == 0)
						iCount = 0;
					if (iCount < 0)
						iCount = 0;
					if (iCount > strDY.length - 1)
						iCount = strDY.length - 1;
					if (iCount == strDY.length - 1)
						btnColor = true;
					cur.close();
					listStringDY.add("尾号" + StrNo.substring(7, 11) + ":   "
							+ strDY[iCount]);
				}
			}
		}

		String[] strRealDY = new String[listStringDY.size()];
		for (int i = 0; i < listStringDY.size(); i++) {
			strRealDY[i] = listStringDY.get(i);

		}
		m_btnDY.setText("采集器电量");
		m_btnDY.setTextColor(Color.WHITE);
		if (btnColor) {
			m_btnDY.setText("电量低");
			m_btnDY.setTextColor(Color.rgb(90, 150,255));
		}
		if (strRealDY.length == 0)
			return;
		if (v != null) {
			SpinerPopWindow mCustomPopWindow = new SpinerPopWindow(this);
			mCustomPopWindow.refreshData(strRealDY, 10000);

			mCustomPopWindow.setWidth(btSelPro.getWidth());
			int[] location = new int[2];
			// 获取在屏幕上的绝对坐标
			v.getLocationOnScreen(location);
			// The popup is as wide as the project button and its right edge lines up with v's,
			// e.g. v at x 500 and width 100 with a 300-wide project button places it from 300 to
			// 600.
			mCustomPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					- btSelPro.getWidth() + v.getWidth(), location[1]
					+ btSelPro.getHeight());
		}
	}

	/**
	 * Browse mode shows the left and right buttons that move the graph's hint line and marks the
	 * label; leaving it hides both.
	 */
	public void setViewMove(boolean bMove) {
		if (bMove) {
			m_LyViewMove.setVisibility(View.VISIBLE);
			m_BtnWifiOrGPRS.setText("(浏览模式)");
		} else {
			m_LyViewMove.setVisibility(View.INVISIBLE);
			m_BtnWifiOrGPRS.setText("");
		}
	}

	public void viewMoveLeft(View v) {
		m_FragmentImage.m_MyView.hintLineMoveLeft();
	}

	public void viewMoveRight(View v) {
		m_FragmentImage.m_MyView.hintLineMoveRight();
	}

	/**
	 * Positions here line up with the switch cases that set m_iScreenDays.
	 */
	private String[] m_SpinnerDates = { " 0.5天", " 1 天", " 2天", " 5 天", "10天",
			"15天", "20天", "30天" };
	private int m_nRule = 0;

	/**
	 * Opens the span list with the current span preselected; a stored span matching none of the
	 * eight values keeps the previous m_nRule. Picking an entry sets and saves the span, passes it
	 * to the graph and leaves browse mode.
	 */
	public void timeBucket(View v) {
		Button btn = (Button) v;
		if (m_iScreenDays == 0.5) {
			m_nRule = 0;
		}
		if (m_iScreenDays == 1) {
			m_nRule = 1;
		}
		if (m_iScreenDays == 2) {
			m_nRule = 2;
		}
		if (m_iScreenDays == 5) {
			m_nRule = 3;
		}
		if (m_iScreenDays == 10) {
			m_nRule = 4;
		}
		if (m_iScreenDays == 15) {
			m_nRule = 5;
		}
		if (m_iScreenDays == 20) {
			m_nRule = 6;
		}
		if (m_iScreenDays == 30) {
			m_nRule = 7;
		}

		SpinerPopWindow mCustomPopWindow = new SpinerPopWindow(this);
		mCustomPopWindow.refreshData(m_SpinnerDates, m_nRule);
		mCustomPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			public void onItemClick(int pos) {
				m_nRule = pos;
				btn.setText("屏幕显示(" + m_SpinnerDates[pos] + ")");
				switch (m_nRule) {
				case 0:
					m_iScreenDays = (float) 0.5;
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
				case 6:
					m_iScreenDays = 20;
					break;
				case 7:
					m_iScreenDays = 30;
					break;
				default:
					break;
				}
				try {
					// The parsed date is not used afterwards, but a begin text that fails to parse
					// skips saving and applying the new span.
					Date beginDate = m_SimpleDateFormat.parse(m_BtnBeginDate
							.getText() + " 00:00:00");

					Editor editor = getSharedPreferences("ScreenDays",
							MODE_PRIVATE).edit();
					editor.putFloat("Days", m_iScreenDays);
					editor.commit();
					m_FragmentImage.setDay(m_iScreenDays);
					m_LyViewMove.setVisibility(View.INVISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});
		// 显示窗口
		mCustomPopWindow.setWidth(v.getWidth());

		int[] location = new int[2];
		// 获取在屏幕上的绝对坐标
		v.getLocationOnScreen(location);
		// The popup opens above the button, offset by its own height.
		mCustomPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - mCustomPopWindow.getHeight());
	}

	/**
	 * Lists every project by name; picking one selects it and its first CheWei (or none when it
	 * has no CheWeis), then message 14 rebuilds the screen. Nothing opens while there are no
	 * projects or while m_bIsUpload is set.
	 */
	public void proSelect(View v) {

		if (m_App.m_ListProjectDatas.size() == 0) {
			Toast.makeText(this, "请新建工程", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_App.m_bIsUpload) {
			return;
		}
		final Button btn = (Button) v;
		final String[] strProName = new String[m_App.m_ListProjectDatas.size()];
		for (int i = 0; i < m_App.m_ListProjectDatas.size(); i++) {
			strProName[i] = m_App.m_ListProjectDatas.get(i).strProName;
		}
		SpinerPopWindow mCustomPopWindow = new SpinerPopWindow(this);
		mCustomPopWindow.refreshData(strProName, m_App.m_nSelectProNO);
		mCustomPopWindow
				.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
					public void onItemClick(int pos) {
						btn.setText(strProName[pos]);

						if (m_App.m_ListProjectDatas.size() > 0) {
							m_App.m_nSelectProNO = pos;
							m_App.m_SelectPro = m_App.m_ListProjectDatas
									.get(pos);
							if (m_App.m_SelectPro.mListCheWei.size() != 0) {
								m_App.m_SelectCheWei = m_App.m_SelectPro.mListCheWei
										.get(0);
								m_App.m_nSelectCheWeiNO = 0;
								// The project and CheWei positions are saved only when the new
								// project has CheWeis.
								Editor Editor = getSharedPreferences("Project",
										MODE_PRIVATE).edit();
								Editor.putInt("ProjectNo", pos);
								Editor.putInt("CheWeiNo", 0);
								Editor.commit();
							} else {
								m_App.m_SelectCheWei = null;
							}
							m_App.initTDColor();
						} else {
							m_App.m_SelectPro = new ProjectData();
							if (m_App.m_ListProjectDatas.size() > 0) {
								m_App.m_SelectPro = m_App.m_ListProjectDatas
										.get(0);
								m_App.m_nSelectProNO = 0;
							}
							m_App.m_SelectCheWei = new CheWei();
							if (m_App.m_SelectPro != null
									&& m_App.m_SelectPro.mListCheWei.size() > 0) {
								m_App.m_SelectCheWei = m_App.m_SelectPro.mListCheWei
										.get(0);
								m_App.initTDColor();
								m_App.m_nSelectCheWeiNO = 0;
							}
						}

						handler.sendEmptyMessage(14);
						devVoltage(null);// 电量
					}
				});
		// 显示窗口
		mCustomPopWindow.setWidth(v.getWidth());

		int[] location = new int[2];
		// 获取在屏幕上的绝对坐标
		v.getLocationOnScreen(location);
		mCustomPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] + v.getHeight());

	}

	/**
	 * Shows the popupwindow layout as a drop-down under v, as wide as v and 250 pixels high; a
	 * touch outside closes it.
	 */
	public void initPopupWindow(View v, int iHeight) {
		View contentView = View.inflate(this, R.layout.popupwindow, null);
		m_Window = new PopupWindow(contentView, v.getWidth(), 250);

		// 设置可以触摸弹出框以外的区域
		m_Window.setFocusable(true);
		m_Window.setOutsideTouchable(true);
		m_Window.setBackgroundDrawable(new BitmapDrawable());
		// 获取在屏幕上的绝对坐标
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 以下拉的方式显示
		m_Window.showAsDropDown(v);
	}

	/**
	 * True while the CheWei list is open.
	 */
	boolean m_bIsShow = false;
	/**
	 * Only one project list dialog is open at a time; it reports back through the handler.
	 */
	public void devSelect(View v) {
		if (tdSelete == null || !tdSelete.isShowing()) {
			tdSelete = new Dialog_ProjectList(this, handler);
			tdSelete.show();
		}
	}

	/**
	 * With the graph installed a date picker opens at today; before that the range dialog opens
	 * with the current begin and end dates, answering through message 0.
	 */
	public void setDate(View v) {

		if (!m_bIsFragmentGraph) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatter.format(new Date());
			String[] strBeginTime = date.split("-");
			if (m_DatePickerDialog == null || !m_DatePickerDialog.isShowing()) {
				m_DatePickerDialog = new DatePickerDialog(UI_Browse.this,
						mDateSetListener, Integer.valueOf(strBeginTime[0])
								.intValue(),
						Integer.valueOf(strBeginTime[1]).intValue() - 1,
						Integer.valueOf(strBeginTime[2]).intValue());
				m_DatePickerDialog.show();
			}
		} else {
			if (queryDate == null || !queryDate.isShowing()) {
				queryDate = new Dialog_QueryDate(UI_Browse.this, handler,
						m_BtnBeginDate.getText().toString(), m_BtnEndDate
								.getText().toString());
				queryDate.show();
			}
		}
	}

	/**
	 * Accepts a picked date only if it is not in the future, devices have data and at least one
	 * device's first point is before the end of that day; then the begin button is set and message
	 * 7 moves the graph.
	 */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			DatePicker picker = view;

			int nSelYear = picker.getYear();
			int nSelMonth = picker.getMonth();
			int nDay = picker.getDayOfMonth();

			String strBeginTime;
			// 月份和日期不足两位时前面补'0'
			if ((nSelMonth + 1) / 10 == 0) {
				if (nDay / 10 == 0) {
					strBeginTime = nSelYear + "-0" + (nSelMonth + 1) + "-0"
							+ nDay;
				} else {
					strBeginTime = nSelYear + "-0" + (nSelMonth + 1) + "-"
							+ nDay;
				}

			} else {
				if (nDay / 10 == 0) {
					strBeginTime = nSelYear + "-" + (nSelMonth + 1) + "-0"
							+ nDay;
				} else {
					strBeginTime = nSelYear + "-" + (nSelMonth + 1) + "-"
							+ nDay;
				}
			}
			long endTime;
			long beginTime;
			try {
				endTime = m_SimpleDateFormat.parse(strBeginTime + " 23:59:59")
						.getTime();

				beginTime = m_SimpleDateFormat.parse(
						strBeginTime + " 00:00:59").getTime();
				List<TPDevData> listDev = m_FragmentImage.getAllSQLDate();
				if (beginTime > System.currentTimeMillis()) {
					Toast.makeText(UI_Browse.this, "时间超过当前时间",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (listDev == null || listDev.size() == 0) {
					Toast.makeText(UI_Browse.this, "所注册的仪器没有数据",
							Toast.LENGTH_SHORT).show();
					return;
				}
				boolean bIsDon = false;
				for (int i = 0; i < listDev.size(); i++) {
					TPDevData dev = listDev.get(i);
					if (dev.mListTPData.size() == 0)
						continue;
					// 传过来的时间是点击日期的 23:59:59 获取的是第一个点
					long time = dev.mListTPData.get(0).getStrTestTime();
					if (endTime > time && beginTime < System.currentTimeMillis())
						bIsDon = true;
				}

				if (bIsDon) {
					m_BtnBeginDate.setText(strBeginTime);
					m_DatePickerDialog.dismiss();
					handler.sendEmptyMessage(7);
				} else
					Toast.makeText(UI_Browse.this,
							"在" + strBeginTime + "日期"+",没有数据", Toast.LENGTH_SHORT)
							.show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the statistics dialog over the graph's loaded data; the range is the visible screen
	 * once the graph is installed, else the date buttons.
	 */
	public void dataValue(View v) {
		if (m_App.m_bIsUpload)
			return;
		if (m_App.m_SelectPro == null) {
			Toast.makeText(this, "没有工程可以统计", Toast.LENGTH_SHORT).show();
			return;
		}
		String beginDate = "";
		String endeDate = "";
		if (!m_bIsFragmentGraph) {

			beginDate = m_FragmentImage.getScreenBeginDate();
			endeDate = m_FragmentImage.getScreenEndDate();
		} else {
			beginDate = m_BtnBeginDate.getText() + "";
			endeDate = m_BtnEndDate.getText() + "";
		}
		if (dataValue == null || !dataValue.isShowing()) {
			dataValue = new Dialog_DataValue(this,
					m_FragmentImage.getAllSQLDate(), beginDate, endeDate);
			dataValue.show();

		}
	}

	Dialog_DataValue dataValue;

	Dialog_TemperatureSet temperatureSet;

	/**
	 * Only one range dialog is open at a time; it reports through the handler.
	 */
	public void tempRange(View v) {
		if (temperatureSet == null || !temperatureSet.isShowing()) {
			temperatureSet = new Dialog_TemperatureSet(this, handler);
			temperatureSet.show();
		}
	}

	/**
	 * Installs FragmentImage in the content area, starting at m_strFagmentImage with the current
	 * span and scroll offset, and switches the date row to a single end-time field.
	 */
	public void imageTextTransform() {
		m_FragmentManager = getFragmentManager();
		FragmentTransaction t = m_FragmentManager.beginTransaction();

		m_BtnBeginDate.setText(m_strFagmentImage);
		m_LLayoutReplace.setVisibility(View.GONE);
		m_BtnBeginOrEndTime.setText("截止时间:");
		m_BtnTimeBucket.setClickable(true);

		try {
			m_FragmentImage.setData(
					m_SimpleDateFormat.parse(m_BtnBeginDate.getText()
							+ " 00:00:00"), m_iScreenDays,
					m_App.m_SelectCheWei, m_fGraphScrollDistanceToX);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		t.replace(R.id.ui_browse_THfragment, m_FragmentImage);
		t.commit();
		// Handler cases and setDate branch on this flag.
		m_bIsFragmentGraph = false;
	}

	/**
	 * Safe to call when no progress dialog was created.
	 */
	public void hiteProDialog() {
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	boolean m_bIsActivityFinish = false;
	public void ReturnUI(View v) {

		finish();
	}
	boolean m_bIsThreadStop = false;

	/**
	 * Receivers are unregistered, the refresh service is stopped and the graph timer cancelled
	 * before the database is closed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(m_HttpDataReceiver);

		unregisterReceiver(m_WifiReceiver);

		// A service started with startService keeps running after the activity is gone unless
		// stopped.
		this.stopService(m_IntentRefreshService);
		// So would the graph's touch timer.
		if (m_FragmentImage.m_MyView != null && m_FragmentImage.m_MyView.timer != null)
			m_FragmentImage.m_MyView.timer.cancel();

		if (m_SQLiteDatabase != null && m_SQLiteDatabase.isOpen()) {
			m_SQLiteDatabase.close();
		}
		super.onDestroy();

	}

}
