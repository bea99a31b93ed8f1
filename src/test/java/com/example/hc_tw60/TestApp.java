package com.example.hc_tw60;

import android.os.Environment;

import com.example.hc_tw60.utils.IPAndPorts;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part under Robolectric: external storage mounted, all-files access granted and the
 * data server setting pointed at this machine before the real application starts.
 */
public class TestApp extends BaseAppaction {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("HC-TW60");
		IPAndPorts.IP = "127.0.0.1";
		super.onCreate();
	}
}
