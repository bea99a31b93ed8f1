/*
 * Shows a temperature alarm for one batch of readings and lets the user choose how long to silence
 * further alarms. The constructor builds the display text from the reading list, and onCreate
 * through initView fills the views and shows the alarm limits read from preferences. The spinner
 * selection is kept in m_iPosition until the OK button turns it into m_lTime. That value is either
 * written to every listed row of the WarnTPData table by updateWarnDataDelayed or, for the last
 * option, used to clear the voice flag; both paths start the service from the passed Intent with
 * today's date.
 */
package com.example.hc_tw60.browse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.DBOpenHelper;
import com.example.hc_tw60.utils.WarnTPData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Dialog_TempWarn extends Dialog implements View.OnClickListener {
    private TextView m_TVTNameAndTemp, m_TVDevNo, m_TVTime, m_TVTempwarnTCMax, m_TVTempwarnTCMin;
    private Spinner m_SPWarnTime;
    private String[] m_SpinnerDatas = {"实时报警","10分钟内不报警","30分钟内不报警","1小时内不报警",
                                        "2小时内不报警","关闭警报功能"};
    private Context m_Context;
    private String m_strTimeData, m_strContent, m_strDevNo;
    private Button m_BtnOk;
    /**
     * Index of the chosen spinner option, 0 to 5 in the order of m_SpinnerDatas; it stays 0 until
     * the listener reports another.
     */
    private int m_iPosition;
    /**
     * Set in onClick: -1 for the first option, 0 for the last, otherwise an absolute time in
     * milliseconds after which alarms resume.
     */
    long m_lTime = 0L;
    private List<WarnTPData> m_ListWarnData;
    private Intent m_IntentService;

    /**
     * The list must not be empty: device number, upload time and the delay base all come from its
     * first element, and get(0) throws on an empty list.
     */
    public Dialog_TempWarn(Context Context,
                           List<WarnTPData> data, String strDevNo, Intent intentService) {
        super(Context);
        this.m_Context = Context;
        m_ListWarnData = data;
        m_IntentService = intentService;
        // Joins one "name=temp℃" entry per reading with two spaces; the first temperature is
        // rounded to one decimal, so a single reading T1 at 38.46 gives "T1=38.5℃".
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < data.size(); i++) {
            WarnTPData item = data.get(i);
            if (i == 0) {
                sf.append(item.getStrTName() + "=" + String.format("%.1f", item.getTemp()) + "℃");
            } else {
                sf.append("  " + item.getStrTName() + "=" + item.getTemp() + "℃");
            }
        }
        m_strDevNo = data.get(0).getStrDevNo();
        // Shows the first reading's time as month-day hour:minute in the default time zone.
        m_strTimeData = new SimpleDateFormat("MM-dd HH:mm").format(new Date(data.get(0).getTime()));
        m_strContent = sf.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the title must happen before setContentView, otherwise requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Touching outside does not close the dialog, so it is left through the OK button or the
        // back key.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_tempwarn);
        initView();
    }

    private void initView() {
        m_TVDevNo = (TextView) findViewById(R.id.dialog_tempwarn_strDevNo);
        m_TVTime = (TextView) findViewById(R.id.dialog_tempwarn_time);
        m_TVTNameAndTemp = (TextView) findViewById(R.id.dialog_tempwarn_TnameAndTemp);
        m_TVDevNo.setText("仪器编号:  " + m_strDevNo);
        m_TVTime.setText("上传时间:  " + m_strTimeData);
        m_TVTNameAndTemp.setText(m_strContent);
        m_TVTempwarnTCMax = (TextView)findViewById(R.id.dialog_tempwarn_TC_Max);
        m_TVTempwarnTCMin = (TextView)findViewById(R.id.dialog_tempwarn_TC_min);
        // Limits come from the "TCWarnManager" preferences, with 100 and -100 when nothing is
        // stored; they are only shown here.
        SharedPreferences sp = m_Context.getSharedPreferences("TCWarnManager", Context.MODE_PRIVATE);
        int max = sp.getInt("TCWarnMax", 100);
        int min = sp.getInt("TCWarnMin",-100);
        m_TVTempwarnTCMax.setText("警报上限:  " + max);
        m_TVTempwarnTCMin.setText("警报下限:  " + min);
        // 警报时间选择
        m_BtnOk = (Button) findViewById(R.id.dialog_tempwarn_btnOK);
        m_BtnOk.setOnClickListener(this);
        m_SPWarnTime = (Spinner) findViewById(R.id.dialog_tempwarn_warnTime);
        m_SPWarnTime.setAdapter(new SpinnerBaseAdapter());
        // The listener only records the index; nothing is applied until OK is pressed.
        m_SPWarnTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
                // The delay options add to the first reading's timestamp, not to the current time;
                // for example a reading at T with option 2 gives T + 1,800,000 ms. The largest
                // product, 7,200,000, fits in int arithmetic.
                switch (m_iPosition) {
                    case 0:
                        m_lTime = -1L;
                        break;
                    case 1:
                        m_lTime = m_ListWarnData.get(0).getTime() + 10 * 60 * 1000;
                        break;
                    case 2:
                        m_lTime = m_ListWarnData.get(0).getTime() + 30 * 60 * 1000;
                        break;
                    case 3:
                        m_lTime = m_ListWarnData.get(0).getTime() + 60 * 60 * 1000;
                        break;
                    case 4:
                        m_lTime = m_ListWarnData.get(0).getTime() + 2 * 60 * 60 * 1000;
                        break;
                    case 5:
                        m_lTime = 0L;
                        break;
                }
                // -1 and 0 act as markers: -1 writes -1 into the delayed column at once, while 0
                // skips the database and instead stores voiceFlag false in the "VoiceFlag"
                // preferences before telling the service.
                if (m_lTime == -1L) {
                    updateWarnDataDelayed();
                    dismiss();
                } else if (m_lTime == 0L) {
                    SharedPreferences sp = m_Context.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("voiceFlag", false);
                    editor.commit();
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    m_IntentService.putExtra("currentDate", today);
                    m_IntentService.putExtra("voiceFlag", false);
                    m_Context.startService(m_IntentService);
                } else {
                    updateWarnDataDelayed();
                }
                dismiss();
                break;
        }
    }

    /**
     * Inflates a fresh row on each call, for both the closed spinner and its dropdown, with the
     * same 18sp text.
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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(m_Context, R.layout.dialog_tempwarn_spinner_item, null);
            TextView tv = (TextView) view.findViewById(R.id.dialog_tempwarn_spinner_date);
            tv.setText(m_SpinnerDatas[position]);
            tv.setTextSize(18);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(m_Context, R.layout.dialog_tempwarn_spinner_item, null);
            TextView tv = (TextView) view.findViewById(R.id.dialog_tempwarn_spinner_date);
            tv.setText(m_SpinnerDatas[position]);
            tv.setTextSize(18);
            return view;
        }
    }

    /**
     * Marks each listed reading's row, matched by id, with mode 1 and the current m_lTime, so it
     * must run after onClick has set m_lTime; it then closes the database and starts the service
     * with today's date and voiceFlag false.
     */
    public void updateWarnDataDelayed() {
        // 将本次报警记录标记为已处理并写入延迟时间, 然后通知服务刷新
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SQLiteDatabase db = new DBOpenHelper(m_Context).getWritableDatabase();
        for (int i = 0; i < m_ListWarnData.size(); i++) {
            WarnTPData info = new WarnTPData();
            info.setMode(1);
            db.execSQL("UPDATE WarnTPData SET mode = ? , delayed = ? WHERE id = ?",
                    new Object[]{1, m_lTime, m_ListWarnData.get(i).getId() + ""});
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        m_IntentService.putExtra("currentDate", today);
        m_IntentService.putExtra("voiceFlag", false);
        m_Context.startService(m_IntentService);
    }
}
