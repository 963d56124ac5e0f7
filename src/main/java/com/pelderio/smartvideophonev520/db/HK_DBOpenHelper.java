/*
 * Opens the app's SQLite file and, when it is first created, builds the com and tmp tables with
 * required text columns. Both constructors use the same file name and version constants, and a
 * version change drops both tables and rebuilds them empty.
 */
package com.pelderio.smartvideophonev520.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelderio.smartvideophonev520.utils.HK_LOG;

/**
 * 用来打开或创建数据库
 * 
 */
public class HK_DBOpenHelper extends SQLiteOpenHelper {

	private final static  int DATABASE_VESION = 2;
	private final static  String DATABASE_NAME = "smartvideophone.db";

	private final static  String TABEL_COM_NAME = "com";
	private final static  String TABEL_TMP_NAME = "tmp";

	private final static  String SQL_COM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS com ("
			+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "ComName TEXT  NOT NULL," + "UserName TEXT  NOT NULL,"
			+ "ComCode TEXT  NOT NULL," + "Other TEXT  NOT NULL" + ")";
	private final static  String SQL_TMP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tmp ("
			+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "FirstName TEXT  NOT NULL,"
			+ "FirstCode TEXT  NOT NULL,"
			+ "SecName TEXT  NOT NULL,"
			+ "SecCode TEXT  NOT NULL" + ")";

	/**
	 * The name, factory and version arguments are not used.
	 */
	public HK_DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, null, DATABASE_VESION);
	}

	public HK_DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VESION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HK_LOG.getInstance().mLogInfo("mHKSQLiteOpenHelper", "Create");
		// 执行创建表的SQL语句
		try {
			// A failure is only logged, and onCreate still returns normally, so the version is
			// recorded even if a table is missing.
			db.execSQL(SQL_COM_TABLE_CREATE);
			db.execSQL(SQL_TMP_TABLE_CREATE);
		} catch (SQLException e) {

			HK_LOG.getInstance().mLogInfo("SQL",
					"the SQL string is invalid onCreate Failed");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because both tables are dropped before onCreate runs, an upgrade from version 1 to 2
		// keeps no rows.
		db.execSQL("DROP TABLE IF EXISTS com");
		db.execSQL("DROP TABLE IF EXISTS tmp");

		onCreate(db);
	}
}
