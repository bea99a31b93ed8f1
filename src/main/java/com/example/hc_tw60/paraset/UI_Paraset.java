/*
 * Hosts the parameter-settings screen, where each button opens a settings, registration, about or
 * update dialog. The registration, temperature and about dialogs are reused while an earlier
 * instance is still showing. The update check reads a cached versions.txt, or first downloads it
 * on a worker thread behind a spinner. The worker reports back only through m_Handler's message
 * codes, so the spinner is dismissed and the update dialog is opened on the UI thread.
 */
package com.example.hc_tw60.paraset;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hc_tw60.BaseActivity;
import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.initDataSavePath;
import com.example.network.FileConfiguration;
import com.example.network.FileOperation;
import com.example.network.OnNetWorkListener;

import java.io.File;

public class UI_Paraset extends BaseActivity
{
    /**
     * The only named message code; codes 1 to 4 are handled below as bare literals.
     */
    private static final int NO_GPRS = 0;
    private BaseAppaction m_BaseAppaction;

    Dialog_DevRegister devRegister;
    Dialog_TemperatureSet temperatureSet;
    Dialog_TemperatureWarnSet temperatureWarnSet;
    Dialog_AboutAs aboutAs;
    private Button m_BtnDevManager;
    private TextView m_tvTitle;
    private ProgressDialog m_ProgressDialog;
    /**
     * Created on the main thread without an explicit Looper, so it binds to that thread and every
     * view change below runs on the UI thread. Only codes 3 and 4 are posted in this file, by
     * CheckUP's download thread. The handler is also handed to Dialog_DevRegister.
     */
    Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case NO_GPRS:
                {
                    m_ProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "无法连接网络，请检查网络连接",Toast.LENGTH_LONG).show();
                }
                break;

                case 1:
                {
                    // Reads the registered ID list size at message time, so the label follows
                    // changes made while the register dialog was open.
                    m_BtnDevManager.setText("注册仪器(已注册仪器" + m_BaseAppaction.getUserIDs().size()  + "台)");
                }
                break;

                case 2:
                {
                    Toast.makeText(getApplicationContext(), "服务器连接失败",Toast.LENGTH_LONG).show();
                }
                break;

                case 3:
                {
                    m_ProgressDialog.dismiss();
                    // Argument order maps the parsed versions.txt fields as follows: [1] is the
                    // package file name to download, [0] is the version compared with the
                    // installed versionName, [3] is the size parsed as a float, and [2] is the
                    // change notes.
                    String[] strArray = FileOperation.showUpDateDlg(initDataSavePath.FILE_PATH + File.separator + "versions.txt");
                    new ui_paraset_check_update(UI_Paraset.this, strArray[1],strArray[0],strArray[3],strArray[2]).show();

                }
                break;

                case 4:
                {
                    m_ProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
                }
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ui__paraset);
        m_BaseAppaction = (BaseAppaction) this.getApplication();
        m_BtnDevManager = (Button) findViewById(R.id.ui_paraset_btnDevManage);
        // Gives the initial registered-device count; message code 1 refreshes it later.
        m_BtnDevManager.setText("注册仪器(已注册" + m_BaseAppaction.getUserIDs().size()  + "台)");
        m_tvTitle = (TextView) findViewById(R.id.btn_title01); 
        // m_RegisterTime is also sent as strDevID with every download, so the title shows the ID
        // the server sees.
        m_tvTitle.setText("(" + m_BaseAppaction.m_RegisterTime + ")");
    }

    public void ReturnUI(View v) {
        finish();
    }

    public void DevManage(View v) {
        // Creates a new dialog only if none exists or the previous one was closed, so repeated
        // taps cannot stack copies.
        if(devRegister == null || !devRegister.isShowing())
        {
            devRegister = new Dialog_DevRegister(this, m_Handler);
            devRegister.show();
        }
    }

    public void CShowSet(View v)
    {
        if(temperatureSet == null || !temperatureSet.isShowing())
        {
            temperatureSet = new Dialog_TemperatureSet(this);
            temperatureSet.show();
        }
    }

    public void CWarnSet(View v)
    {
        if(temperatureWarnSet == null || !temperatureWarnSet.isShowing())
        {
            temperatureWarnSet = new Dialog_TemperatureWarnSet(this);
            temperatureWarnSet.show();
        }
    }

    public void autoRefresh(View v)
    {
        // Has no reuse guard, so each tap opens another auto-refresh dialog.
        new Dialog_AutoRefresh(this).show();
    }

    public void AboutUs(View v)
    {
        if(aboutAs == null || !aboutAs.isShowing())
        {
            aboutAs = new Dialog_AboutAs(this);
            aboutAs.show();
        }
    }

    /**
     * Shows the update dialog from the cached version file, or downloads that file first.
     */
    public void CheckUP(View v)
    {
        final String saveFilePath = initDataSavePath.FILE_PATH + File.separator + "versions.txt";
        File versionFile = new File(saveFilePath);
        boolean b = versionFile.exists();
        // If the cached file exists, no network request is made and the dialog shows whatever
        // versions.txt last held.
        if(b)
        {
            String[] strArray = FileOperation.showUpDateDlg(saveFilePath);
            new ui_paraset_check_update(UI_Paraset.this, strArray[1],strArray[0],strArray[3],strArray[2]).show();
        }
        else
        {
            m_ProgressDialog=new ProgressDialog(UI_Paraset.this);
            m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cannot be dismissed by the user; only handler codes 3 or 4 close it once the
            // download ends.
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.setMessage("正在下载版本信息");
            m_ProgressDialog.show();
            final FileConfiguration con = new FileConfiguration();
            con.strServerPath = "UpdateFile\\PhoneUpdate\\HCTW60\\versions.txt";
            con.strClientFilePath = saveFilePath;
            con.strDevID = m_BaseAppaction.m_RegisterTime;
            // The download runs off the UI thread, and its callbacks fire on this worker thread,
            // so they only post message codes.
            new Thread()
            {
                public void run()
                {
                    FileOperation.downloadFile(con, new OnNetWorkListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            m_Handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onFailure(String msg) {
                            m_Handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onLoading(long count, long current) {

                        }
                    });
                };
            }.start();
        }

    }

    // 获取手机的当前版本
    public  String getVersion()
    {
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This fallback is returned when the package lookup throws.
        return "0.0";
    }
}
