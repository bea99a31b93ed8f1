/*
 * Shows the offered version and change notes, then on confirmation downloads the named package
 * file into the app's save directory and launches the system installer on it. The OK click first
 * checks that the file name resolves inside that directory. It then starts a worker thread whose
 * download callbacks post Success, Loading or Failure to the handler, which updates the progress
 * views on the UI thread. The OK button stays disabled while a download runs, and it is re-enabled
 * only by a failure. If the offered version equals the installed one, the button is disabled from
 * the start.
 */
package com.example.hc_tw60.paraset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.initDataSavePath;
import com.example.network.FileConfiguration;
import com.example.network.FileOperation;
import com.example.network.OnNetWorkListener;

import java.io.File;
import java.io.IOException;

public class ui_paraset_check_update extends Dialog implements android.view.View.OnClickListener
{


    /**
     * Message codes exchanged between the download callbacks and the handler.
     */
    public static final int Success = 0;
    public static final int Loading = 1;
    public static final int Failure = 2;
    private Button m_BtnOK;
    private Button m_BtnCancel;
    private ProgressBar m_ProgressBar;
    private TextView m_TVTotal;
    private TextView m_TVPercent;
    private TextView m_TVVersion;
    private TextView m_TVVersionInformation;
    /**
     * Size in megabytes from versions.txt; it is shown only until the first progress message
     * replaces it with live figures.
     */
    private float m_fTotal;
    private Context m_Context;
    private String m_strNewVersion;
    private String m_strNewVersionNum;
    private String m_strVersionInfo;
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Success:
                {
                    m_BtnOK.setText("更新完成");


                    try {
                        // This is the same path the OK click passed as strClientFilePath, so it
                        // points at the file just downloaded.
                        File saveFile = new File(initDataSavePath.FILE_PATH + File.separator + m_strNewVersion);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24)
                        {
                            //7.0及以上版本
                            Log.v("main", "7.0以上，正在安装apk...m_strNewVersion = "+ m_strNewVersion);
                            Uri apkUri = FileProvider.getUriForFile(m_Context, "com.example.hc_tw60", saveFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        }
                        else
                        {
                            //7.0以下
                            Log.v("main", "7.0以下，正在安装apk...");
                            intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                        }
                        m_Context.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Closes the dialog whether or not the install intent could be started.
                    cancel();
                }
                break;

                case Loading:
                {
                    // Both values arrive cast to int by onLoading, so sizes past the int range do
                    // not reach here intact.
                    long lTotal = msg.arg1;
                    long lCurrent = msg.arg2;
                    // Skips messages that are sent before the total is known or before any byte
                    // has arrived, which also avoids dividing by zero.
                    if(lTotal <= 0 || lCurrent <= 0)
                    {
                        return;
                    }
                    // For example, current 2,621,440 of total 5,242,880 bytes gives 0.5 * 100 = 50
                    // %.
                    int percent = (int) (((float) lCurrent / (float) lTotal) * 100f);
                    // Keeps the bar monotonic: a late message reporting a smaller share is
                    // dropped.
                    if(percent < m_ProgressBar.getProgress())
                    {
                        return;
                    }
                    if (percent>100)
                    {
                        percent=100;
                    }
                    // Integer division by 1024 comes first, then float division by 1024; 5,242,880
                    // bytes becomes 5120, then 5.0 MB.
                    float total = lTotal/1024L/1024.0f;
                    float current = lCurrent/1024L/1024.0f;
                    m_TVPercent.setText(percent + " %");
                    // Rounds to two decimals, so 2.5 MB shows as "2.5 / 5.0M".
                    double currentRounded = Math.round(current * 100) / 100.0;
                    double totalRounded = Math.round(total * 100) / 100.0;
                    m_TVTotal.setText(currentRounded + " / " + totalRounded  + "M");
                    m_ProgressBar.setProgress(percent);
                }
                break;

                case Failure:
                {
                    // Resets the progress views and re-enables the button, so pressing it again
                    // restarts the whole download.
                    m_BtnOK.setText("重新下载");
                    m_ProgressBar.setProgress(0);
                    m_TVPercent.setText("0 %");
                    m_BtnOK.setTextColor(Color.RED);
                    m_BtnOK.setClickable(true);
                }
                break;
            }
        }
    };

    public ui_paraset_check_update(Context context, int theme)
    {
        super(context, theme);
        m_Context = context;
    }

    /**
     * strTotal must parse as a float, otherwise Float.parseFloat throws NumberFormatException and
     * the dialog is never built.
     */
    public ui_paraset_check_update(Context context, String strNewVersion, String strNewVersionNum, String strTotal,String strVersionInfo)
    {
        super(context);
        m_Context = context;
        m_strNewVersion = strNewVersion;
        m_strNewVersionNum = strNewVersionNum;
        m_strVersionInfo = strVersionInfo;
        m_fTotal = Float.parseFloat(strTotal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, so this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ui_paraset_check_update);
        super.onCreate(savedInstanceState);
        // Outside touches and the default cancel are both off; only onKeyDown's back handling and
        // the cancel button close the dialog.
        setCancelable(false);
        m_BtnOK = (Button)findViewById(R.id.btn_ok);
        m_BtnCancel = (Button)findViewById(R.id.btn_cancel);
        m_TVTotal = (TextView) findViewById(R.id.check_update_textAPKTotal);
        m_TVVersion = (TextView) findViewById(R.id.check_update_textAPKVersions);
        m_TVPercent = (TextView) findViewById(R.id.check_update_textPercent);
        m_TVVersionInformation = (TextView) findViewById(R.id.check_update_textVersionInformation);
        // Change notes use 、 as the item separator; each item is shown on its own line.
        m_TVVersionInformation.setText(m_strVersionInfo.replace("、","\n"));
        m_TVVersion.setText("当前版本V" + getVersion() + " , 更新内容：");
        m_TVTotal.setText("0.0 / " + m_fTotal  + "M");
        Log.i("main","最新版本 = " + m_strNewVersionNum + " 当前版本 = " + getVersion());
        m_BtnOK.setOnClickListener(this);
        m_BtnCancel.setOnClickListener(this);
        // Equal versions disable the button because nothing newer is offered. If getVersion
        // returned null, equals is false and the button stays enabled.
        if(m_strNewVersionNum.equals(getVersion()))
        {
            m_BtnOK.setClickable(false);
            m_BtnOK.setTextColor( Color.rgb(64, 64, 64));
        }
        
    }
    
    public  String getVersion()
    {
        try
        {
            PackageInfo packageInfo = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returns null when the lookup fails; callers concatenate it as text and compare against
        // it with equals.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press, with no repeat count, closes the dialog; held-key repeats are
        // ignored.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            cancel();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_cancel:
            {
                // Asks FileOperation to stop its transfer before the dialog closes, since the
                // worker thread is not tracked here.
                FileOperation.cancel();
                cancel();
            }
            break;

            case R.id.btn_ok:
            {

                // Disabled before the thread starts, so a second tap cannot launch a parallel
                // download into the same file.
                m_BtnOK.setClickable(false);
                m_BtnOK.setTextColor(Color.rgb(64, 64, 64));
                m_BtnOK.setText("正在更新");
                // The Loading and Failure handlers use m_ProgressBar, so it is fetched and reset
                // here before any message can arrive.
                initProgressBar();
                // A name that escapes the save directory is rejected as a failure without any
                // network call.
                if(!isInSaveDir(m_strNewVersion))
                {
                    handler.sendEmptyMessage(Failure);
                    break;
                }
                BaseAppaction baseAppaction = (BaseAppaction) (m_Context.getApplicationContext());
                final FileConfiguration con = new FileConfiguration();
                con.strServerPath = "UpdateFile\\PhoneUpdate\\HCTW60\\" + m_strNewVersion;
                con.strClientFilePath = initDataSavePath.FILE_PATH + File.separator + m_strNewVersion;
                con.strDevID = baseAppaction.m_RegisterTime;
                Log.i("main","con.strServerPath  = " + con.strServerPath );
                Log.i("main","con.strClientFilePath  = " + con.strClientFilePath );
                Log.i("main","con.strDevID  = " + con.strDevID );
                Log.i("main","con.strDevVer  = " + con.strDevVer );
                // Callbacks fire on this worker thread and only post messages, keeping view access
                // on the UI thread.
                new Thread()
                {
                    public void run()
                    {
                        FileOperation.downloadFile(con, new OnNetWorkListener()
                        {
                            @Override
                            public void onSuccess()
                            {
                                handler.sendEmptyMessage(Success);
                            }

                            @Override
                            public void onLoading(long count, long current)
                            {
                                Message msg = Message.obtain();
                                msg.what = Loading;
                                msg.arg1 = (int) count;
                                msg.arg2 = (int) current;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(String msg)
                            {

                                Log.i("main","onFailure = " + msg);
                                handler.sendEmptyMessage(Failure);
                            }
                        });
                    };
                }.start();
            }
            break;
        }
    }

    protected void InfoDialog(String msg)
    {
        AlertDialog.Builder build = new AlertDialog.Builder(m_Context);
        build.setTitle(" 提示");
        build.setIcon(android.R.drawable.ic_dialog_info);
        build.setMessage(msg);
        build.setPositiveButton("确定", null);
        build.show();
    }

    /**
     * Canonicalises both paths so that ".." segments and symlinks are resolved before comparing.
     * For example, with FILE_PATH /d, "a.apk" gives /d/a.apk (true), while "../a.apk" gives /a.apk
     * (false).
     */
    private static boolean isInSaveDir(String fileName)
    {
        if(fileName == null || fileName.isEmpty())
        {
            return false;
        }
        try
        {
            String basePath = new File(initDataSavePath.FILE_PATH + File.separator).getCanonicalPath();
            String filePath = new File(initDataSavePath.FILE_PATH + File.separator + fileName).getCanonicalPath();
            // Appends a separator so that a sibling such as /data2 cannot pass a prefix test for
            // /data.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The length check rejects a name such as "." that resolves to the directory itself.
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void initProgressBar()
    {
        m_ProgressBar = (ProgressBar)findViewById(R.id.check_update_progressBar);
        m_ProgressBar.setIndeterminate(false);
        // A fixed range of 0 to 100 matches the whole-number percentage computed in the Loading
        // handler.
        m_ProgressBar.setMax(100);
        m_ProgressBar.setProgress(0);
    }
}
