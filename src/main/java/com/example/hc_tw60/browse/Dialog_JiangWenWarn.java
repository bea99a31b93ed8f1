/*
 * Shows a warning for one position of a project, with its content and collection time, and lets
 * the user pick how long to hold further warnings off. On OK, choices 1 to 5 write m_nCollectTime
 * plus 1, 2, 5, 10 or 24 hours into nWarnTime of the matching CheWei row. Choice 6 sets the
 * JiangWenVoiceFlag preference to false instead, and choice 0 changes nothing. The spinner
 * listener keeps m_iPosition in step with the selection that onClick reads.
 */
package com.example.hc_tw60.browse;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;

import java.text.SimpleDateFormat;

public class Dialog_JiangWenWarn extends Dialog implements OnClickListener {
	private Context m_Context;
	private BaseAppaction m_App;
	private Button m_btnOK;
	private TextView m_tvProName, m_tvCheWeiName, m_tvWarnContent,
			m_tvCollectTime;
	private Spinner m_spWarnSelect;
	private String m_strProName, m_strCheWeiName, m_strWarnContent;
	/**
	 * Epoch milliseconds; both the shown time and the hold-off end time are derived from it.
	 */
	private long m_nCollectTime;
	private int m_iPosition;// 选中的下拉列表
	/**
	 * The index into this array is the m_iPosition that onClick switches on, so reordering entries
	 * changes which delay each one applies.
	 */
	private String[] m_SpinnerDatas = new String[] { "实时报警", "1小时内不报警",
			"2小时内不报警", "5小时内不报警", "10小时内不报警", "24小时内不报警", "关闭降温报警" };

	public Dialog_JiangWenWarn(Context context, String strProName,
			String strCheWeiName, String strWarnContent, long nCollectTime) {
		super(context);
		m_Context = context;
		m_strProName = strProName;
		m_strCheWeiName = strCheWeiName;
		m_strWarnContent = strWarnContent;
		m_nCollectTime = nCollectTime;
		m_App = (BaseAppaction) m_Context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_jiangwenwarn);
		initView();
	}

	private void initView() {
		m_tvProName = (TextView) findViewById(R.id.dialog_jiangwen_pro);
		m_tvCheWeiName = (TextView) findViewById(R.id.dialog_jiangwen_chewei);
		m_tvWarnContent = (TextView) findViewById(R.id.dialog_jiangwen_warnconent);
		m_tvCollectTime = (TextView) findViewById(R.id.dialog_jiangwen_time);

		m_spWarnSelect = (Spinner) findViewById(R.id.dialog_tempwarn_spinner);
		m_btnOK = (Button) findViewById(R.id.dialog_tempwarn_btnOK);
		m_btnOK.setOnClickListener(this);

		m_tvProName.setText(m_strProName);
		m_tvCheWeiName.setText(m_strCheWeiName);
		m_tvWarnContent.setText(m_strWarnContent);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		// DateFormat.format accepts the long as a Number of milliseconds.
		m_tvCollectTime.setText(simpleDateFormat.format(m_nCollectTime));

		m_spWarnSelect.setAdapter(new SpinnerBaseAdapter());
		m_spWarnSelect.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// m_iPosition starts at 0, so pressing OK without choosing writes nothing.
				m_iPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_tempwarn_btnOK:
			// 0 means no database update; choice 2, for example, gives m_nCollectTime + 7,200,000
			// ms.
			long nWarntime = 0;
			switch (m_iPosition) {
			case 1: {
				nWarntime = m_nCollectTime + (1 * 60 * 60 * 1000);
				break;
			}
			case 2: {
				nWarntime = m_nCollectTime + (2 * 60 * 60 * 1000);
				break;
			}
			case 3: {
				nWarntime = m_nCollectTime + (5 * 60 * 60 * 1000);
				break;
			}
			case 4: {
				nWarntime = m_nCollectTime + (10 * 60 * 60 * 1000);
				break;
			}
			case 5: {
				// 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int before it is added
				// to the long.
				nWarntime = m_nCollectTime + (24 * 60 * 60 * 1000);
				break;
			}
			case 6: {
				// Only clears the preference flag; nWarntime stays 0, so the database row is not
				// touched.
				SharedPreferences sharedPreferences = m_Context
						.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("JiangWenVoiceFlag", false);
				editor.commit();
				break;
			}
			default:
				break;
			}
			if (nWarntime != 0) {
				ContentValues values = new ContentValues();
				values.put("nWarnTime", nWarntime);
				// Matches by project and position name, so every CheWei row sharing both names
				// gets the same nWarnTime.
				m_App.m_SQLiteDatabase.update("CheWei", values,
						"strProjectName = ? and strCheWeiName = ?",
						new String[] { m_strProName, m_strCheWeiName });
			}
			// Closes the dialog after OK whatever the choice.
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * getView and getDropDownView build the same 18sp item, so the closed spinner and its
	 * drop-down look alike.
	 */
	class SpinnerBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_SpinnerDatas.length;
		}

		@Override
		public Object getItem(int position) {
			return m_SpinnerDatas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(m_Context,
					R.layout.dialog_tempwarn_spinner_item, null);
			TextView tvDate = (TextView) view
					.findViewById(R.id.dialog_tempwarn_spinner_date);
			tvDate.setText(m_SpinnerDatas[position]);
			tvDate.setTextSize(18);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(m_Context,
					R.layout.dialog_tempwarn_spinner_item, null);
			TextView tvDate = (TextView) view
					.findViewById(R.id.dialog_tempwarn_spinner_date);
			tvDate.setText(m_SpinnerDatas[position]);
			tvDate.setTextSize(18);
			return view;
		}
	}
}
