/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper, with the
 * constructor declaring schema version 5. When no database exists yet, the framework calls
 * onCreate, which builds all seven tables directly in their version-5 shape. When the stored
 * version is older, it calls onUpgrade instead, which runs execSQL once for each version step in
 * ascending order. Both paths must end with the same tables and columns. So any schema change has
 * to go into a new execSQL case and into onCreate, and the constructor's version must be raised to
 * match.
 */
package com.example.hc_tw60.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper
{
	//数据库的名字
    public static final String m_strDbName = initDataSavePath.DB_PATH_NAME;


	/**
	 * The version passed to super drives the migration: when a stored database has a lower
	 * version, onUpgrade receives that as oldVersion and 5 as newVersion. A null factory means the
	 * default cursor factory is used.
	 */
	public DBOpenHelper(Context context)
	{
		//数据库操作对象的构造函数，知道要根据这个对象才能操作数据库
		super(context, m_strDbName, null, 5);
	}

	/**
	 * Runs only when the database file is new, so no upgrade case runs after it, and each table
	 * gets its full current column set here. Column types follow SQLite affinity rules: nvarchar
	 * gets TEXT, float REAL and int INTEGER, while long matches none of those patterns and gets
	 * NUMERIC affinity.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
        //若不存在，就创建下列表，每个表都是里面无数据的空表，等待数据填充
		//创建一个空的温度存储表
		String sql="CREATE TABLE IF NOT EXISTS TPData(" +
                //唯一索引
                                                    "id integer PRIMARY KEY AUTOINCREMENT," +
                //能力单位
                                                    "nldx nvarchar," +
                //传感器编号
                                                    "strdevno nvarchar," +
                //时间（采集时间）
                                                    "strtesttime long," +
                //采集数
                                                    "ncnt nvarchar," +
                //分别是8个温度值
                                                    "t1 float," +
                                                    "t2 float," +
                                                    "t3 float," +
                                                    "t4 float," +
                                                    "t5 float," +
                                                    "t6 float," +
                                                    "t7 float," +
                                                    "t8 float," +
                //湿度
                                                    "dy float," +
                //上传时间
                                                    "struploadtime nvarchar )";
        //若不存在，就创建一个用户表，登陆用
		String sql2="CREATE TABLE IF NOT EXISTS UserID(" +
                //id
                                                    "id integer PRIMARY KEY AUTOINCREMENT," +
                //仪器id，相当于用户名
                                                    "strdevno nvarchar," +
                //仪器密码，相当于密码
                                                    "strpassword nvarchar" +
                                                ")";
        //若不存在就创建一个警报信息表
        String sql3="CREATE TABLE IF NOT EXISTS WarnTPData(" +
                //id
                                                                    "id integer PRIMARY KEY AUTOINCREMENT," +
                //仪器编号
                                                                    "strdevno nvarchar,"+
                //警报提醒的TDName，例：T1、T2
                                                                    "strtname nvarchar,"+
                //警报的温度值
                                                                    "temp float,"+
                //当前时间
                                                                    "time long,"+
                //警报的最大温度值
                                                                    "tempwarnmax float,"+
                //警报的最小温度值
                                                                    "tempwarnmin float,"+
                //警报的延时时间
                                                                    "delayed long,"
                //警报的模式，例：是大于还是小于
                                                                    +"mode int)";

        //若不存在，就创建一个车位信息存储表，例：id、项目名（实验名）、车位名、仪器id、8个t分别存储了是否绘制数据
        String sql4 = "CREATE TABLE IF NOT EXISTS CheWeiInfo(" +
                                                            "id integer PRIMARY KEY AUTOINCREMENT," +
                                                            "strProjectName nvarchar," +
                                                            "strCheWeiName nvarchar," +
                                                            "strdevno nvarchar," +
                                                            "t1 int,"+
                                                            "t2 int,"+
                                                            "t3 int,"+
                                                            "t4 int,"+
                                                            "t5 int,"+
                                                            "t6 int,"+
                                                            "t7 int,"+
                                                            "t8 int,"+
                                                            "strT1Name nvarchar," +
                                                            "strT2Name nvarchar," +
                                                            "strT3Name nvarchar," +
                                                            "strT4Name nvarchar," +
                                                            "strT5Name nvarchar," +
                                                            "strT6Name nvarchar," +
                                                            "strT7Name nvarchar," +
                                                            "strT8Name nvarchar)";
        //若不存在，创建一个实验存储表，例：id、项目名、开始时间、结束时间
        String sql7 = "CREATE TABLE IF NOT EXISTS Project(" +
                                                        "id integer PRIMARY KEY AUTOINCREMENT," +
                                                        "strProjectName nvarchar," +
                                                        "beginTime long," +
                                                        "endTime long)";

        //若不存在，创建一个车位存储表，例：id、项目名、车位名、警报时长
        String sql5="CREATE TABLE IF NOT EXISTS CheWei(" +
                                                    "id integer PRIMARY KEY AUTOINCREMENT," +
                                                    "strProjectName nvarchar," +
                                                    "strCheWeiName nvarchar," +
                                                    "nWarnTime long,"+
                                                    "bIsDrawBL int,"+
                                                    "bIsDrawHL int)";
        //若不存在，创建一个车的t的画图选择存储表
        String sql6 = "CREATE TABLE IF NOT EXISTS CheWeiTDIsDraw(" +
                                                            "id integer PRIMARY KEY AUTOINCREMENT,"+
                                                            "strProjectName nvarchar," +
                                                            "strCheWeiName nvarchar,"+
                                                            "strdevno nvarchar,"+
                                                            "t1 int,"+
                                                            "t2 int,"+
                                                            "t3 int,"+
                                                            "t4 int,"+
                                                            "t5 int,"+
                                                            "t6 int,"+
                                                            "t7 int,"+
                                                            "t8 int)";
        //把所有表创建好了
		db.execSQL(sql);
		// No table declares a foreign key to another, so the creation order here does not matter.
		// Each execSQL runs exactly one statement and throws SQLException if it fails.
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
        db.execSQL(sql7);
		db.execSQL(sql5);
		db.execSQL(sql6);

	}

    /**
     * 这个是数据库升级时使用的，直接在execSQL方法里加一个新的case选择，并在方法中写相应的sql语句即可。
     *
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        //oldVersion 老版本号
        //newVersion 新版本号
        Log.i("main", "老版本 = " + oldVersion
                + "新版本 = " + newVersion);
        //老版本的结构已经存在，从下一个版本开始逐个执行
        for (int i = oldVersion + 1; i <= newVersion; i++)
        {
            // Example: a database stored at version 2 and opened with version 5 runs cases 3, 4
            // and 5 in that order, each relying on the schema the previous case left. A new
            // install skips this loop entirely because onCreate is used instead.
            execSQL(i, db); // 每个case对应升级到该版本时执行的语句
        }
	}

    /**
     * 这个是用来给数据库升级使用的，直接在下面添加新的case，并在方法中写相应的sql语句即可
     *
     * @param i  版本号
     * @param db
     */
    private void execSQL(int i, SQLiteDatabase db)
    {
        // Each case moves the schema from version i-1 to version i and nothing more. ALTER TABLE
        // ... ADD COLUMN fails with a duplicate column error if the column already exists, so a
        // case must not run twice on the same database. Added columns hold NULL in rows that
        // already existed.
        switch (i)
        {
            // ADD COLUMN always appends, so on an upgraded database t7 and t8 are the last two
            // columns of TPData. onCreate instead places dy and struploadtime after them, so
            // TPData rows should be read by column name rather than by index.
            case 2:
                Log.i("main", "2");
                db.execSQL("ALTER TABLE TPData ADD COLUMN t7 float");
                db.execSQL("ALTER TABLE TPData ADD COLUMN t8 float");

                // CheWeiInfo starts here without the strT1Name to strT8Name columns; case 5 adds
                // them, which gives the same column set that onCreate creates.
                String sql4 = "CREATE TABLE IF NOT EXISTS CheWeiInfo(" +
                                "id integer PRIMARY KEY AUTOINCREMENT," +
                                "strProjectName nvarchar," +
                                "strCheWeiName nvarchar," +
                                "strdevno nvarchar," +
                                "t1 int,"+
                                "t2 int,"+
                                "t3 int,"+
                                "t4 int,"+
                                "t5 int,"+
                                "t6 int,"+
                                "t7 int,"+
                                "t8 int)";

                String sql7 = "CREATE TABLE IF NOT EXISTS Project(" +
                                "id integer PRIMARY KEY AUTOINCREMENT," +
                                "strProjectName nvarchar," +
                                "beginTime long," +
                                "endTime long)";

                // CheWei starts with three columns. Case 3 adds nWarnTime and case 4 adds
                // bIsDrawBL and bIsDrawHL, which ends in the same column order that onCreate
                // lists.
                String sql5="CREATE TABLE IF NOT EXISTS CheWei(" +
                                "id integer PRIMARY KEY AUTOINCREMENT," +
                                "strProjectName nvarchar," +
                                "strCheWeiName nvarchar)";

                db.execSQL(sql4);
                db.execSQL(sql7);
                db.execSQL(sql5);

                break;
            // Relies on the CheWei table that case 2 created.
            case 3:
                Log.i("main", "3");
                db.execSQL("ALTER TABLE CheWei ADD COLUMN nWarnTime long");
                break;
            // Completes the CheWei columns and creates CheWeiTDIsDraw with the same definition as
            // onCreate, so after this case both tables match a new install.
            case 4:
                Log.i("main", "4");
                db.execSQL("ALTER TABLE CheWei ADD COLUMN bIsDrawBL int");
                db.execSQL("ALTER TABLE CheWei ADD COLUMN bIsDrawHL int");
                String sql6 = "CREATE TABLE IF NOT EXISTS CheWeiTDIsDraw(" +
                        "id integer PRIMARY KEY AUTOINCREMENT,"+
                        "strProjectName nvarchar," +
                        "strCheWeiName nvarchar,"+
                        "strdevno nvarchar,"+
                        "t1 int,"+
                        "t2 int,"+
                        "t3 int,"+
                        "t4 int,"+
                        "t5 int,"+
                        "t6 int,"+
                        "t7 int,"+
                        "t8 int)";
                db.execSQL(sql6);
                break;
            // Adds the eight name columns with one statement each, since SQLite's ADD COLUMN takes
            // a single column. After this case the upgraded schema matches version 5, the
            // constructor's version.
            case 5:
                Log.i("main", "5");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT1Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT2Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT3Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT4Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT5Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT6Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT7Name nvarchar");
                db.execSQL("ALTER TABLE CheWeiInfo ADD COLUMN strT8Name nvarchar");
                break;
            // A version with no case changes nothing, and the framework still records newVersion
            // once onUpgrade returns.
            default:
                break;

        }
    }
}
