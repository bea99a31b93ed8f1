/*
 * Lets the user choose a begin and end date for a query and reports the pair back through a
 * Handler. Each date button holds its date as yyyy-MM-dd text. Tapping a date button opens a
 * DatePickerDialog seeded from that text. The one shared listener writes the picked date back to
 * the button that m_bBeginDateOrEndDate marks. OK parses both texts, and only if the end is not
 * before the begin does it save them, send them to the handler and close.
 */
package com.example.hc_tw60.browse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.example.hc_tw60.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Dialog_QueryDate extends Dialog implements View.OnClickListener {
    private Context m_Context;
    private Handler m_Handler;
    private Button m_BtnBegin;
    private Button m_BtnEnd;
    private Button m_BtnOK;
    private Button m_BtnReturn;
    private DatePickerDialog m_DatePickerDialog;
    private String m_strBeginDate;
    private String m_strEndDate;

    /**
     * True when the picker was opened from the begin button and false when opened from the end
     * button. Both pickers share m_DateSetListener, which reads this flag to choose which button
     * gets the date.
     */
    boolean m_bBeginDateOrEndDate;

    /**
     * Last date picked. The month is zero-based, as DatePicker returns it.
     */
    int m_iYears;
    int m_iMonths;
    int m_iDays;

    /**
     * strBegin and strEnd must be yyyy-MM-dd text, because onClick splits the button text on "-"
     * and parses three integers from it.
     */
    public Dialog_QueryDate(Context context, Handler handler, String strBegin, String strEnd) {
        super(context);
        m_Context = context;
        m_Handler = handler;
        m_strBeginDate = strBegin;
        m_strEndDate = strEnd;
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);
        // This must run before initView, since findViewById looks up views in the layout set here.
        setContentView(R.layout.dialog_query_date);

        initView();
    }

    private void initView() {
        m_BtnBegin = findViewById(R.id.dialog_querDate_btnDate);
        m_BtnEnd = findViewById(R.id.dialog_querDate_btnTime);
        m_BtnOK = findViewById(R.id.dialog_querDate_btnOK);
        m_BtnReturn = findViewById(R.id.dialog_querDate_btnReturn);

        m_BtnBegin.setOnClickListener(this);
        m_BtnEnd.setOnClickListener(this);
        m_BtnOK.setOnClickListener(this);
        m_BtnReturn.setOnClickListener(this);

        // The button texts are the only place the current choice is kept. OK and the pickers both
        // read the dates from them.
        m_BtnBegin.setText(m_strBeginDate);
        m_BtnEnd.setText(m_strEndDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_querDate_btnDate:
                String strTimeBegin = m_BtnBegin.getText().toString();
                String [] strbegin=strTimeBegin.split("-");

                m_bBeginDateOrEndDate = true;
                // The month is decremented because DatePickerDialog takes zero-based months. For
                // example, text ending in "-03-05" opens the picker at month index 2, day 5.
                m_DatePickerDialog=new DatePickerDialog(m_Context,m_DateSetListener,Integer.valueOf(strbegin[0]),Integer.valueOf(strbegin[1])-1,Integer.valueOf(strbegin[2]));
                m_DatePickerDialog.setCancelable(false);
                m_DatePickerDialog.show();
                break;
            case R.id.dialog_querDate_btnTime:
                String strTimeEnd = m_BtnEnd.getText().toString();
                String [] strend=strTimeEnd.split("-");

                m_DatePickerDialog=new DatePickerDialog(m_Context,m_DateSetListener,Integer.valueOf(strend[0]),Integer.valueOf(strend[1])-1,Integer.valueOf(strend[2]));
                // The flag is set here after the picker is built but before show(), so the
                // listener still sees false when a date is set.
                m_bBeginDateOrEndDate = false;
                m_DatePickerDialog.setCancelable(false);
                m_DatePickerDialog.show();
                break;
            case R.id.dialog_querDate_btnOK:
                String strBegin = m_BtnBegin.getText().toString();
                String strEnd = m_BtnEnd.getText().toString();

               DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The difference is in milliseconds. It is zero when both texts are the same
                    // day, so equal dates are accepted.
                    long diff = df.parse(strEnd).getTime() - df.parse(strBegin).getTime();
                    if(diff>=0){
                        SharedPreferences sharedPreferences=m_Context.getSharedPreferences("SelectTime", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("beginTime",strBegin);
                        editor.putString("endTime",strEnd);
                        // commit() writes to the "SelectTime" preferences synchronously, before
                        // the handler is notified.
                        editor.commit();
                        Message msg = Message.obtain();
                        // The receiver gets both dates joined by ";", with what set to 0.
                        msg.obj = strBegin + ";" + strEnd;
                        msg.what=0;
                        m_Handler.sendMessage(msg);
                        this.dismiss();
                    }else {
                        // The toast says the begin time cannot be later than the end time. The
                        // dialog stays open so the user can correct the dates.
                        Toast.makeText(m_Context,"开始时间不可以超出结束时间",Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    // If parsing fails, only a stack trace is printed; the dialog stays open and
                    // shows no message.
                    e.printStackTrace();
                }
                break;
            case R.id.dialog_querDate_btnReturn:
                this.dismiss();
                break;
        }
    }
    private DatePickerDialog.OnDateSetListener m_DateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            // These values are read back from the picker; they match the callback's year, month
            // and day parameters.
            m_iYears = datePicker.getYear();
            m_iMonths = datePicker.getMonth();
            m_iDays = datePicker.getDayOfMonth();
            // Zero-pad single-digit month and day to keep the yyyy-MM-dd form
            if ((m_iMonths + 1) / 10 == 0) {
                // A month index of 2 with day 5 takes this branch and gives "-03-05".
                if (m_iDays / 10 == 0) {
                    if (m_bBeginDateOrEndDate)
                        m_BtnBegin.setText(m_iYears + "-0" + (m_iMonths + 1) + "-0" + m_iDays);
                    else
                        m_BtnEnd.setText(m_iYears + "-0" + (m_iMonths + 1) + "-0" + m_iDays);
                } else {
                    if (m_bBeginDateOrEndDate)
                        m_BtnBegin.setText(m_iYears + "-0" + (m_iMonths + 1) + "-" + m_iDays);
                    else
                        m_BtnEnd.setText(m_iYears + "-0" + (m_iMonths + 1) + "-" + m_iDays);
                }
            } else {
                // A month index of 10 with day 5 gives "-11-05". With day 12 instead, the last
                // branch gives "-11-12", with no padding.
                if (m_iDays / 10 == 0) {
                    if (m_bBeginDateOrEndDate)
                        m_BtnBegin.setText(m_iYears + "-" + (m_iMonths + 1) + "-0" + m_iDays);
                    else
                        m_BtnEnd.setText(m_iYears + "-" + (m_iMonths + 1) + "-0" + m_iDays);
                } else {
                    if (m_bBeginDateOrEndDate)
                        m_BtnBegin.setText(m_iYears + "-" + (m_iMonths + 1) + "-" + m_iDays);
                    else
                        m_BtnEnd.setText(m_iYears + "-" + (m_iMonths + 1) + "-" + m_iDays);
                }
            }
        }
    };
}
