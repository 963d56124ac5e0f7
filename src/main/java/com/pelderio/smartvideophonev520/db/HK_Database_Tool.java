/*
 * Wraps the app database behind one shared instance and gives row-level access to the com and tmp
 * tables. Every method asks the helper for a database on each call, so later calls after
 * closeDatabase or close1 reopen it. Writes go through parameterised execSQL. List reads fetch the
 * whole table, highest _id first, and filter rows in Java by comparing column text. The Other
 * column of com decides whether a record comes back from FindAllComInfo or FindAllUserInfo.
 */
package com.pelderio.smartvideophonev520.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.pelderio.smartvideophonev520.bean.HK_ComInfo;
import com.pelderio.smartvideophonev520.bean.HK_TmpInfo;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.util.ArrayList;
import java.util.List;

public class HK_Database_Tool {

	// databaseHelper 负责打开或者创建数据库
	private HK_DBOpenHelper dbOpenHelper;

	private static final String TABEL_COM_NAME = "com";
	private static final String TABEL_TMP_NAME = "tmp";

	/**
	 * Unlike the helper's schema, Other may be null here; because of IF NOT EXISTS this only takes
	 * effect when mCreateComTable runs after the table was dropped.
	 */
	private static final String SQL_COM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS com ("
			+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "ComName TEXT  NOT NULL," + "UserName TEXT  NOT NULL,"
			+ "ComCode TEXT  NOT NULL," + "Other TEXT" + ")";
	private static final String SQL_TMP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS tmp ("
			+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "FirstName TEXT  NOT NULL,"
			+ "FirstCode TEXT  NOT NULL,"
			+ "SecName TEXT  NOT NULL,"
			+ "SecCode TEXT  NOT NULL" + ")";

	private HK_Database_Tool(Context context) {

		dbOpenHelper = new HK_DBOpenHelper(context);
	}

	public static HK_Database_Tool instance = null;

	/**
	 * Later calls return the same instance and ignore their Context.
	 */
	public static synchronized HK_Database_Tool getInstance(Context c) {
		if (instance == null) {
			instance = new HK_Database_Tool(c);
		}
		return instance;
	}

	/**
	 * After a drop, queries on that table throw until mCreateComTable or mCreateTmpTable recreates
	 * it.
	 */
	public void dropTable(String tableName) {
		dbOpenHelper.getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS " + tableName);
	}

	public void dropComTable() {
		dropTable(TABEL_COM_NAME);
	}

	public void dropTmpTable() {
		dropTable(TABEL_TMP_NAME);
	}

	/**
	 * The argument is not used; the helper's one database is closed.
	 */
	public void closeDatabase(String DatabaseName) {
		dbOpenHelper.getWritableDatabase().close();
	}

	public void mCreateComTable() {
		try {
			dbOpenHelper.getWritableDatabase().execSQL(SQL_COM_TABLE_CREATE);
		} catch (SQLException e) {

			HK_LOG.getInstance().mLogInfo("SQL",
					"the SQL string is invalid onCreate Failed");
		}

	}

	public void mCreateTmpTable() {
		try {
			dbOpenHelper.getWritableDatabase().execSQL(SQL_TMP_TABLE_CREATE);
		} catch (SQLException e) {

			HK_LOG.getInstance().mLogInfo("SQL",
					"the SQL string is invalid onCreate Failed");
		}
	}

	/** 删除com */
	public void delComInfo(HK_ComInfo comInfo) {
		try {
			// Removes every row with this ComName, not just one, and a failure is silently
			// ignored.
			dbOpenHelper.getWritableDatabase().execSQL(
					"delete from com where ComName = ?",
					new Object[] { comInfo.getM_ComName() });
		} catch (SQLException e) {
		}
	}

	public void	saveComInfo(HK_ComInfo comInfo) {
		try {
			// The password value is stored in Other, which the list methods use as a filter: "0"
			// puts the record in FindAllComInfo, "1" puts it in FindAllUserInfo, and any other
			// value puts it in neither.
			dbOpenHelper.getWritableDatabase().execSQL(
					"insert into com (ComName, UserName, ComCode, Other) values(?,?,?,?)",
					new Object[] { comInfo.getM_ComName(),
							comInfo.getM_ComUser(), comInfo.getM_ComCode(),
							comInfo.getM_ComPass() });
		} catch (SQLException e) {
		}
	}

	public void saveTmpInfo(HK_TmpInfo tmpInfo) {
		// Columns map as FirstName from child_level, FirstCode from parent_id, SecName from
		// child_name and SecCode from child_id, and the tmp find methods read them back the same
		// way. Unlike saveComInfo, an SQLException reaches the caller.
		dbOpenHelper.getWritableDatabase().execSQL(
				"insert into tmp (FirstName, FirstCode, SecName, SecCode) values(?,?,?,?)",
				new Object[] { tmpInfo.getChild_level(),
						tmpInfo.getParent_id(), tmpInfo.getChild_name(),
						tmpInfo.getChild_id() });
	}

	/** 修改 */
	public void updateComInfo(HK_ComInfo comInfo) {
		// Rows are matched by getM_id. findComInfo sets it; the list find methods leave it 0.
		dbOpenHelper.getWritableDatabase().execSQL(
				"update com set ComName=?, UserName=?, ComCode=?, Other=?  where _id=?",
				new Object[] { comInfo.getM_ComName(), comInfo.getM_ComUser(),
						comInfo.getM_ComCode(), comInfo.getM_ComPass(),comInfo.getM_id() });

	}

	public void deleteItemData(String tableName, Integer id) {
		// Only the id is bound as a parameter; tableName becomes part of the statement text.
		dbOpenHelper.getWritableDatabase().execSQL("delete from " +  tableName +" where _id=?",
				new Object[] { id });
	}

	/** 查询 */
	public HK_ComInfo findComInfo(Integer id) {
		// The id is sent as text, so a null id becomes the string "null", matches no row and gives
		// a null result.
		Cursor cursor = dbOpenHelper
				.getWritableDatabase()
				.rawQuery(
						"select ComName, UserName, ComCode, Other from com where _id=?",
						new String[] { String.valueOf(id) });
		// _id is the primary key, so at most one row matches. The id is copied into the result
		// because the query does not select _id.
		if (cursor.moveToNext()) {
			HK_ComInfo comInfo = new HK_ComInfo();
			comInfo.setM_ComName(cursor.getString(0));
			comInfo.setM_ComUser(cursor.getString(1));
			comInfo.setM_ComCode(cursor.getString(2));
			comInfo.setM_ComPass(cursor.getString(3));
			comInfo.setM_id(id);
			cursor.close();
			return comInfo;
		}
		cursor.close();
		return null;
	}

	/** 查询获取所有 (Other 为 "0" 的记录) */
	public List<HK_ComInfo> FindAllComInfo() {
		// The filter on Other happens in Java, so every row is read. For rows whose Other is "0",
		// "1" and "0", the result holds the first and third, highest _id first.
		Cursor cursor = dbOpenHelper.getReadableDatabase().query(
				TABEL_COM_NAME,
				new String[] { "ComName", "UserName", "ComCode", "Other" },
				null, null, null, null, "_id desc");
		cursor.moveToFirst();
		List<HK_ComInfo> m_comlist = new ArrayList<HK_ComInfo>();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.isAfterLast()) {
					break;
				}
				if ("0".equals(cursor.getString(3))) {
					HK_ComInfo com = new HK_ComInfo();
					com.setM_ComName(cursor.getString(0));
					com.setM_ComUser(cursor.getString(1));
					com.setM_ComCode(cursor.getString(2));
					com.setM_ComPass(cursor.getString(3));
					m_comlist.add(com);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return m_comlist;
	}
	
	
	/** 查询获取所有 (Other 为 "1" 的记录) */
	public List<HK_ComInfo> FindAllUserInfo() {
		// Uses the same scan as FindAllComInfo but keeps rows whose Other is "1".
		Cursor cursor = dbOpenHelper.getReadableDatabase().query(
				TABEL_COM_NAME,
				new String[] { "ComName", "UserName", "ComCode", "Other" },
				null, null, null, null, "_id desc");
		cursor.moveToFirst();
		List<HK_ComInfo> m_comlist = new ArrayList<HK_ComInfo>();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.isAfterLast()) {
					break;
				}
				if ("1".equals(cursor.getString(3))) {
					HK_ComInfo com = new HK_ComInfo();
					com.setM_ComName(cursor.getString(0));
					com.setM_ComCode(cursor.getString(2));
					com.setM_ComUser(cursor.getString(1));
					com.setM_ComPass(cursor.getString(3));
					m_comlist.add(com);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return m_comlist;
	}
	
	public long getDataCount(String TableName) {
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
		// and the result is 0.
		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + TableName, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	public void close1() {
		// Closes the helper's open database; the next call to any method reopens it.
		dbOpenHelper.close();
	}
	
	/**
	 * 查询获取所有 tmp 数据
	 */
	public List<HK_TmpInfo> FindAllTmpInfo() {
		// Returns every tmp row, highest _id first, as HK_TmpInfo objects, and an empty table
		// gives an empty list.
		Cursor cursor = dbOpenHelper.getReadableDatabase().query(
				TABEL_TMP_NAME,
				new String[] { "FirstName", "FirstCode", "SecName", "SecCode" },
				null, null, null, null, "_id desc");
		cursor.moveToFirst();
		List<HK_TmpInfo> m_tmplist = new ArrayList<HK_TmpInfo>();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.isAfterLast()) {
					break;
				}
				HK_TmpInfo tmp = new HK_TmpInfo();
				tmp.setChild_level(cursor.getString(0));
				tmp.setParent_id(cursor.getString(1));
				tmp.setChild_name(cursor.getString(2));
				tmp.setChild_id(cursor.getString(3));
				m_tmplist.add(tmp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return m_tmplist;
	}

	/** 查询 FirstName 为 "1" 的 tmp 数据 */
	public List<HK_TmpInfo> FindAllTopTmpInfo() {
		// Keeps rows whose FirstName, filled from child_level, equals "1".
		Cursor cursor = dbOpenHelper.getReadableDatabase().query(
				TABEL_TMP_NAME,
				new String[] { "FirstName", "FirstCode", "SecName", "SecCode" },
				null, null, null, null, "_id desc");
		cursor.moveToFirst();
		List<HK_TmpInfo> m_tmplist = new ArrayList<HK_TmpInfo>();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.isAfterLast()) {
					break;
				}
				if ("1".equals(cursor.getString(0))) {
					HK_TmpInfo tmp = new HK_TmpInfo();
					tmp.setChild_level(cursor.getString(0));
					tmp.setParent_id(cursor.getString(1));
					tmp.setChild_name(cursor.getString(2));
					tmp.setChild_id(cursor.getString(3));
					m_tmplist.add(tmp);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return m_tmplist;
	}

	/** 查询 FirstCode 等于 pid 的 tmp 数据 */
	public List<HK_TmpInfo> FindAllTmpInfoByPid(String pid) {
		Cursor cursor = dbOpenHelper.getReadableDatabase().query(
				TABEL_TMP_NAME,
				new String[] { "FirstName", "FirstCode", "SecName", "SecCode" },
				null, null, null, null, "_id desc");
		cursor.moveToFirst();
		List<HK_TmpInfo> m_tmplist = new ArrayList<HK_TmpInfo>();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.isAfterLast()) {
					break;
				}
				// When the table has rows, pid must not be null, or equals throws
				// NullPointerException. Rows with a null FirstCode are skipped.
				if (pid.equals(cursor.getString(1))) {
					HK_TmpInfo tmp = new HK_TmpInfo();
					tmp.setChild_level(cursor.getString(0));
					tmp.setParent_id(cursor.getString(1));
					tmp.setChild_name(cursor.getString(2));
					tmp.setChild_id(cursor.getString(3));
					m_tmplist.add(tmp);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return m_tmplist;
	}

}
