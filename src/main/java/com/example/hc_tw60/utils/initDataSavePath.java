/*
 * Builds storage paths under the external storage root. The static block runs once, on the first
 * use of a path constant: it waits until storage is mounted, then creates the base, database and
 * file folders.
 */
package com.example.hc_tw60.utils;

import android.os.Environment;

import java.io.File;

public class initDataSavePath {
	/**
	 * Field initializers run before the static block, so this path is read before the mount wait
	 * below.
	 */
	public static final String ExtSD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String SYS_PATH =ExtSD_PATH+"/HC-TW60";
	public static final String FILE_PATH=SYS_PATH+"/FILE";
	public static final String DB_PATH=SYS_PATH+"/DB";
	public static final String DB_PATH_NAME = DB_PATH+"/HCTW60.db";

	/**
	 * A String literal is a compile-time constant that gets inlined, so reading it does not start
	 * the folder setup.
	 */
	public static final String URL =  "http://203.0.113.10:8080/HC_TW60/servlet/TW60Servlet";
	public static final String URL_VERSION = "http://203.0.113.10:8080/file/HC_TW60/versions/";


	public initDataSavePath() {
	}

	static {
		String temp = "";
		try {
			// This polls every 500 ms with no timeout, so class loading blocks its thread until
			// storage mounts. An interrupt ends the wait, and the folders are still attempted.
			while (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 循环等待
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		temp = SYS_PATH;
		File file = new File(temp);
		if (!file.exists()) {
			// mkdirs also creates missing parent folders, and its false result on failure is
			// ignored.
			file.mkdirs();// 创建文件夹
		}
		temp = DB_PATH;
		File file1 = new File(temp);
		if (!file1.exists()) {
			file1.mkdirs();// 创建文件夹
		}
		temp = FILE_PATH;
		File file2 = new File(temp);
		if (!file2.exists()) {
			file2.mkdirs();// 创建文件夹
		}
	}
}
