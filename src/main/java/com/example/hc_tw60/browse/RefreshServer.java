/*
 * Runs as an Android started service that polls a remote table for each registered device, decodes
 * the returned readings into the local tpdata table, and raises warnings by broadcast, vibration
 * and ringtone. onCreate starts a background loop that calls update for each device in turn.
 * update queries by the last stored nIdx or by time, and its onSuccess callback decodes and
 * inserts rows, then runs the voltage, temperature-drop (checkHNT) and threshold checks.
 * initVisitHttpTime rebuilds the per-device next-visit times used while the screen is off, both at
 * start and after each stored reading. Thresholds and sound flags come from shared preferences,
 * reloaded in onCreate and in each onStartCommand, which also re-arms the once-per-start alarm
 * latch.
 */
package com.example.hc_tw60.browse;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.ProjectData;
import com.example.hc_tw60.utils.TPData;
import com.example.hc_tw60.utils.TPDevData;
import com.example.hc_tw60.utils.UserID;
import com.example.hc_tw60.utils.WarnTPData;
import com.example.network.DatabaseOperation;
import com.example.network.OnNetWorkListener;
import com.example.network.QueryResult;
import com.example.network.SQLConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The polling thread and the alarm threads started here read and write the fields below without
 * any locking.
 */
public class RefreshServer extends Service {
	
	/**
	 * Supplies the device list, the shared SQLiteDatabase, the project list, the upload flag and
	 * the registration value; every database access in this class goes through it.
	 */
	private BaseAppaction m_App;
	// 设备列表
	private List<UserID> m_ListUserIDs;
	/**
	 * Used only by getDBMaxTime to format the lower time bound sent to the remote query.
	 */
	private SimpleDateFormat m_SimpleDateFormat;
	/**
	 * Cleared only by onDestroy; the poll loop tests it at the top of each pass and between
	 * devices, and onSuccess tests it before skipping an nldx that is already stored.
	 */
	boolean m_bDownThread = true;
	/**
	 * Pause in seconds after a full pass over all devices; onStartCommand replaces it with the
	 * AutoRefreshTIME extra.
	 */
	private int m_iRefreshTime = 30;
	/**
	 * Holds the duplicate-check cursor from onSuccess as a field so that onDestroy can close it if
	 * it is still open.
	 */
	private Cursor m_Cursor;
	private AudioManager m_AudioManager;
	private MediaPlayer m_MediaPlayer;
	// 铃声播放延时
	private long m_lDelayed = 0;
	/**
	 * Reset to 0 for each recent reading in onSuccess; getWarnFlag sets it to 2 while the latest
	 * stored warning is still within its delay, and the value is copied into each WarnTPData and
	 * saved row.
	 */
	private int m_Mode;
	//报警数据参数
	private SharedPreferences m_SPTCWarnManager,m_SPVoiceFlag;
	/**
	 * Whole-degree limits. With the defaults 100 and -100, no channel can warn, because the check
	 * in onSuccess also requires a value strictly between -30 and 100.
	 */
	private int m_iTCWarnMax,m_iTCWarnMin;
	/**
	 * m_bVoiceFlag gates the threshold alarm sound; m_bJiangWenSL gates the temperature-drop
	 * broadcasts in checkHNT and the audio manager set-up.
	 */
	private boolean m_bVoiceFlag,m_bJiangWenSL;
	/**
	 * Latch that lets the threshold alarm fire once per onStartCommand; onSuccess clears it when
	 * the alarm starts.
	 */
	private boolean m_bSendTCWarning = true;
	/**
	 * Fetched just before each alarm starts; onStartCommand cancels it when sound is switched off.
	 */
	private Vibrator m_Vibrator;
	/**
	 * Only the latest threshold-alarm thread is referenced here; clearing the reference does not
	 * stop a running thread.
	 */
	Thread m_VoiceThread;
	private String m_strNetWorkState = "2/未连接";
	
	// 下次访问 时间
	List<Long> m_ListVisitHttp = new ArrayList<Long>();
	/**
     * 振动节奏：停500毫秒，振动1秒，交替进行
     */
    long [] m_lpattern = { 500, 1000, 500, 1000, 500, 1000, 500, 1000,500, 1000, 500, 1000, 500, 1000, 500, 1000};
    
