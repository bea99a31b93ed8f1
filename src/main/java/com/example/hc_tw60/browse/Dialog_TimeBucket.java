/*
 * Lets the user pick a time span of 1 to 30 days and reports the choice through a Handler supplied
 * by the caller. The caller's starting index becomes the spinner selection, and each selection
 * change updates both m_iPosition and the adapter's check mark. OK turns the index into a day
 * count and sends message 1 with the days in arg1 and the index in arg2, while Return sends
 * message 8. The dialog is dismissed in both cases.
 */
package com.example.hc_tw60.browse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class Dialog_TimeBucket extends Dialog implements View.OnClickListener {
    private Handler m_Handler;
    private Spinner m_SPTime;
    private Button m_BtnOK, m_BtnReturn;
    private String[] m_SpinnerDates = {" 1 天", " 5 天", "10天", "15天", "20天", "30天"};
    private Context m_Context;
    private int m_iPosition;
    private SpAdapter m_SpAdapter;

    /**
     * position should be an index into m_SpinnerDates, 0 to 5, since it goes to setSelection and
     * is echoed back in arg2.
     */
    public Dialog_TimeBucket(Context context, Handler handler, int position) {
        super(context);
        this.m_Context = context;
        this.m_Handler = handler;
        m_iPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is removed before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_time_bucket);
        initView();
    }

    private void initView() {
        m_BtnOK = (Button) findViewById(R.id.dialog_timeBucket_btnOK);
        m_BtnReturn = (Button) findViewById(R.id.dialog_timeBucket_btnReturn);
        m_SPTime = (Spinner) findViewById(R.id.dialog_timeBucket_timeSpinner);
        m_SpAdapter = new SpAdapter();
        m_SPTime.setAdapter(m_SpAdapter);
        // The caller's index is selected before the listener is attached.
        m_SPTime.setSelection(m_iPosition);
        m_SPTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter's mark in step so the open dropdown shows the check mark on
                // the chosen entry.
                m_SpAdapter.setSelect(position);
                m_iPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        m_BtnOK.setOnClickListener(this);
        m_BtnReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_timeBucket_btnOK:
                // Maps the index to days, for example index 3 gives 15; an index outside 0 to 5
                // leaves times at 0.
                int times = 0;
                switch (m_iPosition) {
                    case 0:
                        times = 1;
                        break;
                    case 1:
                        times = 5;
                        break;
                    case 2:
                        times = 10;
                        break;
                    case 3:
                        times = 15;
                        break;
                    case 4:
                        times = 20;
                        break;
                    case 5:
                        times = 30;
                        break;
                }
                dismiss();
                // Message.obtain takes a message from the shared pool; what 1 tells the handler
                // that a span was chosen.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = times;
                msg.arg2 = m_iPosition;
                m_Handler.sendMessage(msg);
                break;
            case R.id.dialog_timeBucket_btnReturn:
                // Return sends the empty message 8 before dismissing, so no day count or index is
                // carried.
                m_Handler.sendEmptyMessage(8);
                dismiss();
                break;
        }
    }

    class SpAdapter extends BaseAdapter {
        /**
         * Index that gets the highlight and check mark in the dropdown; it starts at 0 and changes
         * only through setSelect.
         */
        int mPosition;

        @Override
        public int getCount() {
            return m_SpinnerDates.length;
        }

        @Override
        public Object getItem(int position) {
            return m_SpinnerDates[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is given, so both branches set colour and text
            // again to overwrite the previous entry's look.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_Context).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setGravity(Gravity.LEFT);
            if (mPosition == position) {
                textView.setTextColor(Color.rgb(88, 198, 203));
                textView.setText(" " + m_SpinnerDates[position] + " ✓");
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setText(" " + m_SpinnerDates[position] + "  ");
            }
            textView.setTextSize(22);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(m_Context).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(m_SpinnerDates[position]);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(17);
            return convertView;
        }

        /**
         * notifyDataSetChanged makes the spinner redraw its rows so the check mark moves to the
         * new index.
         */
        public void setSelect(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }
    }
}
