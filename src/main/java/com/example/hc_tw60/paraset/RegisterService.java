/*
 * Runs in the background to pull measurement records for registered device numbers from a remote
 * database through DatabaseOperation, decode each binary payload into the values fT1–fT8 and fDY,
 * and insert them as rows of the local SQLite table tpdata. onStartCommand either queues one
 * device number and fetches every queued device, or calls Upload, which walks mApp.m_ListUserID.
 * WifiReceiver calls Upload again when Wi-Fi or mobile data reconnects. update, which is
 * synchronized, fetches one device in batches, starting after the highest stored nldx or, with
 * none, after the latest stored test time. The broadcasts UpadteDataBegin and UpadteDataFinish
 * bracket each run, HttpData reports each stored batch, mApp.m_bIsUpload is true while a run is
 * active, and m_bIsFinish lets onDestroy stop the loops.
 */
package com.example.hc_tw60.paraset;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.DBOpenHelper;
import com.example.hc_tw60.utils.TPData;
import com.example.hc_tw60.utils.UserID;
import com.example.network.DatabaseOperation;
import com.example.network.OnNetWorkListener;
import com.example.network.QueryResult;
import com.example.network.SQLConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterService extends Service {
    /**
     * Worker created by onStartCommand; a new one is made only when this is null or has finished,
     * so a request that arrives while it runs only appends to m_ArrStrDev.
     */
    public Thread m_StartThread;
    public BaseAppaction mApp;
    /**
     * Set back to false only by onDestroy; Upload checks it before each device and update before
     * each attempt, so destroying the service ends the work after the network call in progress.
     */
    public boolean m_bIsFinish = true;
    public DBOpenHelper mDbOpenHelper;
    public SQLiteDatabase m_SQLiteDatabase;
    WifiReceiver m_WifiReceiver;
    SimpleDateFormat m_SimpleDateFormat;
    //注册设备
    private List<String> m_ArrStrDev = new ArrayList<String>();
    /**
     * Outcome of the current attempt in update: 0 stores a batch, 1 counts a retry (a parse
     * failure or a query result of 1), 3 stops; any other value matches no case of the switch.
     */
    int nReturn = 0;
    /**
     * Count of consecutive retries; update's loop ends once it reaches 3.
     */
    int nErrNum = 0;
    private byte[] m_ArrRead = new byte[20000];

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {

        // One writable database opened here serves update's inserts and both maximum queries, and
        // onDestroy closes it.
        mDbOpenHelper = new DBOpenHelper(getApplicationContext());
        m_SQLiteDatabase = mDbOpenHelper.getWritableDatabase();

        mApp = (BaseAppaction)getApplicationContext();
        // Shared formatter, used only by getDBMaxTime, which is only called inside the
        // synchronized update.
        m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //创建一个监听网络状态改变的对象并实例化 以及网络监听的注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // WIFI_STATE_CHANGED_ACTION is registered too, but onReceive acts only on
        // NETWORK_STATE_CHANGED_ACTION and CONNECTIVITY_ACTION.
        myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_WifiReceiver = new WifiReceiver();
        m_bIsFinish  = true;
        registerReceiver(m_WifiReceiver, myIntentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every start request sets the stop flag back to true before any work begins.
        m_bIsFinish  = true;
        if (intent != null) {
            // The flag is final and captured by the thread, so the mode of a running worker stays
            // fixed; a later RegisterDev request while an Upload-mode worker runs is queued but
            // waits for the next start.
            final boolean nComd = intent.getBooleanExtra("RegisterDev", false);
            String strDevNo = intent.getStringExtra("strDevNo");
            if (nComd)
            {
                m_ArrStrDev.add(strDevNo);
            }
            if(m_StartThread == null || !m_StartThread.isAlive())
            {
                m_StartThread = new Thread() {
                    public void run() {
                        // Begin is sent before the work and Finish in finally, so listeners get
                        // Finish even when the run throws.
                        sendBroadcast(new Intent("Intent.action.UpadteDataBegin"));//点击上传数据 显示屏幕进度条
                        try {
                            mApp.m_bIsUpload = true;
                            if (nComd) {
                                for (int i = 0; i < m_ArrStrDev.size();i++)
                                {
                                    String s = m_ArrStrDev.get(i);
                                    update(s);
                                }
                            }else{
                                Upload();
                            }
                        } catch (Exception e) {
                            mApp.m_bIsUpload = false;
                            e.printStackTrace();
                        } finally {
                            mApp.m_bIsUpload = false;
                            sendBroadcast(new Intent("Intent.action.UpadteDataFinish"));
                        }
                    }
                };
                m_StartThread.start();
            }
        }
        // Returns the base class's restart mode; the null check above handles a restart that
        // delivers no intent.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Two passes over the registered list: first the devices also found in
     * mApp.m_SelectCheWei.m_ListDevData, then those not found there, so each registered device is
     * fetched once per call. Example: registered A, B, C with only C in that list gives the order
     * C, A, B.
     */
    public void Upload()
    {
        //点击上传数据 上传设备状态
        for (int i = 0; i < mApp.m_ListUserID.size(); i++)
        {
            //注册设备列表
            UserID UserID = mApp.m_ListUserID.get(i);
            boolean bIsRight = false;
            //从注册设备列表里 在车位中查找该设备号
            CheWei CheWei = mApp.m_SelectCheWei;
            // Linear match on strDevNo with equals; a null m_SelectCheWei throws here, and the
            // calling thread's catch then ends the run.
            for (int j = 0; j < CheWei.m_ListDevData.size(); j++) {
                if (CheWei.m_ListDevData.get(j).strDevNo.equals(UserID.getStrDevNo())) {
                    bIsRight = true;
                    break;
                }
            }
            if (bIsRight && m_bIsFinish)
                update(UserID.getStrDevNo());
        }
        //在注册列表中查找不属于该车位的设备
        for (int i = 0; i < mApp.m_ListUserID.size(); i++)
        {
            UserID UserID = mApp.m_ListUserID.get(i);
            boolean b = false;
            CheWei CheWei = mApp.m_SelectCheWei;
            for (int j = 0; j < CheWei.m_ListDevData.size(); j++) {
                if (CheWei.m_ListDevData.get(j).strDevNo.equals(UserID.getStrDevNo())) {
                    b = true;
                    break;
                }
            }
            if (!b && m_bIsFinish)
                update(UserID.getStrDevNo());
        }

    }
    /**
     * Fetches one device in batches: each successful batch resets nErrNum, and the loop fetches
     * again from the new local maximum. The loop ends only after three consecutive retries, a
     * result of 3, or when the stop flag clears.
     */
    private synchronized void update(String strDevNo)
    {
        // These are fields, not locals, so they are reset for each device. synchronized keeps a
        // reconnect's Upload thread and the start thread from sharing them (and
        // m_SimpleDateFormat) at the same time.
        nReturn = 0;
        nErrNum = 0;
        //最多重试3次
        while (nErrNum < 3 && m_bIsFinish) {
            // Lower time bound: the newest stored test time plus two seconds, or 60 days ago when
            // the device has no rows.
            String strTestTime = getDBMaxTime(strDevNo);
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = sfd.format(new Date());
            final SQLConfiguration configuration = new SQLConfiguration();
            // A positive stored index selects paging by nIdx; 0 means no stored index, and the
            // time window is used instead.
            long nIndex = getMaxNidx(strDevNo);
            // 设备号作为SQL字符串常量使用，反斜杠和单引号需转义
            String strDevNoSql = strDevNo == null ? null : strDevNo.replace("\\", "\\\\").replace("'", "''");
            if (nIndex > 0) {
                // Fetches at most 200 rows with an index above the stored maximum; the time-window
                // query below fetches at most 300 rows up to the end of today, for example strDate
                // plus " 23:59:59".
                configuration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where nIdx > '" + nIndex + "' and strDevNO = '" + strDevNoSql + "'  limit 200";
            } else {
                configuration.strSQL = "SELECT nIdx,strTestTime,binStream from hc_tw60 where strTestTime >= '" + strTestTime + "' and strTestTime <= '" + strDate + " 23:59:59" + "' and strDevNO = '" + strDevNoSql + "'  limit 300";
            }
            // The remote query carries mApp.m_RegisterTime as its strDevID.
            configuration.strDevID = mApp.m_RegisterTime;
            // Cleared before the call so that a 1 left by the previous attempt does not count
            // again.
            nReturn = 0;
            // The code after this call reads nReturn as onSuccess sets it, so it relies on the
            // listener running before querySQL returns.
            int nResult = DatabaseOperation.querySQL(configuration, new OnNetWorkListener() {
                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onSuccess() {
                    try {

                        // Results come from a static list on DatabaseOperation; columns 0, 1 and 2
                        // follow the SELECT order nIdx, strTestTime, binStream.
                        List<QueryResult> mQueryResults = DatabaseOperation.mQueryResults;
                        // One transaction covers the whole batch, so either all its rows are
                        // stored or none are.
                        m_SQLiteDatabase.beginTransaction();
                        for (int i = 0; i < mQueryResults.size(); i++) {
                            QueryResult queryResult = mQueryResults.get(i);
                            TPData data = new TPData();
                            // The index column is decoded as GBK text.
                            data.strNldx = new String(queryResult.mResult.get(0), "gbk");
                            data.strDevNo = strDevNo;

                            // The row's own test time is parsed to milliseconds; a malformed value
                            // throws into the catch, which marks the attempt for retry.
                            data.lStrTestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((new String(queryResult.mResult.get(1)))).getTime();
                            // These defaults are stored unchanged when the short payload has no
                            // T7, T8 or separate fDY field.
                            data.fT7 = -300;
                            data.fT8 = -300;
                            data.fDY = 0;
                            int nLen1 = queryResult.mResult.get(2).length;
                            Log.i("main", "*******************注册服务" + strDevNo + " queryResult.mResult.get(2).length " + nLen1 + "     " + new String( queryResult.mResult.get(1)));
                            // A payload under 23 bytes holds one record; 23 bytes or more is the
                            // multi-record form below.
                            if (queryResult.mResult.get(2).length < 23) {
                                // Each value is a big-endian signed 16-bit number over ten: the
                                // high byte keeps its sign, the low byte is masked. Example: 0x01
                                // 0x2C gives 256 + 44 = 300, so 30.0; 0xFF 0x9C gives -256 + 156 =
                                // -100, so -10.0.
                                data.fT1 = ((queryResult.mResult.get(2)[0] << 8) + (queryResult.mResult.get(2)[1] & 0xFF))
                                        / 10.0f;
                                data.fT2 = ((queryResult.mResult.get(2)[2] << 8) + (queryResult.mResult.get(2)[3] & 0xFF))
                                        / 10.0f;
                                data.fT3 = ((queryResult.mResult.get(2)[4] << 8) + (queryResult.mResult.get(2)[5] & 0xFF))
                                        / 10.0f;
                                data.fT4 = ((queryResult.mResult.get(2)[6] << 8) + (queryResult.mResult.get(2)[7] & 0xFF))
                                        / 10.0f;
                                data.fT5 = ((queryResult.mResult.get(2)[8] << 8) + (queryResult.mResult.get(2)[9] & 0xFF))
                                        / 10.0f;
                                data.fT6 = ((queryResult.mResult.get(2)[10] << 8) + (queryResult.mResult.get(2)[11] & 0xFF))
                                        / 10.0f;
                                // From 14 bytes on, T7 and T8 are read from bytes 12–15 and fDY
                                // from byte 16; a 13-byte payload has fDY at byte 12 instead.
                                if (queryResult.mResult.get(2).length >= 14) {
                                    data.fT7 = ((queryResult.mResult.get(2)[12] << 8) + (queryResult.mResult.get(2)[13] & 0xFF))
                                            / 10.0f;
                                    data.fT8 = ((queryResult.mResult.get(2)[14] << 8) + (queryResult.mResult.get(2)[15] & 0xFF))
                                            / 10.0f;
                                    // fDY is one unsigned byte over ten, for example 0xDC = 220
                                    // gives 22.0.
                                    data.fDY = (float) (queryResult.mResult.get(2)[16] & 0xFF) / 10.0f;
                                } else
                                    data.fDY = (float) (queryResult.mResult.get(2)[12] & 0xFF) / 10.0f;

                                ContentValues cv = new ContentValues();
                                cv.put("nldx", data.getNldx());
                                cv.put("strdevnO", data.strDevNo);
                                cv.put("strtesttime", data.getStrTestTime()
                                );
                                cv.put("t1", data.fT1);
                                cv.put("t2", data.fT2);
                                cv.put("t3", data.fT3);
                                cv.put("t4", data.fT4);
                                cv.put("t5", data.fT5);
                                cv.put("t6", data.fT6);
                                cv.put("t7", data.fT7);
                                cv.put("t8", data.fT8);
                                cv.put("dy", data.fDY);

                                // insert reports a rejected row by returning -1 instead of
                                // throwing, so such a row does not trigger a retry.
                                m_SQLiteDatabase.insert("tpdata", null, cv);
                            } else {
                                data.fDY = (float) (queryResult.mResult.get(2)[1] & 0xFF) / 10.0f;
                                // Long payload: byte 1 is fDY for every record, then records of 23
                                // bytes start at offset 3 (7 time bytes, then eight 2-byte
                                // values). A 49-byte payload gives (49 - 3) / 23 = 2 records.
                                int TempNum = (queryResult.mResult.get(2).length - 3) / 23;
                                // Read offset into the payload: it starts at 3 and advances 7 and
                                // then 16, i.e. 23 per record.
                                int dz2 = 3;
                                for (int j = 0; j < TempNum; j++) {
                                    // The time bytes at offsets 0, 1, 2, 3, 4 and 6 from dz2 give
                                    // second, minute, hour, day, month and year; offset 5 is
                                    // skipped. Each byte is two decimal digits, for example 0x45
                                    // gives 4 * 10 + 5 = 45, and the year is prefixed with "20".
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // 时间为BCD码，逆序存放: 秒 分 时 日 月 (星期) 年
                                    data.lStrTestTime = simpleDateFormat.parse(String.format("20%02d-%02d-%02d %02d:%02d:%02d", (queryResult.mResult.get(2)[6 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[6 + dz2] & 0x0F),
                                            (queryResult.mResult.get(2)[4 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[4 + dz2] & 0x0F),
                                            (queryResult.mResult.get(2)[3 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[3 + dz2] & 0x0F),
                                            (queryResult.mResult.get(2)[2 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[2 + dz2] & 0x0F),
                                            (queryResult.mResult.get(2)[1 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[1 + dz2] & 0x0F),
                                            (queryResult.mResult.get(2)[0 + dz2] >> 4) * 10 + (queryResult.mResult.get(2)[0 + dz2] & 0x0F))).getTime();
                                    Log.i("main", "*******************注册服务 data.lStrTestTime = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.lStrTestTime)));

                                    // Skips the 7 time bytes so dz2 points at the first value of
                                    // this record.
                                    dz2 += 7;
                                    // Same signed big-endian decoding as the short form, relative
                                    // to dz2.
                                    data.fT1 = ((queryResult.mResult.get(2)[0 + dz2] << 8) + (queryResult.mResult.get(2)[1 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT2 = ((queryResult.mResult.get(2)[2 + dz2] << 8) + (queryResult.mResult.get(2)[3 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT3 = ((queryResult.mResult.get(2)[4 + dz2] << 8) + (queryResult.mResult.get(2)[5 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT4 = ((queryResult.mResult.get(2)[6 + dz2] << 8) + (queryResult.mResult.get(2)[7 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT5 = ((queryResult.mResult.get(2)[8 + dz2] << 8) + (queryResult.mResult.get(2)[9 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT6 = ((queryResult.mResult.get(2)[10 + dz2] << 8) + (queryResult.mResult.get(2)[11 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT7 = ((queryResult.mResult.get(2)[12 + dz2] << 8) + (queryResult.mResult.get(2)[13 + dz2] & 0xFF))
                                            / 10.0f;
                                    data.fT8 = ((queryResult.mResult.get(2)[14 + dz2] << 8) + (queryResult.mResult.get(2)[15 + dz2] & 0xFF))
                                            / 10.0f;
                                    // Skips the 16 value bytes, so the second record starts at 3 +
                                    // 23 = 26.
                                    dz2 += 16;

                                    ContentValues cv = new ContentValues();
                                    cv.put("nldx", data.getNldx());
                                    cv.put("strdevnO", data.strDevNo);
                                    cv.put("strtesttime", data.getStrTestTime()
                                    );
                                    cv.put("t1", data.fT1);
                                    cv.put("t2", data.fT2);
                                    cv.put("t3", data.fT3);
                                    cv.put("t4", data.fT4);
                                    cv.put("t5", data.fT5);
                                    cv.put("t6", data.fT6);
                                    cv.put("t7", data.fT7);
                                    cv.put("t8", data.fT8);
                                    cv.put("dy", data.fDY);
                                    // The single data object is reused, and each record becomes
                                    // its own row, sharing strNldx and fDY with the other records
                                    // of the payload.
                                    m_SQLiteDatabase.insert("tpdata", null, cv);
                                }

                            }
                        }
                        // Only a batch parsed to its end is committed; a parse error rolls back
                        // its rows, and nReturn = 1 makes the device be fetched again.
                        m_SQLiteDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        nReturn = 1;//解析失败,重试
                        e.printStackTrace();
                    } finally {

                        // Without setTransactionSuccessful, ending the transaction rolls back
                        // every row inserted in this batch.
                        m_SQLiteDatabase.endTransaction();
                    }
                }

                // Nothing is recorded here, so the outcome then comes only from querySQL's return
                // value.
                @Override
                public void onFailure(String ErrorMsg) {
                }
            });
            // A failure while storing has already set nReturn to 1 in onSuccess.
            if (nReturn != 1)
                nReturn = nResult;
            //错误处理
            switch (nReturn)
            {
                // A stored batch resets the retry count and tells listeners, by HttpData with the
                // device number, that new rows exist; the loop then asks for the next batch.
                case 0:
                    nErrNum = 0;
                    //下载成功
                    {
                        Intent message = new Intent("Intent.action.HttpData");
                        message.putExtra("strDevNO", strDevNo);
                        sendBroadcast(message);
                        break;
                    }
                // Counts a retry; three in a row without a success in between end the loop.
                case 1:
                //直接重新下载
                nErrNum++;
                break;
                // A result of 3 ends the loop at once.
                case 3:
                    nErrNum = 3;
                    break;
            }
        }
    }
    /**
     * Builds the lower time bound for the time-window query. The stored strtesttime is read as
     * milliseconds; when no row matches, the code relies on the NULL maximum reading as 0.
     * Example: a newest row at 10:00:00.000 yields the string for 10:00:02, so that row is not
     * fetched again.
     */
    public String getDBMaxTime(String strDevNo)
    {
        /*****获取本地数据库中strTestTime的最大值**/
        long lMaxStrTestTime = 0;
        Cursor cursor_MaxStrTestTime = m_SQLiteDatabase.rawQuery(
                "select MAX(strtesttime) from tpdata where strdevno = ? ",
                new String[]{strDevNo});
        while (cursor_MaxStrTestTime.moveToNext()) {
            lMaxStrTestTime = cursor_MaxStrTestTime.getLong(0);;
        }
        //无数据默认显示60天的数据
        if(lMaxStrTestTime == 0)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, -60);
            lMaxStrTestTime = calendar.getTime().getTime();
        }
        if (cursor_MaxStrTestTime != null && !cursor_MaxStrTestTime.isClosed()) {
            cursor_MaxStrTestTime.close();
        }
        // The two seconds are added to the millisecond value before formatting with the shared
        // formatter.
        return m_SimpleDateFormat.format(lMaxStrTestTime + 2000);
    }
    /**
     * Returns the largest stored nldx for the device, read as text and parsed; 0 when the device
     * has no rows, and a non-numeric value throws out of update to the calling thread's catch.
     */
    public long getMaxNidx(String strDevNo)
    {
        long nMaxNldx = 0;
        Cursor cursor_MaxStrTestTime = m_SQLiteDatabase.rawQuery(
                "select MAX(nldx) from tpdata where strdevno = ? ",
                new String[]{strDevNo});
        while (cursor_MaxStrTestTime.moveToNext()) {
            String strMaxNldx =  cursor_MaxStrTestTime.getString(0);
            if(strMaxNldx != null)
                nMaxNldx = Integer.valueOf(strMaxNldx);
        }
        if (cursor_MaxStrTestTime != null && !cursor_MaxStrTestTime.isClosed()) {
            cursor_MaxStrTestTime.close();
        }

        return nMaxNldx;
    }
    /**
     * Accepts a frame only if it starts with 'H','C', bytes 2–3 as a big-endian length equal nLen,
     * and the last byte equals the low 8 bits of the sum of all earlier bytes. Example: a 5-byte
     * frame 'H' 'C' 0x00 0x05 sums to 72 + 67 + 0 + 5 = 144, so its last byte must be 0x90.
     */
    public boolean checkReadResult(byte[] ArrRead, int nLen) {
        if (nLen <= 0)
            return false;
        else {
            if (ArrRead[0] != 'H' || ArrRead[1] != 'C')
                return false;
            else {
                //判断数据长度正确性
                int l = (ArrRead[2] << 8) + (ArrRead[3] & 0xFF);
                if (l != nLen)
                    return false;
                else {
                    //判断校验和是否正确
                    int nSum = 0;
                    for (int i = 0; i < nLen - 1; i++)
                        nSum += ArrRead[i];

                    if ((byte) (nSum & 0xFF) == ArrRead[nLen - 1])
                        return true;
                    else
                        return false;
                }
            }
        }
    }
    /**
     * Restarts Upload when a network comes back, on its own thread for each event.
     */
    public class WifiReceiver extends BroadcastReceiver
    {
        /**
         * One flag shared by both branches: only the first connected report after registration,
         * Wi-Fi or mobile, is skipped, and every later one starts a run.
         */
        boolean bFirst = true;
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra)
                {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        if(bFirst)
                            bFirst = false;
                        else {
                            // This thread is not stored in m_StartThread, so onStartCommand cannot
                            // see it; its fetches still queue on update's lock.
                            new Thread() {
                                public void run() {
                                    sendBroadcast(new Intent("Intent.action.UpadteDataBegin"));
                                    try {
                                        mApp.m_bIsUpload = true;
                                        //点击上传数据 上传设备状态
                                        Upload();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        mApp.m_bIsUpload = false;
                                        sendBroadcast(new Intent("Intent.action.UpadteDataFinish"));
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
            // This branch looks only at the mobile network; Wi-Fi reconnects are handled by the
            // branch above.
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取GPRS状态对象
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Any connectivity change seen while mobile data is connected starts another
                // Upload run, not only the change that connected it.
                if (null != gprs && gprs.getState() == NetworkInfo.State.CONNECTED) {
                    if(bFirst)
                        bFirst = false;
                    else {
                        new Thread() {
                            public void run() {
                                sendBroadcast(new Intent("Intent.action.UpadteDataBegin"));//点击上传数据 显示屏幕进度条
                                try {
                                    mApp.m_bIsUpload = true;
                                    Upload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    mApp.m_bIsUpload = false;
                                    sendBroadcast(new Intent("Intent.action.UpadteDataFinish"));
                                }
                            }
                        }.start();

                    }
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // The stop flag is cleared first so that Upload and update leave their loops. The pending
        // query is then cancelled before the database is closed and the receiver removed.
        m_bIsFinish = false;
        DatabaseOperation.cancel();
        if(m_SQLiteDatabase != null && m_SQLiteDatabase.isOpen())
            m_SQLiteDatabase.close();

        unregisterReceiver(m_WifiReceiver);


        super.onDestroy();
    }
}