	private boolean m_bVoltageWarn = true;
	/**
	 * Returning null means clients cannot bind; the service is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The cast throws ClassCastException unless the application class is BaseAppaction.
		m_App = (BaseAppaction) getApplicationContext();
		m_ListUserIDs = m_App.getUserIDs();
		m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		//报警数据读取
		m_SPTCWarnManager = getApplication().getSharedPreferences("TCWarnManager",Context.MODE_PRIVATE);
		m_SPVoiceFlag = getApplication().getSharedPreferences("VoiceFlag",Context.MODE_PRIVATE);
		// Same keys and defaults as in onStartCommand, so the first values hold before any start
		// intent arrives.
		m_iTCWarnMax = m_SPTCWarnManager.getInt("TCWarnMax", 100);
		m_iTCWarnMin = m_SPTCWarnManager.getInt("TCWarnMin", -100);
		m_bVoiceFlag = m_SPVoiceFlag.getBoolean("voiceFlag", false);
		m_bJiangWenSL = m_SPVoiceFlag.getBoolean("JiangWenVoiceFlag", false);
		initMediaPlayper();
		initVisitHttpTime(null);
		new Thread()
		{
			@Override
			public void run() {
				while(m_bDownThread)
				{
					// Re-read on every pass so that added or removed devices are picked up; a null
					// list skips the pass.
					m_ListUserIDs = m_App.getUserIDs();
					if(m_ListUserIDs!=null )
					{
						try{
							// Screen state is sampled once per pass, not per device.
							PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);  
							boolean isScreenOn = pm.isScreenOn();
							// Devices are polled 5 s apart, with AutoRefreshTIME seconds (30 when the intent
							// has none) after a full pass. Checking m_bDownThread here lets onDestroy stop
							// the loop between devices.
							for (int i = 0; i < m_ListUserIDs.size() && m_bDownThread; i++) 
							{
								UserID userID = m_ListUserIDs.get(i);
								//锁屏状态下仅在到达下次访问时间后更新
								if(isScreenOn)
									update(userID.getStrDevNo());
								else if(m_ListVisitHttp.size() - 1 >= i && m_bDownThread)
								{
									if(m_ListVisitHttp.get(i) <= (new Date()).getTime() && m_bDownThread)
										update(userID.getStrDevNo());
								}
								//每个设备间隔5秒
								Thread.sleep(5000);
							}
							Thread.sleep(m_iRefreshTime * 1000);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		super.onCreate();
	}

	/**
	 *  计算各设备下次访问时间
	 */
	public void initVisitHttpTime(SQLiteDatabase SQLiteMirror)
	{
		// Rebuilds the schedule from the two newest local readings of each device, adding exactly
		// one entry per device in list order so indexes match m_ListUserIDs. The argument is not
		// read; the application's database is used.
		m_ListVisitHttp.clear();
		SQLiteDatabase database = m_App.m_SQLiteDatabase;
		String sql = "";
		Cursor cursor;	
		for (int i = 0; i < m_ListUserIDs.size(); i++) 
		{	
			// Newest first; at most the first two rows are read.
			sql = "select strtesttime from tpdata where strDevNo = ? order by strtesttime desc"; 
			cursor = database.rawQuery(sql, new String[]{m_ListUserIDs.get(i).getStrDevNo()});
			if(cursor.moveToNext())
			{
				long temp1 = cursor.getLong(0);
				// A device whose latest reading is more than 2 hours old is next visited 30
				// minutes from now.
				if(((new Date()).getTime() - temp1 > (120 * 60 * 1000)))
				{
					m_ListVisitHttp.add((new Date()).getTime() + 30 * 60 * 1000);
				}
				else if(cursor.moveToNext())
				{
					long temp2 = cursor.getLong(0);
					// If the last two readings are more than 2 hours apart, the device is next
					// visited in 5 minutes.
					if((temp1 - temp2) > (120 * 60 * 1000))
					{
						m_ListVisitHttp.add((new Date()).getTime() + 5 * 60 * 1000);
					}
					else
					{
						// Projects the next reading one interval after the latest, plus 3 minutes.
						// Example: latest 10:00, previous 9:50, now 10:05 gives 10:00 + 10 min + 3
						// min = 10:13, which is not past, so 10:13 is stored.
						temp1 = temp1 + (temp1 - temp2) + (3*60*1000);
						if(temp1  >= (new Date()).getTime() )
						{
							m_ListVisitHttp.add(temp1);
						}
						else
						{
							m_ListVisitHttp.add((new Date()).getTime() + 5 * 60 * 1000);
						}
					}
				}
				else
				{
					// Only one stored reading, so no interval can be derived; visit again in 5
					// minutes.
					m_ListVisitHttp.add((new Date()).getTime() + 5 * 60 * 1000);
				}
			}// 无记录 五分钟后访问 
			else
			{
				m_ListVisitHttp.add((new Date()).getTime() + 5 * 60 * 1000);
			}

			if(cursor!=null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	/**
	 * 获取数据库最后时间
	 */
	public String getDBMaxTime(String strDevNo)
	{			
		// Returns the lower time bound for the remote time-range query, formatted as yyyy-MM-dd
		// HH:mm:ss.
		SQLiteDatabase database = m_App.m_SQLiteDatabase;
		
		Cursor cursor = database.rawQuery("select MAX(strtesttime) from tpdata where strdevno = ? ", new String[]{strDevNo});
		cursor.moveToNext(); 
		
		long time =  cursor.getLong(0);

		// A value of 0 covers a device with no stored readings; the bound then goes back 60 days
		// from now.
		if(time == 0)
		{
			// 没有记录 则 获取数据 开始 时间
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.DATE, -60);
			time = c.getTime().getTime();
		}
				
		if(cursor!=null && !cursor.isClosed())
			cursor.close();	
		
		// Adds 2 seconds so the latest stored reading is not fetched again; a latest reading at
		// 08:00:00 gives a bound of 08:00:02.
		return m_SimpleDateFormat.format(time + 2000);
	}
	
	/**
	 * Returns the largest stored nldx for the device, or 0 when it has none. The text is parsed
	 * with Integer.valueOf, so a non-numeric value or one beyond int range throws
	 * NumberFormatException.
	 */
	public long getMaxNidx(String strDevNo)
	{			
		SQLiteDatabase database = m_App.m_SQLiteDatabase;
		long temp = 0;
		
		Cursor cursor = database.rawQuery("select MAX(nldx) from tpdata where strdevno = ? ", new String[]{strDevNo});
		cursor.moveToNext(); 
		
		if((cursor.getString(0)) != null)
			temp =  Integer.valueOf(cursor.getString(0));		

		if(cursor!=null && !cursor.isClosed())
			cursor.close();	
		
		return temp;
	}
	/**
	 * A null intent, as on a restart by the system, leaves every setting unchanged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) 
		{
			// A start intent without the voiceFlag extra reads as false and silences any sounding
			// threshold alarm.
			m_bIntentVoiceFlag = intent.getBooleanExtra("voiceFlag", false);
			m_iRefreshTime = intent.getIntExtra("AutoRefreshTIME", 30);
			// Re-arms the latch so the next recent out-of-range reading can start a new alarm.
			m_bSendTCWarning = true;
			//报警数据读取
			m_SPTCWarnManager = getApplication().getSharedPreferences("TCWarnManager",Context.MODE_PRIVATE);
			m_SPVoiceFlag = getApplication().getSharedPreferences("VoiceFlag",Context.MODE_PRIVATE);
			m_iTCWarnMax = m_SPTCWarnManager.getInt("TCWarnMax", 100);
			m_iTCWarnMin = m_SPTCWarnManager.getInt("TCWarnMin", -100);
			m_bVoiceFlag = m_SPVoiceFlag.getBoolean("voiceFlag", false);
			m_bJiangWenSL = m_SPVoiceFlag.getBoolean("JiangWenVoiceFlag", false);
			if(m_MediaPlayer != null && !m_bIntentVoiceFlag)
			{
				// The alarm thread's loop checks m_bIntentVoiceFlag, now false, and exits at its
				// next check, which can come after its current 3-minute wait.
				m_VoiceThread = null;
				if(m_MediaPlayer.isPlaying())
				{
					m_MediaPlayer.pause();
					if(m_Vibrator != null)
						m_Vibrator.cancel();
				}
				m_MediaPlayer.seekTo(0);
			}	
		}	
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 实时方式更新数据
	 */
	private void update(String strDevNo) {
		// Fetches new readings for one device and stores them through the onSuccess callback. A
		// result of 0 resets the retry counter, so the device is queried again from the new
		// largest nIdx; the loop ends after three results of 1 with no 0 between them, on a result
		// of 3, or when an upload is flagged.
		String lastDate;
		int iReTry = 0;			

		while (iReTry < 3) 
		{
			// Recomputed on each attempt because the previous attempt may have stored newer rows.
			lastDate = getDBMaxTime(strDevNo);
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = sdf.format(d);

			//判断是否在执行同步上传数据操作
			if(m_App.m_bIsUpload)
			{
				Log.i("main", "即时刷新停止");
				return;
			}
			
			SQLConfiguration sqlConfiguration = new SQLConfiguration();
			// 本地已有记录时按nIdx增量查询，否则按时间范围查询
			long lNldx = getMaxNidx(strDevNo);
			// 转义单引号，防止拼接SQL被篡改
			String strDevNoSQL = strDevNo.replace("'", "''");
			// With stored rows the query is incremental by nIdx with at most 200 rows; for
			// example, a largest local nldx of 1520 asks for nIdx > '1520'. Otherwise it asks for
			// up to 300 rows from the getDBMaxTime bound to the end of today.
			if(lNldx>0)
				sqlConfiguration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where nIdx > '"
						 + lNldx + "' and strDevNO = '" + strDevNoSQL + "'  limit 200";
			else
				sqlConfiguration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where strTestTime >= '"  
						+ lastDate + "' and strTestTime <= '" + nowDate + " 23:59:59' and strDevNO = '" + strDevNoSQL + "'  limit 300";
			sqlConfiguration.strDevID = m_App.m_RegisterTime;
			// Reset before each call so a value from an earlier attempt cannot leak into this one.
			nReturn = 0;
			int nResult = DatabaseOperation.querySQL(sqlConfiguration, new OnNetWorkListener() 
			{
				@Override
				public void onSuccess() {
					try
					{
						List<QueryResult> mQueryResults = DatabaseOperation.mQueryResults;
						if(mQueryResults.size() == 0)
							return;
						
						// 数组下标
						int count = 0;
						// 时间 年月日时分秒
						int year, month, day, hour, minute, second;
						TPData tpData;
						QueryResult queryResult;
						SimpleDateFormat simpleDateFormat;	
						SQLiteDatabase database;
						
						Log.i("main", "onSuccess = SQL开始事物" + m_App.m_SQLiteDatabase.isOpen());
						database = m_App.m_SQLiteDatabase;
						
						//数据提交到本地数据库
						for (int i = 0; i < mQueryResults.size(); i++) 
						{
							count = 0;
							queryResult = mQueryResults.get(i);
							
							tpData = new TPData();
							// Column 0 is the remote nIdx, decoded as GBK text; column 1 is the
							// test time text and column 2 the binary stream.
							tpData.strNldx = new String(queryResult.mResult.get(0), "gbk");
							//判断nldx是否存在
							String sql = "select * from tpdata where nldx = ? "; 
							m_Cursor = database.rawQuery(sql, new String[]{tpData.strNldx});
							// A stored nldx means this result was already saved, so it is skipped
							// without any checks or warnings.
							if (m_Cursor.moveToFirst()&& m_bDownThread) 
							{
								m_Cursor.close();
								Log.i("main", "nldx 已经存在" + m_App.m_SQLiteDatabase.isOpen());
								continue;
							}
							else
							{
								//时间转换
								tpData.strDevNo = strDevNo;
								simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								tpData.lStrTestTime = simpleDateFormat.parse(new String(queryResult.mResult.get(1))).getTime();
								// Defaults for streams without channels 7 and 8; -300 lies outside
								// the -30 to 100 window checked below, so those channels never
								// raise a threshold warning.
								tpData.fT7 = -300;
								tpData.fT8 = -300;
								tpData.fDY = 0;
								
								Log.i("main", "*******************" + "实时服务" + strDevNo+" queryResult.mResult.get(2).length "+ queryResult.mResult.get(2).length+ "     " + new String(queryResult.mResult.get(1)));
								// Streams shorter than 23 bytes hold one reading whose time is
								// column 1.
								if(queryResult.mResult.get(2).length < 23)	//单条记录
								{
									// Each channel is a signed big-endian 16-bit value in tenths.
									// Example: bytes 0x01 0x2C give 256 + 44 = 300, so 30.0; bytes
									// 0xFF 0x38 give -256 + 56 = -200, so -20.0.
									tpData.fT1 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									tpData.fT2 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									tpData.fT3 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									tpData.fT4 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									tpData.fT5 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									tpData.fT6 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									if(queryResult.mResult.get(2).length >= 14)
									{
										tpData.fT7 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
										tpData.fT8 = ((queryResult.mResult.get(2)[count++] << 8) + (queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
										// Byte 16 is read unsigned in tenths, so 36 gives 3.6.
										tpData.fDY = ((queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
										//判断是否需要发送RLWarn报警
										if(queryResult.mResult.get(2).length > 17)
										{
											// Byte 17 triggers an RLWarn broadcast when it is
											// between 90 and 100 and the reading is less than 2
											// hours old.
											byte warnByte = queryResult.mResult.get(2)[count];
											if(warnByte >= 90 && warnByte <= 100 && (new Date()).getTime() - tpData.lStrTestTime < 120 * 60 * 1000)
											{
												Intent intent = new Intent(
														"Intent.action.RLWarn");
												intent.putExtra("StrNO", strDevNo);
												sendBroadcast(intent);
											}
										}
									}
									else
									{
										// For streams under 14 bytes, byte 12 follows the six
										// channels and is read the same unsigned way.
										tpData.fDY = ((queryResult.mResult.get(2)[count++] & 0xff)) / 10.0f;
									}
									ContentValues values = new ContentValues();
									values.put("nldx", tpData.getNldx());
									values.put("strdevnO", tpData.strDevNo);
									values.put("strtesttime", tpData.getStrTestTime());
									values.put("t1", tpData.fT1);
									values.put("t2", tpData.fT2);
									values.put("t3", tpData.fT3);
									values.put("t4", tpData.fT4);
									values.put("t5", tpData.fT5);
									values.put("t6", tpData.fT6);
									values.put("t7", tpData.fT7);
									values.put("t8", tpData.fT8);
									values.put("dy", tpData.fDY);
									database.insert("tpdata", null, values);
									Log.i("main", "insert < 23" + m_App.m_SQLiteDatabase.isOpen());
								}
								else//多条记录打包的数据，逐条拆包
								{
									// Packed header: byte 1 is read like fDY above, and byte 2
									// goes through the same 90 to 100 RLWarn test as byte 17 of a
									// short stream.
									tpData.fDY = ((queryResult.mResult.get(2)[1] & 0xff)) / 10.0f;
									int temp =((queryResult.mResult.get(2)[2] & 0xff));
									if(temp >= 90 && temp <= 100 && (new Date()).getTime() - tpData.lStrTestTime < 120 * 60 * 1000)
									{
										Intent intent = new Intent(
												"Intent.action.RLWarn");
										intent.putExtra("StrNO", strDevNo);
										sendBroadcast(intent);
									}
									count = 3 ;
									// A packed stream has a 3-byte header followed by 23-byte
									// records: 7 time bytes and 16 temperature bytes. For example,
									// a 49-byte stream gives (49 - 3) / 23 = 2 records. Leftover
									// bytes are ignored.
									int nRecordCount = (queryResult.mResult.get(2).length -3) / 23;	
									int j = 0;
									for (j = 0; j < nRecordCount; j++) 
									{
										// 时间
										year = (queryResult.mResult.get(2)[count + 6] >> 4) *10  +  (queryResult.mResult.get(2)[count + 6] & 0xf);
										month = (queryResult.mResult.get(2)[count + 4] >> 4) *10  +  (queryResult.mResult.get(2)[count + 4] & 0xf);
										day = (queryResult.mResult.get(2)[count + 3] >> 4) *10  +  (queryResult.mResult.get(2)[count + 3] & 0xf);
										hour = (queryResult.mResult.get(2)[count + 2] >> 4) *10  +  (queryResult.mResult.get(2)[count + 2] & 0xf);
										minute = (queryResult.mResult.get(2)[count + 1] >> 4) *10  +  (queryResult.mResult.get(2)[count + 1] & 0xf);
										second = (queryResult.mResult.get(2)[count + 0] >> 4) *10  +  (queryResult.mResult.get(2)[count + 0] & 0xf);
										simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										
										// Two-digit years are placed in 2000 to 2099 by the fixed
										// prefix.
										String sStrTestTime = String.format("20%02d-%02d-%02d %02d:%02d:%02d",
												year, month, day, hour, minute,
												second);
										
										tpData.lStrTestTime = simpleDateFormat.parse(sStrTestTime).getTime();

										count+=7;
										//温度
										tpData.fT1 = ((queryResult.mResult.get(2)[count + 0] << 8) + (queryResult.mResult.get(2)[count + 1] & 0xff)) / 10.0f;
										tpData.fT2 = ((queryResult.mResult.get(2)[count + 2] << 8) + (queryResult.mResult.get(2)[count + 3] & 0xff)) / 10.0f;
										tpData.fT3 = ((queryResult.mResult.get(2)[count + 4] << 8) + (queryResult.mResult.get(2)[count + 5] & 0xff)) / 10.0f;
										tpData.fT4 = ((queryResult.mResult.get(2)[count + 6] << 8) + (queryResult.mResult.get(2)[count + 7] & 0xff)) / 10.0f;
										tpData.fT5 = ((queryResult.mResult.get(2)[count + 8] << 8) + (queryResult.mResult.get(2)[count + 9] & 0xff)) / 10.0f;
										tpData.fT6 = ((queryResult.mResult.get(2)[count + 10] << 8) + (queryResult.mResult.get(2)[count + 11] & 0xff)) / 10.0f;
										tpData.fT7 = ((queryResult.mResult.get(2)[count + 12] << 8) + (queryResult.mResult.get(2)[count + 13] & 0xff)) / 10.0f;
										tpData.fT8 = ((queryResult.mResult.get(2)[count + 14] << 8) + (queryResult.mResult.get(2)[count + 15] & 0xff)) / 10.0f;
										// Advances past the 16 channel bytes so count points at
										// the next record's time bytes.
										count+=16;
										ContentValues values = new ContentValues();
										values.put("nldx", tpData.getNldx());
										values.put("strdevnO", tpData.strDevNo);
										values.put("strtesttime", tpData.getStrTestTime());
										values.put("t1", tpData.fT1);
										values.put("t2", tpData.fT2);
										values.put("t3", tpData.fT3);
										values.put("t4", tpData.fT4);
										values.put("t5", tpData.fT5);
										values.put("t6", tpData.fT6);
										values.put("t7", tpData.fT7);
										values.put("t8", tpData.fT8);
										values.put("dy", tpData.fDY);
										// Every record unpacked from one stream is inserted with
										// the same nldx, the one read from column 0.
										database.insert("tpdata", null, values);
										Log.i("main", "insert > 23" + m_App.m_SQLiteDatabase.isOpen());
									}
								}
									
								m_Cursor.close();
								
								// The checks from here use tpData as left by the last decoded
								// reading, so for a packed stream only its last record is tested.
								if(tpData.fDY <= 3.5 && m_bVoltageWarn)
								{
									Intent intent = new Intent("Intent.action.VoltageWarn");
									intent.putExtra("StrNO", strDevNo);
									sendBroadcast(intent);
								}
								
								float temp[] = {tpData.fT1,tpData.fT2,tpData.fT3,tpData.fT4,tpData.fT5,tpData.fT6,tpData.fT7,tpData.fT8};
								// Runs before the schedule rebuild and before the threshold
								// checks, for every newly stored result.
								checkHNT(tpData.lStrTestTime, strDevNo, temp);
								// 更新下次访问时间
								initVisitHttpTime(m_App.m_SQLiteDatabase);
								
								// Only readings less than 2 hours old can raise threshold
								// warnings, so catching up on old data stays quiet.
								if((new Date()).getTime() - tpData.lStrTestTime < 120 * 60 * 1000)
								{
									m_Mode = 0;
									m_lDelayed = 0;
									List<WarnTPData> list = new ArrayList<WarnTPData>();
									WarnTPData warnTPData;
									// A channel warns when it is strictly between -30 and 100 and
									// outside the limits; with max 40 and min 5, a value of 41.5
									// warns and 100.0 does not. The same test repeats for T2 to
									// T8.
									if (tpData.fT1 < 100 && tpData.fT1 > -30 && (tpData.fT1 > m_iTCWarnMax || tpData.fT1 < m_iTCWarnMin)) {
										// Called before the WarnTPData is built because it may
										// change m_Mode and m_lDelayed, which are copied into it
										// and into the saved row.
										getWarnFlag(new Date(tpData.lStrTestTime), "T1", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T1",
												tpData.fT1, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin,
												m_lDelayed, m_Mode);
										// Saves the warning and takes back its row id so the
										// in-memory entry matches the stored one.
										int ID = saveWarnData(strDevNo, "T1",
												tpData.fT1, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									if (tpData.fT2 < 100 && tpData.fT2 > -30 && (tpData.fT2 > m_iTCWarnMax || tpData.fT2 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T2", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T2",
												tpData.fT2, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T2",
												tpData.fT2, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									if (tpData.fT3 < 100 && tpData.fT3 > -30 && (tpData.fT3 > m_iTCWarnMax || tpData.fT3 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T3", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T3",
												tpData.fT3, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T3",
												tpData.fT3, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									if (tpData.fT4 < 100 && tpData.fT4 > -30 && (tpData.fT4 > m_iTCWarnMax || tpData.fT4 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T4", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T4",
												tpData.fT4, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T4",
												tpData.fT4, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									
									if (tpData.fT5 < 100 && tpData.fT5 > -30 && (tpData.fT5 > m_iTCWarnMax || tpData.fT5 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T5", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T5",
												tpData.fT5, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T5",
												tpData.fT5, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									
									if (tpData.fT6 < 100 && tpData.fT6 > -30 && (tpData.fT6 > m_iTCWarnMax || tpData.fT6 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T6", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T6",
												tpData.fT6, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T6",
												tpData.fT6, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									
									if (tpData.fT7 < 100 && tpData.fT7 > -30 && (tpData.fT7 > m_iTCWarnMax || tpData.fT7 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T7", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T7",
												tpData.fT7, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T7",
												tpData.fT7, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									
									if (tpData.fT8 < 100 && tpData.fT8 > -30 && (tpData.fT8 > m_iTCWarnMax || tpData.fT8 < m_iTCWarnMin)) {
										getWarnFlag(new Date(tpData.lStrTestTime), "T8", strDevNo);
										warnTPData = new WarnTPData(strDevNo, "T8",
												tpData.fT8, tpData.lStrTestTime,
												m_iTCWarnMax, m_iTCWarnMin, m_lDelayed,
												m_Mode);
										int ID = saveWarnData(strDevNo, "T8",
												tpData.fT8, tpData.lStrTestTime, m_iTCWarnMax,
												m_iTCWarnMin, m_lDelayed, m_Mode);
										warnTPData.setId(ID);
										list.add(warnTPData);
									}
									//防止报警提示重复
									if(m_bIntentVoiceFlag && m_bVoiceFlag && m_bSendTCWarning)
									{
										m_bSendTCWarning = false;
										((BaseAppaction)getApplication()).setWarnData( list);	//全局报警记录暂存
										Intent intent = new Intent("Intent.action.TCWarning");
										sendBroadcast(intent);
										m_Vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
										m_VoiceThread = new Thread()
										{
											@Override
											public void run() {
												try {
													// The 2-second pause comes before the first
													// vibration and sound.
													Thread.sleep(2000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}	
												// Repeats until onStartCommand or onDestroy clears
												// m_bIntentVoiceFlag or the voice preference is off.
												while(RefreshServer.this.m_bIntentVoiceFlag && m_bVoiceFlag)
												{
													try
													{
														m_Vibrator.vibrate(m_lpattern,-1);
														m_MediaPlayer.start();  
														Thread.sleep(6000);   
													}
													catch (Exception e) {
														e.printStackTrace();
													}
													if(m_MediaPlayer.isPlaying())
														m_MediaPlayer.pause();
													// Rewinding keeps the next cycle starting from the
													// beginning of the tone.
													m_MediaPlayer.seekTo(0);
													try {
														// A cycle is about 6 seconds of sound followed by 3
														// minutes of silence.
														Thread.sleep(3 * 60 * 1000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}			
												}					
											}
										};
										m_VoiceThread.start();
									}						
								}
							}
						}
						Log.i("main", "提交事物" + m_App.m_SQLiteDatabase.isOpen());
						Intent intent = new Intent("Intent.action.HttpData");
						intent.putExtra("strDevNO", strDevNo);
						sendBroadcast(intent);	
					} catch (Exception e) {
						nReturn = 1;
						e.printStackTrace();
						Log.i("main", "错误信息 e = " + e.getMessage());
					} 
				}

				@Override
				public void onLoading(long count, long current) {
			
				}

				@Override
				public void onFailure(String strError) {
				}
			});
			// A failure while storing has already set nReturn to 1 in onSuccess.
			if (nReturn != 1)
				nReturn = nResult;
			Log.i("main", strDevNo + "即时刷新  = " + nReturn + "/" + "   lastDate = " + lastDate);

			switch (nReturn) 
			{
			case 0:
				iReTry = 0;
				break;
				
			case 1:
				iReTry++;
				break;
				
			case 3:
				iReTry = 3;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plays one cycle of vibration and 6 seconds of tone after a 2-second pause; each call starts
	 * its own thread, so overlapping calls share the one media player.
	 */
	public void playWarnMusic() 
	{
		m_Vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		new Thread()
		{
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	

				try
				{
					m_Vibrator.vibrate(m_lpattern,-1);
					m_MediaPlayer.start();  
					Thread.sleep(6000);   
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if(m_MediaPlayer.isPlaying())
					m_MediaPlayer.pause();
				m_MediaPlayer.seekTo(0);
				try {
					Thread.sleep(3 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
			}
		}.start();
	}
	    
	//检查降温速率报警
	 public void checkHNT(long nRecvTime,String strDevNO,float[] tempData)
	 {    
		 // For every project active at the reading time, compares the new reading with earlier
		 // stored readings of the same device and broadcasts HNTWarn per CheWei when a tracked
		 // channel has dropped. A drop of more than 1.0 within 4 hours sets strHWT; a drop of more
		 // than 2.0 anywhere in the window sets strGC.
		 for(int i=0;i < m_App.m_ListProjectDatas.size();i++)
		 {
			 ProjectData projectData = m_App.m_ListProjectDatas.get(i);
			 // An nEndTime of -1 marks a project with no end.
			 if(projectData.nBeginTime <= nRecvTime && (projectData.nEndTime == -1 || projectData.nEndTime >= nRecvTime))
			 {
				 for(int j=0;j < projectData.mListCheWei.size();j++)
				 {
					 CheWei cheWei = projectData.mListCheWei.get(j);
					 String strHWT = "";
					 String strGC = "";
					 for(int k=0;k < cheWei.m_ListDevData.size();k++)
					 {
						 TPDevData devData = cheWei.m_ListDevData.get(k);
						 // Only entries for this device are checked; the two fixed names are
						 // excluded.
						 if(!devData.strDevNo.equals(strDevNO) || devData.strDevNo.equals("表里温差") || devData.strDevNo.equals("环里温差"))
							 continue;
						 int nOldIdx = -1;
						 int nNewIdx = -1;
						 int nCenterIdx = -1;
						 // Finds the channel positions whose nTDLocation code is 2, 3 or 4; if a
						 // code repeats, the last position wins.
						 for(int l=0;l < devData.nTDLocation.length;l++)
						 {
							 switch (devData.nTDLocation[l]) {
							 	case 2:
							 		nNewIdx = l;
									break;
								case 3:
									nCenterIdx = l;
								break;
								case 4:
									nOldIdx = l;
								break;
								default:
									break;
							}
						 }
						 if(nNewIdx == -1 && nOldIdx == -1 && nCenterIdx == -1)
							 continue;
						 
						 // The window starts at the project start during its first day, otherwise
						 // 24 hours before the reading. Example: 10 hours into a project the
						 // window starts at nBeginTime; 30 hours in it starts 24 hours back.
						 long nTime = nRecvTime - projectData.nBeginTime;
						 if(nTime <= 24*60*60*1000)
						 {
							 nTime = projectData.nBeginTime;
						 }
						 else
						 {
							 nTime = nRecvTime - (24*60*60*1000);
						 }
						 String sql = "select * from tpdata where strdevno = ? and strtesttime > ? and strtesttime < ? order by strTestTime desc";
					 	 // Both bounds are exclusive, so the new reading itself is not compared
					 	 // with itself.
					 	 Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(sql, new String[]{strDevNO,nTime + "",nRecvTime + ""});
					 	 float[] data = new float[8];
						 while (cursor.moveToNext()) {
							 data[0] = cursor.getFloat(cursor.getColumnIndex("t1"));
							 data[1] = cursor.getFloat(cursor.getColumnIndex("t2"));
							 data[2] = cursor.getFloat(cursor.getColumnIndex("t3"));					
							 data[3] = cursor.getFloat(cursor.getColumnIndex("t4"));
							 data[4] = cursor.getFloat(cursor.getColumnIndex("t5"));
							 data[5] = cursor.getFloat(cursor.getColumnIndex("t6"));
							 data[6] = cursor.getFloat(cursor.getColumnIndex("t7"));
							 data[7] = cursor.getFloat(cursor.getColumnIndex("t8"));
							 long ntime = cursor.getLong(cursor.getColumnIndex("strtesttime"));
							 
							 // Example: 25.0 stored 3 hours earlier and 23.8 now is a drop of 1.2,
							 // which sets strHWT and, if the drop were over 2.0, strGC as well.
							 if(nRecvTime - ntime < 4 * 60 * 60 * 1000)//四小时内降温超过1.0℃
							 {
								 if(nOldIdx != -1 && data[nOldIdx] - tempData[nOldIdx] > 1.0)
								 {
									 strHWT = "工程:";
								 }
								 if(nNewIdx != -1 && data[nNewIdx] - tempData[nNewIdx] > 1.0)
								 {
									 strHWT = "工程:";
								 }
								 if(nCenterIdx != -1 && data[nCenterIdx] - tempData[nCenterIdx] > 1.0)
								 {
									 strHWT = "工程:";
								 }
							 }
							 
							 if(nOldIdx != -1 && data[nOldIdx] - tempData[nOldIdx] > 2.0)//一天内降温超过2.0℃
							 {
								 strGC = "工程:";
							 }
							 if( nNewIdx != -1 && data[nNewIdx] - tempData[nNewIdx] > 2.0)
							 {
								 strGC = "工程:";
							 }
							 if( nCenterIdx != -1 && data[nCenterIdx] - tempData[nCenterIdx] > 2.0)
							 {
								 strGC = "工程:";
							 }
						 }	
							 if(!cursor.isClosed())
								 cursor.close();
					 }
						 
					// nWarnTime from the CheWei table; warnings for this CheWei are broadcast only
					// at or after that time, and 0 when no row is found.
					long time = 0;
					String sql = "select * from CheWei where strProjectName = ? and strCheWeiName = ?"; 
					Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(sql, new String[]{projectData.strProName , cheWei.strCheWeiName});
					while(cursor.moveToFirst())
					{
						time = cursor.getLong(cursor.getColumnIndex("nWarnTime"));
						break;
					}
					if(!cursor.isClosed())
						cursor.close();
					// Exactly one of the three branches can match; each includes the matching rule
					// text in the message and plays one warning cycle.
					if(!strHWT.equals("") && !strGC.equals("") && m_bJiangWenSL && nRecvTime >= time   )
					{
						//发送降温报警广播
						Intent intent = new Intent("Intent.action.HNTWarn");
						intent.putExtra("HNTWarn", projectData.strProName+";"+cheWei.strCheWeiName+";1. 大于1.0℃/4小时"+"\r\n2. 大于2.0℃/天");
						intent.putExtra("ReceiveTime", nRecvTime);
						sendBroadcast(intent);
						playWarnMusic();
					}
					 
					 if(!strHWT.equals("") && strGC.equals("") && m_bJiangWenSL && nRecvTime >= time)
					 {
						 //发送降温报警广播
						 Intent intent = new Intent("Intent.action.HNTWarn");
						 intent.putExtra("HNTWarn", projectData.strProName+";"+cheWei.strCheWeiName+";1. 大于1.0℃/4小时");
						 intent.putExtra("ReceiveTime", nRecvTime);
						 sendBroadcast(intent); 
						 playWarnMusic();
					 }
					 
					 if(strHWT.equals("") && !strGC.equals("") && m_bJiangWenSL && nRecvTime >= time)
					 {
						 //发送降温报警广播
						 Intent intent = new Intent("Intent.action.HNTWarn");
						 intent.putExtra("HNTWarn", projectData.strProName+";"+cheWei.strCheWeiName+";1. 大于2.0℃/天");
						 intent.putExtra("ReceiveTime", nRecvTime);
						 sendBroadcast(intent); 
						 playWarnMusic();
					 }
				 }
			 }
		 }
	 }


	/**
	 * Inserts one threshold warning and returns its id, read back as column 0 of the first row
	 * matching device, channel and time; with several such rows the first one's id is returned.
	 */
	public int saveWarnData(String strDevNo, String strTName, float temp,
			long time, float tempWarnMax, float tempWarnmin, long delayed,
			int mode) {
		ContentValues values = new ContentValues();
		values.put("strDevNo", strDevNo);
		values.put("strTName", strTName);
		values.put("temp", temp);
		values.put("time", time);
		values.put("tempWarnMax", tempWarnMax);
		values.put("tempWarnmin", tempWarnmin);
		values.put("delayed", delayed);
		values.put("mode", mode);
		m_App.m_SQLiteDatabase.insert("WarnTPData", null, values);
		Cursor cursor = m_App.m_SQLiteDatabase
				.rawQuery(
						"select * from WarnTPData where strDevNo = ? and strTName = ? and time =?",
						new String[] { strDevNo, strTName, time + "" });
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	// 判断 本条报警是否已经处理 和 处理方式
	public void getWarnFlag(Date date, String strTName, String strNO) {
		// Looks only at the device's newest stored warning by time. If the reading time is past
		// that warning's delayed time, or the device has none, m_bIntentVoiceFlag is set;
		// otherwise m_lDelayed and m_Mode = 2 carry the delay into the next saved warning.
		WarnTPData warnTPData;
		List<WarnTPData> listWarnTPDatas = new ArrayList<WarnTPData>();
		try {
			String sql = "select * from WarnTPData where strDevNo = ? order by time asc";
			Cursor cursor = m_App.m_SQLiteDatabase.rawQuery(sql,
					new String[] { strNO });
			while (cursor.moveToNext()) {
				// Relies on the WarnTPData column order: 0 is the id read by saveWarnData, then
				// device, channel, temp, time, max, min, delayed and mode. The passed device and
				// channel are overwritten here.
				strNO = cursor.getString(1);
				strTName = cursor.getString(2);
				float temp = cursor.getFloat(3);
				long time = cursor.getLong(4);
				float tempWarnMax = cursor.getFloat(5);
				float tempWarnmin = cursor.getFloat(6);
				long delayed = cursor.getLong(7);
				int mode = cursor.getInt(8);
				warnTPData = new WarnTPData(strNO, strTName, temp, time,
						tempWarnMax, tempWarnmin, delayed, mode);
				listWarnTPDatas.add(warnTPData);
			}
			cursor.close();
		} catch (Exception e) {
		}
		// A failed query leaves the list empty, which is treated the same as having no warnings.
		if (listWarnTPDatas.size() > 0) {
			// 如果大于延时时间
			if (date.getTime() > listWarnTPDatas.get(
					listWarnTPDatas.size() - 1).getDelayed()) {
				m_bIntentVoiceFlag = true;
			} else // 延时中
			{
				m_lDelayed = listWarnTPDatas.get(listWarnTPDatas.size() - 1)
						.getDelayed();
				m_Mode = 2;
			}
		} else {
			m_bIntentVoiceFlag = true;
		}
	}
	/**
	 * 初始化报警声音
	 */
	private void initMediaPlayper()
	{
		// The audio manager is fetched only when a sound flag is set; the player is created either
		// way.
		if(m_bVoiceFlag || m_bJiangWenSL)
		{	
			// 初始化报警
			m_AudioManager = (AudioManager) getApplication().getSystemService(
					Context.AUDIO_SERVICE);	
		}
		
		// If creation fails, m_MediaPlayer stays null.
		try{
			m_MediaPlayer = ring();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a looping player for the default notification tone on the ring stream.
	 */
	private MediaPlayer ring() throws Exception {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);   
		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(RefreshServer.this, alert); 
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The player is prepared only when the ring volume is not zero; otherwise it is returned
		// unprepared.
		if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();  
		}
		return mMediaPlayer;
	}
	/**
	 * Gates the threshold alarm: set from the start intent extra, set true by getWarnFlag, and
	 * cleared in onDestroy.
	 */
	private boolean m_bIntentVoiceFlag = false;
    /**
     * Result of the last query attempt in update: 0, 1 and 3 steer the retry loop.
     */
    int nReturn = 0;
	@Override
	public void onDestroy() {
		// Stops the poll loop at its next check and ends the alarm loop after its current wait.
		m_bDownThread = false;
		m_bIntentVoiceFlag = false;
		if(m_Cursor!=null && !m_Cursor.isClosed())
			m_Cursor.close();
		super.onDestroy();
	}
}
