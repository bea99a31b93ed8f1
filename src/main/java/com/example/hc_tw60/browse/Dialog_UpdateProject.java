/*
 * Dialog for editing an existing project: it shows the project name, begin and end times and its
 * CheWei list, lets the user add, replace or remove CheWei items and pick new times, then checks
 * the input and writes it to the shared SQLite database. Time and list edits go straight into the
 * ProjectData passed in, while only the OK button writes the name and times to the Project,
 * CheWeiInfo and CheWei tables. Child dialogs report added or changed items through mHandler, and
 * a save is reported to the creator as message 0 on the handler it supplied.
 */
package com.example.hc_tw60.browse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.ProjectData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The dialog is its own click listener, and onClick dispatches by view id for the begin, finish,
 * add, update, delete and OK buttons.
 */
public class Dialog_UpdateProject extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private ListGJAdapter m_CWAdapter;
	private Button m_btnAddCheWei;
	private DatePickerDialog m_DatePickerDialog;
	
	private Button m_btnOk;
	/**
	 * Index of the tapped CheWei row, or -1 when none. Update and delete need it, and handler
	 * message 1 replaces the item at this index.
	 */
	int nSelectCW = -1;
	private ProjectData m_UpldatePro;
	private Handler m_proHandler;
	private ListView m_lvCheWei;
	private EditText m_etProName;
	private Button m_btnDeleteCheWei;
	private Button m_btnUpldateCheWei;
	private TextView m_tvTitle;
	private SimpleDateFormat m_SimpleDateFormat;
	private BaseAppaction app;
	private LinearLayout m_lyFinishTime;
	private Button m_btnBeginTime;
	private Button m_btnFinishTime;
	/**
	 * 0 while the begin time is being picked and 1 for the finish time. onClick sets it before
	 * calling DatePick so the callbacks know which field to check and store.
	 */
	private int m_nBeginOrFinish;

	/**
	 * Turns the picked day into yyyy-MM-dd text and stores it as the begin or end time after the
	 * order checks pass.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int yearSet, int monthSet,
				int daySet) {
			int nYear = picker.getYear();
			// DatePicker months are zero-based, so 1 is added before formatting.
			int nMonth = picker.getMonth() + 1;
			int nDay = picker.getDayOfMonth();
			// 月份和日期补零
			String strDate;
			// Month and day are padded to two digits: month 3 and day 7 give "-03-07".
			if (nMonth < 10) {
				if (nDay < 10) {
					strDate = nYear + "-0" + nMonth + "-0" + nDay;
				} else {
					strDate = nYear + "-0" + nMonth + "-" + nDay;
				}
			} else if (nDay < 10) {
				strDate = nYear + "-" + nMonth + "-0" + nDay;
			} else {
				strDate = nYear + "-" + nMonth + "-" + nDay;
			}
			try {
				if (m_nBeginOrFinish == 0) {
					// The pattern has no seconds, so parsing stops after the minutes; the begin
					// time becomes 00:00 of the chosen day.
					Date d1 = m_SimpleDateFormat.parse(strDate + " "
							+ "00:00:59");
					// An end time of -1 marks an unfinished project, so the order check against it
					// is skipped.
					if (d1.getTime() > m_UpldatePro.nEndTime
							&& m_UpldatePro.nEndTime != -1) {
						Toast.makeText(mContext, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
						return;
					}
					if (d1.getTime() > new Date().getTime()) {
						Toast.makeText(mContext, "开始时间不能大于当前时间", Toast.LENGTH_LONG).show();
						return;
					}
					m_UpldatePro.nBeginTime = d1.getTime();
					m_btnBeginTime.setText(strDate);
				} else {
					// Parsed as 23:59 of the chosen day, so the whole day counts as inside the
					// project.
					Date d1 = m_SimpleDateFormat.parse(strDate + " "
							+ "23:59:59");
					if (d1.getTime() < m_UpldatePro.nBeginTime) {
						Toast.makeText(mContext, "结束时间不能小于开始时间", Toast.LENGTH_LONG).show();
						return;
					}
					m_UpldatePro.nEndTime = d1.getTime();
					m_btnFinishTime.setText(strDate);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	public Dialog_UpdateProject(Context context, Handler proHandler,
			ProjectData pro) {
		super(context);
		mContext = context;
		app = (BaseAppaction) context.getApplicationContext();
		// One pattern both shows the stored millisecond times on the buttons and parses text back.
		// DatePick relies on the space it puts between date and time.
		m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		m_proHandler = proHandler;
		m_UpldatePro = pro;

	}

	/**
	 * Full-screen with no title, and not closed by touches outside. initView must run after
	 * setContentView because it looks up views in that layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_addproject);
		initView();

	}

	private void initView() {
		m_btnOk = (Button) findViewById(R.id.dialog_project_btnOk);
		m_btnAddCheWei = (Button) findViewById(R.id.dialog_project_addCheWei);
		m_btnDeleteCheWei = (Button) findViewById(R.id.dialog_project_deleteCheWei);
		m_btnUpldateCheWei = (Button) findViewById(R.id.dialog_project_updateCheWei);
		// The add-project layout is reused, so the update button and finish-time row are made
		// visible and the title is changed for editing.
		m_btnUpldateCheWei.setVisibility(View.VISIBLE);
		m_tvTitle = (TextView) findViewById(R.id.textView1);
		m_tvTitle.setText("修改工程");
		m_btnOk.setOnClickListener(this);
		m_btnAddCheWei.setOnClickListener(this);
		m_btnDeleteCheWei.setOnClickListener(this);
		m_btnUpldateCheWei.setOnClickListener(this);
		m_lvCheWei = (ListView) findViewById(R.id.dialog_cwList);
		// The adapter reads m_UpldatePro.mListCheWei directly, so any add, set or remove on that
		// list shows after notifyDataSetChanged.
		m_CWAdapter = new ListGJAdapter(mContext);
		m_lvCheWei.setAdapter(m_CWAdapter);
		m_lvCheWei.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept for the update and delete buttons and for handler message 1; the adapter
				// uses it only to highlight the row.
				nSelectCW = position;
				m_CWAdapter.setSelectItem(position);
			}
		});
		m_etProName = (EditText) findViewById(R.id.editText1);
		m_etProName.setText(m_UpldatePro.strProName);
		(findViewById(R.id.dialog_btnReturn))
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						Dialog_UpdateProject.this.dismiss();
					}
				});
		m_lyFinishTime = (LinearLayout) findViewById(R.id.finishLayout);
		m_lyFinishTime.setVisibility(View.VISIBLE);
		m_btnBeginTime = (Button) findViewById(R.id.m_btnBegin);
		m_btnFinishTime = (Button) findViewById(R.id.m_btnFinish);
		m_btnBeginTime.setText(m_SimpleDateFormat.format(new Date(
				m_UpldatePro.nBeginTime)));
		// -1 as end time is shown as the 未结束 text, which onClick later checks for.
		if (m_UpldatePro.nEndTime != -1) {
			m_btnFinishTime.setText(m_SimpleDateFormat.format(new Date(
					m_UpldatePro.nEndTime)));
		} else {
			m_btnFinishTime.setText("未结束");
		}
		m_btnBeginTime.setOnClickListener(this);
		m_btnFinishTime.setOnClickListener(this);
	}

	// 工程加入测位
	class ListGJAdapter extends BaseAdapter {
		public int selectItem = -1;
		private Context mContext;
		private List<CheWei> mListCW;
		ViewHolder holder;

		public ListGJAdapter(Context context) {
			mContext = context;
			// Holds the project's own list object, so it stays in step with mHandler and the
			// delete button.
			mListCW = m_UpldatePro.mListCheWei;
		}

		public int getSelectItem() {
			return selectItem;
		}

		// 选择项
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mListCW.size();
		}

		@Override
		public Object getItem(int position) {
			return mListCW.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, so convertView is not reused and each row gets
			// its own holder.
			View view = View.inflate(mContext, R.layout.ui_browse_project, null);
			holder = new ViewHolder(view);
			view.setTag(holder);

			holder.mCBNidx.setText(String.valueOf(position + 1) + ".");
			if (mListCW.get(position).isSelect) {
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_all_true);
			} else {
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_false);
			}
			// Flips the item's isSelect flag and redraws so the checkbox image follows it.
			holder.mCBNidx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mListCW.get(position).isSelect) {
						mListCW.get(position).isSelect = false;

					} else {
						mListCW.get(position).isSelect = true;

					}
					notifyDataSetChanged();

				}
			});
			holder.m_TVProject.setText(position + 1 + "."
					+ mListCW.get(position).strCheWeiName);
			// The chosen row gets an amber background and black text, and every other row is black
			// with amber text.
			if (selectItem != -1 && selectItem == position) {
				view.setBackgroundColor(Color.rgb(246, 184, 0));
				holder.m_TVProject.setTextColor(Color.BLACK);
			} // 否则更新选项的背景
			else if (selectItem != position) {
				view.setBackgroundColor(Color.BLACK);
				// 其他项的字体颜色恢复成默认颜色
				holder.m_TVProject.setTextColor(Color.rgb(246, 184, 0));
			}
			return view;

		}

		class ViewHolder {
			CheckBox mCBNidx;
			TextView m_TVProject;

			public ViewHolder(View view) {
				mCBNidx = (CheckBox) view
						.findViewById(R.id.project_checkboxID);
				// The checkbox is hidden in this dialog, so rows show only the numbered name.
				mCBNidx.setVisibility(View.GONE);
				m_TVProject = (TextView) view.findViewById(R.id.tv_projectName);
				m_TVProject.setTextColor(Color.rgb(246, 184, 0));
			}
		}
	}

	/**
	 * Takes results from the add and update child dialogs. what 0 appends the CheWei in msg.obj
	 * and what 1 replaces the item at nSelectCW, so the selection must not change between opening
	 * the update dialog and its reply. Other what values are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			CheWei mTem;
			switch (msg.what) {
			case 0:
				// 添加通道
				mTem = (CheWei) msg.obj;
				m_UpldatePro.mListCheWei.add(mTem);
				m_CWAdapter.notifyDataSetChanged();
				break;
			case 1:
				// 修改通道
				mTem = (CheWei) msg.obj;
				m_UpldatePro.mListCheWei.set(nSelectCW, mTem);
				m_CWAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m_btnBegin:
			m_nBeginOrFinish = 0;
			// The button text has the form yyyy-MM-dd HH:mm, which DatePick splits at the space.
			String strBegin = "" + m_btnBeginTime.getText();
			DatePick(strBegin);
			break;
		case R.id.m_btnFinish:
			m_nBeginOrFinish = 1;
			String strFinish;
			// An unfinished project has no end date to start from, so the picker opens at the
			// current time.
			if (!m_btnFinishTime.getText().equals("未结束")) {
				strFinish = "" + m_btnFinishTime.getText();
			} else {
				strFinish = m_SimpleDateFormat.format(new Date());
			}
			DatePick(strFinish);
			break;
		case R.id.dialog_project_updateCheWei:
			if (nSelectCW == -1) {
				Toast.makeText(mContext, "没有可选中的通道", Toast.LENGTH_SHORT).show();
			} else {
				// The selected item and the project go to the child dialog, which replies through
				// mHandler.
				new Dialog_UpldateTDSelete(mContext, m_UpldatePro.mListCheWei.get(nSelectCW),
						m_UpldatePro, mHandler).show();
			}
			break;
		// 添加测位
		case R.id.dialog_project_addCheWei:
			Dialog_TDSelete m_Dialog = new Dialog_TDSelete(mContext,
					m_UpldatePro, mHandler);
			m_Dialog.show();
			break;
		case R.id.dialog_project_btnOk:

			// The checks run in order, and the first one that fails shows a toast and keeps the
			// dialog open: a blank name, a begin time after a set end time, or a begin time in the
			// future.
			if (m_etProName.getText().toString().trim().length() == 0) {
				Toast.makeText(mContext, "工程名称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (m_UpldatePro.nBeginTime > m_UpldatePro.nEndTime
					&& m_UpldatePro.nEndTime != -1) {
				Toast.makeText(mContext, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
				return;
			}
			if (m_UpldatePro.nBeginTime > new Date().getTime()) {
				Toast.makeText(mContext, "开始时间不能大于当前时间", Toast.LENGTH_LONG).show();
				return;
			}
			// 判断工程名称是否重复
			boolean isContain = false;
			// If the name is unchanged, the loop breaks on its first pass. Otherwise any project
			// with the entered name sets isContain. An empty project list skips the loop and
			// allows the save.
			for (int i = 0; i < app.m_ListProjectDatas.size(); i++) {
				ProjectData mInfo = app.m_ListProjectDatas.get(i);
				if (m_UpldatePro.strProName.equals(m_etProName.getText()
						.toString().trim())) {
					// 名称没有修改
					break;
				}
				if (mInfo.strProName.equals(m_etProName.getText().toString()
						.trim())) {
					isContain = true;
					break;
				}
			}
			if (isContain) {
				Toast.makeText(mContext, "工程名称不能重复", Toast.LENGTH_LONG).show();
				return;
			}

			// 修改数据库
			ContentValues values = new ContentValues();
			// The Project row is found by the old name and gets the new times and name. The
			// CheWeiInfo and CheWei rows are then renamed by the same key so they stay linked to
			// the project.
			values.put("beginTime", m_UpldatePro.nBeginTime);
			values.put("endTime", m_UpldatePro.nEndTime);
			values.put("strProjectName", m_etProName.getText().toString()
					.trim());
			app.m_SQLiteDatabase.update("Project", values,
					"strProjectName = ?", new String[] { m_UpldatePro.strProName });
			values.clear();
			values.put("strProjectName", m_etProName.getText().toString()
					.trim());
			app.m_SQLiteDatabase.update("CheWeiInfo", values,
					"strProjectName = ?", new String[] { m_UpldatePro.strProName });
			values.clear();
			values.put("strProjectName", m_etProName.getText().toString()
					.trim());
			app.m_SQLiteDatabase.update("CheWei", values, "strProjectName = ?",
					new String[] { m_UpldatePro.strProName });

			app.init();

			// Message 0 tells the dialog's creator that the project was saved.
			m_proHandler.sendEmptyMessage(0);
			dismiss();
			break;
		// 删除测位
		case R.id.dialog_project_deleteCheWei:
			if (nSelectCW == -1) {
				Toast.makeText(mContext, "没有选中的测位", Toast.LENGTH_SHORT).show();
			} else {
				// 从列表中删除
				m_UpldatePro.mListCheWei.remove(nSelectCW);
				nSelectCW = -1;
			}
			// Runs on both branches so the list redraws.
			m_CWAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Opens a date-and-time picker seeded from text of the form yyyy-MM-dd HH:mm. The text must
	 * hold a space and both parts, or the splits and Integer.valueOf calls fail.
	 */
	public void DatePick(String strBegin) {
		String strDate = strBegin.split(" ")[0];
		String s[] = strDate.split("-");
		View dialog = null;
		dialog = View.inflate(mContext, R.layout.date_time_picker, null);
		final DatePicker datePicker = ((DatePicker) dialog
				.findViewById(R.id.new_act_date_picker));
		final TimePicker timePicker = ((TimePicker) dialog
				.findViewById(R.id.new_act_time_picker));
		// Blocking descendant focus stops the pickers' inner text fields from taking focus.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// The text holds a one-based month, so 1 is subtracted for the picker.
		datePicker.init(Integer.valueOf(s[0]), Integer.valueOf(s[1]) - 1,
				Integer.valueOf(s[2]), null);

		String s1 = strBegin.split(" ")[1];
		String[] s2 = s1.split(":");

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Integer.valueOf(s2[0]));
		timePicker.setCurrentMinute(Integer.valueOf(s2[1]));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		alertDialog.setView(dialog);
		alertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						try {
							// Rebuilt in the same year-month-day hour:minute order as the pattern,
							// with the month turned back to one-based.
							String strDate = datePicker.getYear()
									+ "-"
									+ (datePicker.getMonth() + 1)
									+ "-"
									+ datePicker.getDayOfMonth()
									+ " "
									+ timePicker.getCurrentHour()
									+ ":"
									+ timePicker.getCurrentMinute();
							if (m_nBeginOrFinish == 0) {
								// Parsing reads the date, hour and minute and stops before the
								// appended suffix, so the chosen time of day is kept. The checks
								// match those in mDateSetListener.
								Date d1 = m_SimpleDateFormat.parse(strDate
										+ " " + "00:00:59");
								if (d1.getTime() > m_UpldatePro.nEndTime
										&& m_UpldatePro.nEndTime != -1) {
									Toast.makeText(mContext, "开始时间不能大于结束时间", Toast.LENGTH_LONG)
											.show();
									return;
								}
								if (d1.getTime() > new Date().getTime()) {
									Toast.makeText(mContext, "开始时间不能大于当前时间", Toast.LENGTH_LONG)
											.show();
									return;
								}
								m_UpldatePro.nBeginTime = d1.getTime();
								// The button keeps both date and time, so a later DatePick can
								// split the text again.
								m_btnBeginTime.setText(strDate);
							} else {
								Date d1 = m_SimpleDateFormat.parse(strDate
										+ " " + "23:59:59");
								if (d1.getTime() < m_UpldatePro.nBeginTime) {
									Toast.makeText(mContext, "结束时间不能小于开始时间", Toast.LENGTH_LONG)
											.show();
									return;
								}
								m_UpldatePro.nEndTime = d1.getTime();
								m_btnFinishTime.setText(strDate);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
		alertDialog.show();

	}
}
