/*
 * Main menu screen that first secures storage access: all-files access on API 30 and above,
 * runtime read and write permissions on API 23 to 29 when the target SDK is 23 or higher, and
 * nothing on older devices. Once access is granted, initView shows the version, starts a
 * background update check, and finally starts RegisterService. Results come back through
 * onRequestPermissionsResult or, for the settings screen, through onResume, which uses
 * isRequestPermissions to tell the two apart. The handler moves background results onto the main
 * thread, and the buttons open browsing, parameter setup or an exit dialog.
 */
package com.example.hc_tw60;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.hc_tw60.browse.UI_Browse;
import com.example.hc_tw60.paraset.RegisterService;
import com.example.hc_tw60.paraset.UI_Paraset;
import com.example.hc_tw60.utils.UserID;
import com.example.hc_tw60.utils.initDataSavePath;
import com.example.network.FileConfiguration;
import com.example.network.FileOperation;
import com.example.network.OnNetWorkListener;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity{

	/**
	 * Built in initView, so it stays null until storage access is granted, which is why onDestroy
	 * checks it.
	 */
	Intent registerService;



	/**
	 * Created during activity construction, so messages run on the main thread: 0 comes from the
	 * update check, 1 follows the download attempt, and 3 is the delayed exit.
	 */
	Handler handlers = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "检查到新版本，请手动下载！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				startService(registerService);
				break;
			case 3:
				System.exit(0);
				break;
			}
		}
	};

	/**
	 * Set while a request is outstanding; onResume on API 30+ needs it to separate a return from
	 * the settings screen from an ordinary resume.
	 */
	boolean isRequestPermissions= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initView runs either here or later from a result callback, never before access exists.
		checkPermission();
	}

	public void initView(){
		TextView soft_version = (TextView)findViewById(R.id.soft_version);
		soft_version.setText("版本:V"+getVersion());

        BaseAppaction baseAppaction = (BaseAppaction) getApplicationContext();

        registerService = new Intent(MainActivity.this, RegisterService.class);
        registerService.putExtra("RegisterDev", false);
        // Must follow the Intent setup, because CheckUP's thread posts message 1, which starts
        // registerService.
        CheckUP();
	}
	public void checkPermission() {

		String[] permissionStrings = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		// If the lookup fails, api stays 0, so an API 23 to 29 device takes the final branch and
		// calls initView without asking.
		int api = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			api = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= 30 ) {   //如果是Android11以上版本,需要请求"管理所有文件权限"
			if (Environment.isExternalStorageManager()) {
				initView();
			}else {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				Uri uri = Uri.parse("package:" + getPackageName());
				intent.setData(uri);
				// The outcome is checked in onResume when this screen becomes visible again.
				startActivityForResult(intent, 1);
				isRequestPermissions = true;
			}

		} else if (Build.VERSION.SDK_INT >= 23 && api >= 23) {
			if (checkPermissionAllGranted(permissionStrings)) {
				initView();
				return;
			}
			ActivityCompat.requestPermissions(this, permissionStrings, 1);
			isRequestPermissions = true;
		} else {
			// 低于Android 6.0时权限在安装时已授予
			initView();
		}
	}

	/**
	 * Returns false at the first missing permission; an empty array returns true.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String per : permissions) {
			if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	//权限判断
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			boolean b = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					b = false;
					break;
				}
			}
			if (b) {
				Log.e("err", "权限都授权了");
                BaseAppaction baseAppaction = (BaseAppaction) getApplicationContext();
                // Runs the application's onCreate again now that storage is readable, before
                // initView reads its m_RegisterTime.
                baseAppaction.onCreate();
				initView();
			} else {
				Toast.makeText(getApplicationContext(), "权限未申请，程序将在3秒后关机", Toast.LENGTH_SHORT).show();
				// Message 3 calls System.exit(0) three seconds later.
				handlers.sendEmptyMessageDelayed(3,3000);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 30 ) {
			// Clearing the flag makes this branch run once per settings round trip.
			if (Environment.isExternalStorageManager() && isRequestPermissions) {
                isRequestPermissions = false;
                BaseAppaction baseAppaction = (BaseAppaction) getApplicationContext();
                baseAppaction.onCreate();
                initView();
			} else if (isRequestPermissions){
                Toast.makeText(getApplicationContext(), "权限未申请!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the configuration to defaults, so a system font scale of 1.3 is
		// replaced by the default 1.0.
		Resources res = super.getResources();    //解决系统字体和显示大小对app的影响
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	public void Browse(View v){
		List<UserID> userIDs = ((BaseAppaction) getApplication()).getUserIDs();
		// Browsing needs at least one registered instrument.
		if (userIDs != null && userIDs.size() > 0) {
			startActivity(new Intent(MainActivity.this, UI_Browse.class));
		} else {
			Toast.makeText(this, "还未注册仪器！", Toast.LENGTH_LONG).show();
		}
	}
	
	public void ParaSet(View v){
		startActivity(new Intent(MainActivity.this, UI_Paraset.class));
	}
	
	public void ExitProgram(View v){
		Exitdialog();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding Back opens one dialog, not one per repeat; every key
		// returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0) {
			Exitdialog();
		}
		return false;
	}

	public String getVersion() {
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, initView shows "版本:Vnull", and CheckUP's comparison with the server
			// version never matches.
			return null;
		}
	}
	protected void Exitdialog(){  //退出对话框
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
		dialog.setTitle("警告");
		dialog.setMessage("是否退出无线测位软件？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// finish closes only this activity; onDestroy then stops the service.
						finish();
					}

				});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {

					}
				});
		dialog.create().show();
	}
// 设置服务器的文件路径
	public void CheckUP(){
		BaseAppaction baseAppaction = (BaseAppaction)MainActivity.this.getApplication();
		final FileConfiguration con = new FileConfiguration();
		con.strDevID = baseAppaction.m_RegisterTime;

		con.strServerPath = "UpdateFile\\PhoneUpdate\\HCTW60\\versions.txt";
		con.strClientFilePath = initDataSavePath.FILE_PATH + File.separator
								+"versions.txt";  // 设置手机的文件路径

		new Thread(){
			@Override
			public void run() {
				FileOperation.downloadFile(con, new OnNetWorkListener() {

					@Override
					public void onSuccess() {
						// The file counts as valid only when it splits into exactly four fields,
						// the first being the version name.
						String[] t = FileOperation.showUpDateDlg(initDataSavePath.FILE_PATH + File.separator + "versions.txt");
						if (t.length != 4) { // 校验是不是新的更新文件
							return;
						} else {
							// Any difference counts as new: server "1.2" against installed "1.3"
							// still shows the toast.
							if (!t[0].trim().equals(getVersion())) { // 如果是新版本，返回 检查新版本的消息
								handlers.sendEmptyMessage(0);

							}
						}
					}

					@Override
					public void onLoading(long total, long current) {

					}

					@Override
					public void onFailure(String msg) {
						Log.i("main", "onFailure = " + msg);

					}
				});
				// Sent once downloadFile returns, whether the download succeeded or failed.
				handlers.sendEmptyMessage(1);
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// registerService is only set once initView has run
		if (registerService != null) {
			stopService(registerService);
		}
		super.onDestroy();
	}
}
