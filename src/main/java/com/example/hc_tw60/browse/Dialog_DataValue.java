/*
 * Builds and shows a table with one row per position (CheWei) of the selected project, read
 * straight from the TPData table in the shared SQLite database. initListViewData fills
 * m_ListTPValue in three passes and keeps it index-aligned with mListCheWei. The first pass finds
 * each position's largest top, center or bottom reading in the date range and the time it came
 * from. The second reads every selected device at exactly that time, and the third fills slots
 * still at -3000 from readings within five minutes of it. ListAdapter renders the list; new dates
 * arrive from Dialog_QueryDate through m_Handler, which reruns the passes and sets a fresh
 * adapter.
 */
package com.example.hc_tw60.browse;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.TPDevData;
import com.example.hc_tw60.utils.TPValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists one row per position of the selected project: the highest top, center or bottom reading
 * between the begin and end dates on its buttons (at first the project's), the time it was read,
 * and every other reading taken at that moment.
 */
public class Dialog_DataValue extends Dialog implements OnClickListener {
	private Button m_BtnReturn, m_BtnBegin, m_BtnEnd;
	private ListView m_LVDataValue;
	private Context m_Context;
	private BaseAppaction m_Appaction;
	private List<TPDevData> m_ListAllTpValue;
	/**
	 * Dates as yyyy-MM-dd strings; they label the buttons, bound the queries, are handed to
	 * Dialog_QueryDate and are replaced by its reply.
	 */
	private String m_StrBeginDate, m_StrEndDate;
	/**
	 * One TPValue per CheWei, in the same order as mListCheWei; the later passes and the adapter
	 * pair them up by index.
	 */
	private List<TPValue> m_ListTPValue;
	/**
	 * MM/dd HH:mm formatter for the time column of each row.
	 */
	private SimpleDateFormat m_SimpleDateFormat;

	/**
	 * The button labels come from the selected project's nBeginTime and nEndTime. An nEndTime of
	 * -1 marks a project that has not ended, and it is labelled with today's date.
	 */
	public Dialog_DataValue(Context context, List<TPDevData> listAllTpValue,
			String strBeginDate, String strEndDate) {
		super(context);
		m_Context = context;
		m_ListAllTpValue = listAllTpValue;
		m_SimpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
		// m_SelectPro is read right here, so the application must already hold a selected project
		// when the dialog is built.
		m_Appaction = (BaseAppaction) m_Context.getApplicationContext();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		m_StrBeginDate = simpleDateFormat.format(new Date(
				m_Appaction.m_SelectPro.nBeginTime));
		if (m_Appaction.m_SelectPro.nEndTime != -1) {
			m_StrEndDate = simpleDateFormat.format(new Date(
					m_Appaction.m_SelectPro.nEndTime));
		} else {
			m_StrEndDate = simpleDateFormat.format(new Date());
		}
		// The list is built in the constructor, before onCreate, so the adapter set in initView
		// already has its rows.
		initListViewData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A touch outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_date_value);
		initView();
	}

	private void initView() {
		m_BtnReturn = (Button) findViewById(R.id.dialog_date_value_btnReturn);
		m_BtnBegin = (Button) findViewById(R.id.dialog_datevalue_btnBegin);
		m_BtnEnd = (Button) findViewById(R.id.dialog_datevalue_btnEnd);
		// The padding spaces around the date match the form the handler uses when the range
		// changes.
		m_BtnBegin.setText("  " + m_StrBeginDate + "  ");
		m_BtnEnd.setText("  " + m_StrEndDate + "  ");
		m_BtnReturn.setOnClickListener(this);
		m_BtnBegin.setOnClickListener(this);
		m_BtnEnd.setOnClickListener(this);
		m_LVDataValue = (ListView) findViewById(R.id.dialog_date_value_listview);
		m_LVDataValue.setAdapter(new ListAdapter());
	}

	/**
	 * Rebuilds m_ListTPValue from scratch; with no selected project or no positions, or when a
	 * date fails to parse, it returns with the list empty.
	 */
	public void initListViewData() {
		m_ListTPValue = new ArrayList<TPValue>();
		if (m_Appaction.m_SelectPro == null
				|| m_Appaction.m_SelectPro.mListCheWei.size() == 0) {
			return;
		}
		// The range runs from the start of the begin date to the end of the end date.
		long nBeginTime, nEndTime;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			nBeginTime = simpleDateFormat.parse(m_StrBeginDate + " 00:00:00").getTime();
			nEndTime = simpleDateFormat.parse(m_StrEndDate + " 23:59:59").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		// Pass 1: one TPValue per position, holding the largest top, center or bottom reading
		// across all of its selected devices.
		for (int i = 0; i < m_Appaction.m_SelectPro.mListCheWei.size(); i++) {
			CheWei cheWei = m_Appaction.m_SelectPro.mListCheWei.get(i);
			TPValue tpValue = new TPValue();
			tpValue.strCWName = cheWei.strCheWeiName;
			List<TPDevData> listDev = cheWei.m_ListDevData;
			for (int j = 0; j < listDev.size(); j++) {
				TPDevData tpDevData = listDev.get(j);
				// Devices with nIsSelect 0, and the two whose strDevNo equals these fixed strings,
				// are left out here and in both later passes.
				if (tpDevData.nIsSelect == 0
						|| tpDevData.strDevNo.equals("环里温差")
						|| tpDevData.strDevNo.equals("表里温差")) {
					continue;
				}
				int[] nTDLocation = tpDevData.nTDLocation;
				// Location codes: 1 surface, 2 top, 3 center, 4 bottom, 6 event
				for (int k = 0; k < nTDLocation.length; k++) {
					// Sensor slot k of a device maps to column t(k+1); a device whose slot 2 has
					// code 3 is queried on t3.
					switch (nTDLocation[k]) {
					case 2:
						// With max() and bare columns, SQLite takes strtesttime and nldx from the
						// row holding the maximum, so the time and index belong to the winning
						// reading.
						Cursor topCursor = m_Appaction.m_SQLiteDatabase
								.rawQuery(
										"select strtesttime,max(t" + (k + 1)
												+ "),nldx from TPData where "
												+ "strdevno = ? and strtesttime > ? and strtesttime < ?",
										new String[] {
												tpDevData.strDevNo,
												nBeginTime + "", nEndTime + "" });
						if (topCursor.moveToNext()) {
							long time = topCursor
									.getLong(topCursor
											.getColumnIndex("strtesttime"));
							float fTPValue = topCursor.getFloat(1);
							String strnldx = topCursor.getString(2);
							// Strict greater-than keeps the first device and slot that reached a
							// tied maximum.
							if (fTPValue > tpValue.fMaxTP) {
								tpValue.nTime = time;
								tpValue.fMaxTP = fTPValue;
								tpValue.nidx = strnldx;
							}

							if (topCursor != null && !topCursor.isClosed()) {
								topCursor.close();
							}

						}
						break;
					// Same query and update as the top case, so top, center and bottom sensors all
					// compete for one maximum per position.
					case 3:
						Cursor centerCursor = m_Appaction.m_SQLiteDatabase
								.rawQuery(
										"select strtesttime,max(t" + (k + 1)
												+ "),nldx from TPData where "
												+ "strdevno = ? and strtesttime > ? and strtesttime < ?",
										new String[] {
												tpDevData.strDevNo,
												nBeginTime + "", nEndTime + "" });
						if (centerCursor.moveToNext()) {
							long time = centerCursor.getLong(centerCursor
									.getColumnIndex("strtesttime"));
							float fTPValue = centerCursor.getFloat(1);
							String strnldx = centerCursor.getString(2);
							if (fTPValue > tpValue.fMaxTP) {
								tpValue.nTime = time;
								tpValue.nidx = strnldx;
								tpValue.fMaxTP = fTPValue;
							}
							if (centerCursor != null
									&& !centerCursor.isClosed()) {
								centerCursor.close();
							}
						}
						break;
					case 4:
						Cursor bottomCursor = m_Appaction.m_SQLiteDatabase
								.rawQuery(
										"select strtesttime,max(t" + (k + 1)
												+ "),nldx from TPData where "
												+ "strdevno = ? and strtesttime > ? and strtesttime < ?",
										new String[] {
												tpDevData.strDevNo,
												nBeginTime + "", nEndTime + "" });
						if (bottomCursor.moveToNext()) {
							long time = bottomCursor.getLong(bottomCursor
									.getColumnIndex("strtesttime"));
							String strnldx = bottomCursor.getString(2);
							float tpfValue = bottomCursor.getFloat(1);
							if (tpfValue > tpValue.fMaxTP) {
								tpValue.nTime = time;
								tpValue.fMaxTP = tpfValue;
								tpValue.nidx = strnldx;
							}
							if (bottomCursor != null
									&& !bottomCursor.isClosed()) {
								bottomCursor.close();
							}
						}
						break;
					default:
						break;
					}
				}
			}
			// Added even when nothing matched, so indexes stay aligned with mListCheWei.
			m_ListTPValue.add(tpValue);
		}
		// 查询对应的值
		{
			// Pass 2: for each position with a time, read every selected device at exactly that
			// strtesttime and copy each slot into the field for its location code.
			for (int i = 0; i < m_ListTPValue.size(); i++) {
				TPValue tpValue = m_ListTPValue.get(i);
				CheWei cheWei = m_Appaction.m_SelectPro.mListCheWei.get(i);
				// A position whose nTime is 0 is skipped here and in pass 3, and its time column
				// shows ---.
				if (tpValue.nTime == 0) {
					continue;
				}
				for (int j = 0; j < cheWei.m_ListDevData.size(); j++) {
					TPDevData tpDevData = cheWei.m_ListDevData.get(j);
					if (tpDevData.nIsSelect == 0
							|| tpDevData.strDevNo.equals("环里温差")
							|| tpDevData.strDevNo.equals("表里温差")) {
						continue;
					}
					Log.i("main", "测位" + tpValue.strCWName + "." + tpValue.nidx);
					// Exact time match, so only devices that logged at the same moment as the
					// maximum give values in this pass.
					Cursor cursor = m_Appaction.m_SQLiteDatabase.rawQuery(
							"select * from tpdata where strDevNo = ? and "
									+ "strtesttime = ?", new String[] {
									tpDevData.strDevNo, tpValue.nTime + "" });
					if (cursor.moveToFirst()) {
						// nTPValue[k] pairs slot k with column t(k+1); a later device at the same
						// position overwrites an earlier one for the same location code.
						float[] nTPValue = new float[] {
								cursor.getFloat(cursor.getColumnIndex("t1")),
								cursor.getFloat(cursor.getColumnIndex("t2")),
								cursor.getFloat(cursor.getColumnIndex("t3")),
								cursor.getFloat(cursor.getColumnIndex("t4")),
								cursor.getFloat(cursor.getColumnIndex("t5")),
								cursor.getFloat(cursor.getColumnIndex("t6")),
								cursor.getFloat(cursor.getColumnIndex("t7")),
								cursor.getFloat(cursor.getColumnIndex("t8")) };

						Log.i("main", "t1 = " + nTPValue[0]);

						for (int k = 0; k < tpDevData.nTDLocation.length; k++) {
							switch (tpDevData.nTDLocation[k]) {
							case 1:
								tpValue.fSurfaceTP = nTPValue[k];
								break;
							case 4:
								tpValue.fBottomTP = nTPValue[k];
								break;
							case 3:
								tpValue.fCentralTP = nTPValue[k];
								break;
							case 2:
								tpValue.fTopTP = nTPValue[k];
								break;
							case 6:
								tpValue.fEventTP = nTPValue[k];
								break;
							}
						}
					}
					cursor.close();
				}
			}
		}

		// 查找剩下的对应测位的温度
		for (int i = 0; i < m_ListTPValue.size(); i++) {
			TPValue tpValue = m_ListTPValue.get(i);
			CheWei cheWei = m_Appaction.m_SelectPro.mListCheWei.get(i);
			// 判断有没有值
			if (tpValue.nTime != 0) {
				for (int j = 0; j < cheWei.m_ListDevData.size(); j++) {
					TPDevData tpDevData = cheWei.m_ListDevData.get(j);
					if (tpDevData.nIsSelect == 0
							|| tpDevData.strDevNo.equals("环里温差")
							|| tpDevData.strDevNo.equals("表里温差")) {
						continue;
					}
					Cursor cursor = m_Appaction.m_SQLiteDatabase.rawQuery(
							"select * from tpdata where strDevNo = ? and "
									+ "strtesttime > ? and strtesttime < ? order by strTestTime",
							new String[] {
									tpDevData.strDevNo,
									(tpValue.nTime - (5 * 60 * 1000)) + "",
									(tpValue.nTime + (5 * 60 * 1000)) + "" });
					if (cursor.moveToFirst()) {
						float[] nTPValue = new float[] {
								cursor.getFloat(cursor.getColumnIndex("t1")),
								cursor.getFloat(cursor.getColumnIndex("t2")),
								cursor.getFloat(cursor.getColumnIndex("t3")),
								cursor.getFloat(cursor.getColumnIndex("t4")),
								cursor.getFloat(cursor.getColumnIndex("t5")),
								cursor.getFloat(cursor.getColumnIndex("t6")),
								cursor.getFloat(cursor.getColumnIndex("t7")),
								cursor.getFloat(cursor.getColumnIndex("t8")) };
						for (int k = 0; k < tpDevData.nTDLocation.length; k++) {
							switch (tpDevData.nTDLocation[k]) {
							case 1:
								// Only a value of -3000 is replaced, so pass 2's exact-time
								// readings and earlier devices in this loop are kept.
								if (tpValue.fSurfaceTP == -3000) {
									tpValue.fSurfaceTP = nTPValue[k];
								}
								break;
							case 4:
								if (tpValue.fBottomTP == -3000) {
									tpValue.fBottomTP = nTPValue[k];
								}
								break;
							case 3:
								if (tpValue.fCentralTP == -3000) {
									tpValue.fCentralTP = nTPValue[k];
								}
								break;
							case 2:
								if (tpValue.fTopTP == -3000) {
									tpValue.fTopTP = nTPValue[k];
								}
								break;
							case 6:
								if (tpValue.fEventTP == -3000) {
									tpValue.fEventTP = nTPValue[k];
								}
								break;
							}
						}
					}
					cursor.close();
				}
			}
		}

	}

	/**
	 * Builds each row from m_ListTPValue, inflating a new View on every call rather than reusing
	 * convertView.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_ListTPValue.size();
		}

		@Override
		public Object getItem(int position) {
			return m_ListTPValue.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(m_Context,
					R.layout.dialog_datavalue_listview_item, null);
			TextView tvNo, tvCWName, tvBottom, tvCenter, tvTop, tvSurface, tvEvent, tvCAtT, tvSAtT, tvSAE;

			tvNo = (TextView) view.findViewById(R.id.dialog_data_value_list_no);
			tvCWName = (TextView) view
					.findViewById(R.id.dialog_data_value_list_cwName);
			tvBottom = (TextView) view
					.findViewById(R.id.dialog_data_value_list_bootam);
			tvCenter = (TextView) view
					.findViewById(R.id.dialog_data_value_list_center);
			tvTop = (TextView) view.findViewById(R.id.dialog_data_value_list_top);
			tvSurface = (TextView) view
					.findViewById(R.id.dialog_data_value_list_Surface);
			tvEvent = (TextView) view
					.findViewById(R.id.dialog_data_value_list_Event);
			tvCAtT = (TextView) view
					.findViewById(R.id.dialog_data_value_list_centerandtop);
			tvSAtT = (TextView) view
					.findViewById(R.id.dialog_data_value_list_sufandtop);
			tvSAE = (TextView) view
					.findViewById(R.id.dialog_data_value_list_surandenver);

			tvCWName.setText(m_ListTPValue.get(position).strCWName);
			// A positive nTime prints as MM/dd HH:mm, anything else as ---.
			if (m_ListTPValue.get(position).nTime > 0) {
				tvNo.setText(m_SimpleDateFormat.format(new Date(m_ListTPValue
						.get(position).nTime)));
			} else {
				tvNo.setText("---");
			}
			// Readings of -60 or lower print as ---; the center column also blanks values of 600
			// and above.
			if (m_ListTPValue.get(position).fBottomTP > -60) {
				tvBottom.setText(m_ListTPValue.get(position).fBottomTP + "");
			} else {
				tvBottom.setText("---");
			}
			if (m_ListTPValue.get(position).fCentralTP > -60
					&& m_ListTPValue.get(position).fCentralTP < 600) {
				tvCenter.setText(m_ListTPValue.get(position).fCentralTP + "");
			} else {
				tvCenter.setText("---");
			}
			if (m_ListTPValue.get(position).fTopTP > -60) {
				tvTop.setText(m_ListTPValue.get(position).fTopTP + "");
			} else {
				tvTop.setText("---");
			}
			if (m_ListTPValue.get(position).fSurfaceTP > -60) {
				tvSurface.setText(m_ListTPValue.get(position).fSurfaceTP + "");
			} else {
				tvSurface.setText("---");
			}
			if (m_ListTPValue.get(position).fEventTP > -60) {
				tvEvent.setText(m_ListTPValue.get(position).fEventTP + "");
			} else {
				tvEvent.setText("---");
			}
			// Absolute difference between the maximum and the surface reading to one decimal: a
			// maximum of 35.2 and a surface of 20.0 give 15.2.
			if (m_ListTPValue.get(position).fMaxTP > -60
					&& m_ListTPValue.get(position).fSurfaceTP > -60) {
				tvCAtT.setText(""
						+ String.format("%.1f",
								Math.abs(m_ListTPValue.get(position).fMaxTP
										- m_ListTPValue.get(position).fSurfaceTP)));
			} else {
				tvCAtT.setText("---");
			}
			// Same for the maximum against the event reading, written to tvSAE.
			if (m_ListTPValue.get(position).fMaxTP > -60
					&& m_ListTPValue.get(position).fEventTP > -60) {
				tvSAE.setText(""
						+ String.format("%.1f",
								Math.abs(m_ListTPValue.get(position).fMaxTP
										- m_ListTPValue.get(position).fEventTP)));
			} else {
				tvSAE.setText("---");
			}

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_date_value_btnReturn:
			dismiss();
			break;
		// Both date buttons open the same date dialog with the current range.
		case R.id.dialog_datevalue_btnBegin:
			showTimeCheck();
			break;
		case R.id.dialog_datevalue_btnEnd:
			showTimeCheck();
			break;
		default:
			break;
		}
	}

	public void showTimeCheck() {
		// Dialog_QueryDate receives m_Handler to report the chosen range back.
		new Dialog_QueryDate(m_Context, m_Handler, m_StrBeginDate, m_StrEndDate)
				.show();
	}

	/**
	 * Expects msg.obj to be a String of begin and end dates joined by ';', taken as parts 0 and 1,
	 * then reruns the three passes and sets a new adapter so the list shows the new rows.
	 */
	Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strBAndE = (String) msg.obj;
			String[] tvBe = strBAndE.split(";");
			m_StrBeginDate = tvBe[0];
			m_StrEndDate = tvBe[1];
			m_BtnBegin.setText("  " + m_StrBeginDate + "  ");
			m_BtnEnd.setText("  " + m_StrEndDate + "  ");
			initListViewData();
			m_LVDataValue.setAdapter(new ListAdapter());
		}
	};
}
