/*
 * Lets the user edit or clear one point temperature of a selected historical record. The
 * constructor takes the record holder, the point's label, its current value text and its 1-based
 * point number. onCreate builds the window, and initView fills the labels and pre-selects the
 * value. Pressing OK parses the entry and asks for confirmation when it is unparsable or outside
 * -60 to 150. updateTD then writes the value to the TPData table, mirrors it into the in-memory
 * record and display strings, and broadcasts a refresh. The value passes through the shared field
 * fValues, so updateTD must run only after onClick has set it.
 */
package com.example.hc_tw60.browse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.TPDevData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

//历史数据修改点温度
public class Dialog_UpdateTDData extends Dialog implements View.OnClickListener {
    private TextView m_tvPro;//工程
    private TextView m_tvCheWei;//测位
    private TextView m_tvTD;//点温度
    private TextView m_tvCollectTime;//采集时间
    private EditText m_etTDValues;//点温度值

    private Button m_btnOK;
    private Button m_btnReturn;

    private BaseAppaction m_App;
    private Context m_Context;

    private TPDevData m_TpDevData;
    /**
     * 1-based point number. In updateTD it selects column t<n>, array slot n-1 and field fT<n>.
     */
    private int m_nTDNidx;
    private String m_strTDName;
    /**
     * Current value text. It must parse as a float, since initView calls Float.valueOf on it.
     */
    private String m_strValues;

    public Dialog_UpdateTDData(Context context, TPDevData TpDevData, String strTDName, String strValues, int nTDNidx) {
        super(context);
        m_Context = context;
        m_App = (BaseAppaction) m_Context.getApplicationContext();
        this.m_TpDevData = TpDevData;
        this.m_strTDName = strTDName;
        this.m_strValues = strValues;
        this.m_nTDNidx = nTDNidx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Touches outside don't close it, so it is left only through the buttons or the back key.
        this.setCanceledOnTouchOutside(false);

        this.setContentView(R.layout.dialog_upload_td_data);

        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        m_btnOK = (Button) findViewById(R.id.dialog_temperature_warn_set_btnOk);
        m_btnReturn = (Button) findViewById(R.id.dialog_temperature_warn_set_btnReturn);

        m_btnOK.setOnClickListener(this);
        m_btnReturn.setOnClickListener(this);

        m_tvPro = (TextView) findViewById(R.id.dia_update_td_pro);
        m_tvCheWei = (TextView) findViewById(R.id.dia_update_td_chewei);
        m_tvTD = (TextView) findViewById(R.id.dia_update_td);
        m_tvCollectTime = (TextView) findViewById(R.id.dia_update_td_time);
        m_etTDValues = (EditText) findViewById(R.id.dia_update_td_values);


        m_tvPro.setText("工程:  "+m_App.m_SelectPro.strProName);
        m_tvCheWei.setText("测位:  "+m_App.m_SelectCheWei.strCheWeiName);
        // The collection time comes from the record at m_nSelectTP, whose lStrTestTime is read by
        // Date as epoch milliseconds.
        m_tvCollectTime.setText("时间:  "+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).lStrTestTime)));

        m_tvTD.setText(m_strTDName + ":  ");
        float fValue = Float.valueOf(m_strValues);
        // Values outside -60..150 are shown as "- - -". For example, a stored -260 (the deletion
        // marker written by onClick) appears blank, and pressing OK on that text fails to parse
        // and leads to the delete prompt.
        if (fValue < -60 || fValue > 150) {
            m_strValues = "- - -";
        }
        m_etTDValues.setText("" + m_strValues);
        // Selecting all lets the first keystroke replace the old value.
        m_etTDValues.selectAll();


        // The keyboard is requested 200 ms later rather than during initView. The timer's thread
        // ends after this one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) m_etTDValues.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(m_etTDValues, 0);
                timer.cancel();
            }
        },
        200);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event cancels. Returning false leaves the key event unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.cancel();
        }
        return false;
    }

    /**
     * Value handed to updateTD. onClick sets it, including -260 when the user confirms deletion.
     */
    float fValues = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_temperature_warn_set_btnOk:
                try{
                    // Empty text or "- - -" throws here and lands in the catch below, which shows
                    // the same delete prompt.
                    fValues = Float.valueOf(m_etTDValues.getText() + "");
                    // For example, 200 or -75 is outside the accepted range. Confirming stores
                    // -260 instead, while cancelling keeps this dialog open with nothing written,
                    // though fValues keeps the typed value.
                    if (fValues>150 || fValues<-60)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(m_Context);
                        dialog.setTitle(" 提示信息");
                        dialog.setMessage("确定删除该点温度值吗？");
                        dialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fValues = -260;//删除该点温度值
                                        updateTD();
                                        dismiss();
                                    }
                                });
                        dialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.create().show();
                        // Returning skips the final cancel, so the edit dialog stays up behind the
                        // prompt until the user answers.
                        return;
                    }
                }catch (Exception ee)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(m_Context);
                    dialog.setTitle(" 提示信息");
                    dialog.setMessage("确定删除该点温度值吗？");
                    dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fValues = -260;//删除该点温度值
                                updateTD();
                                dismiss();
                            }
                        });
                    dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                    dialog.create().show();
                    return;
                }
                // In-range values are written as typed, for example 36.5 is stored and shown as
                // 36.5.
                updateTD();
                dismiss();
                break;
            case R.id.dialog_temperature_warn_set_btnReturn:
                dismiss();
                break;
            default:
                break;
        }

        // Reached after OK with a valid value or after the return button. Both prompt branches
        // return before it.
        this.cancel();
    }

    public void updateTD() {
        //update数据库
        ContentValues values = new ContentValues();
        // The column name is built from the point number, for example 3 gives t3.
        values.put("t" + m_nTDNidx, fValues);

        // Only the row whose nldx matches the selected record's getNldx is updated.
        m_App.m_SQLiteDatabase.update("TPData", values, "nldx = ?",
                new String[]{m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).getNldx()});

        //update内存中的点温度数据
        if (fValues > 150 || fValues < -60) {
            // The display string mirrors the range test of initView, and slot n-1 holds point n.
            // For example, -260 at point 3 gives "T3: - - -", and 36.5 at point 3 gives "T3:
            // 36.5".
            m_TpDevData.strTDSelectValue[m_nTDNidx - 1] = "T" + m_nTDNidx + ": - - -";
        } else {
            m_TpDevData.strTDSelectValue[m_nTDNidx - 1] = "T" + m_nTDNidx + ": " + fValues;
        }
        // Record fields exist for points 1 to 8, so any other number changes no field on the
        // record.
        switch (m_nTDNidx) {
            case 1:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT1 = fValues;
                break;
            case 2:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT2 = fValues;
                break;
            case 3:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT3 = fValues;
                break;
            case 4:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT4 = fValues;
                break;
            case 5:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT5 = fValues;
                break;
            case 6:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT6 = fValues;
                break;
            case 7:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT7 = fValues;
                break;
            case 8:
                m_TpDevData.mListTPData.get(m_TpDevData.m_nSelectTP).fT8 = fValues;
                break;
        }

        //update界面
        m_Context.sendBroadcast(new Intent("Intent.action.UpdateTD"));
    }

    /**
     * Shows a message with an info icon and one button that only closes it.
     */
    protected void InfoDialog(String text)//信息对话框
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);

        builder.setTitle(" 提示");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(text);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

}
