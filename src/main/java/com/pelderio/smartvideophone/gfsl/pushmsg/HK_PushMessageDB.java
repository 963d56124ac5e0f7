/*
 * Stores and reads push messages in the publicmsg SQLite table that HK_PushMessageDBHelper
 * creates, mapping each row's columns onto an HK_PushMessage through its setters and back through
 * its getters. The handler inserts incoming messages with status "0", the list screen rewrites
 * them with status "1" once shown, and the details screen reads one back by _id. The unread
 * counters count rows whose status is still '0'. No insert writes _id, so SQLite's autoincrement
 * assigns it, and updates and deletes rely on an id read back from a query. closeDB must come
 * last, because it drops the helper every other method uses.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Wraps the publicmsg table. Each method gets its own database from the helper on every call, and
 * closes it before returning.
 */
public class HK_PushMessageDB {
	/**
	 * Becomes null in closeDB, after which any other method throws NullPointerException when it
	 * asks for a database.
	 */
	private HK_PushMessageDBHelper helper;

	public HK_PushMessageDB(Context context) {
		helper = new HK_PushMessageDBHelper(context);
	}

	public void closeDB() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param id
	 * @return the message, or null if not found
	 */
	public HK_PushMessage selectInfo(int id) {
		// Filled only if the query finds a row; otherwise it is dropped and null is returned.
		HK_PushMessage msg = new HK_PushMessage();

		SQLiteDatabase db = helper.getReadableDatabase();

		// The id is bound as text, e.g. 5 as "5"; SQLite applies the column's integer affinity
		// when comparing, so it matches row 5.
		Cursor c = db.rawQuery("select * from publicmsg where _id=?",
				new String[] { id + "" });

		if (c.moveToFirst()) {
			// The id comes from the argument, not the cursor; at most one row can match because
			// _id is the primary key.
			msg.setId(id);
			msg.setDate(c.getString(c.getColumnIndex("date")));
			msg.setMsgtag(c.getString(c.getColumnIndex("msgtag")));
			msg.setMsgtype(c.getString(c.getColumnIndex("msgtype")));
			msg.setSeque(c.getInt(c.getColumnIndex("seque")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMsgstatus(c.getString(c.getColumnIndex("status")));
			msg.setMsgcom(c.getString(c.getColumnIndex("com")));
			c.close();
			db.close();
			return msg;
		}
		c.close();
		db.close();
		return null;
	}

	/**
	 * Inserts every message as a new row and lets _id autoincrement, so each message's own id is
	 * ignored. Each insert commits on its own, so a failure partway keeps the rows already added.
	 * An empty list opens and closes the database without writing.
	 */
	public void addPushMessage(List<HK_PushMessage> list) {
		SQLiteDatabase db = helper.getWritableDatabase();

		for (HK_PushMessage msg : list) {
			db.execSQL(
					"insert into publicmsg (seque, date, msgtype, msgtag, url,status,com ) values(?,?,?,?,?,?,?)",
					new Object[] { msg.getSeque(), msg.getDate(),
							msg.getMsgtype(), msg.getMsgtag(), msg.getUrl(),
							msg.getMsgstatus(), msg.getMsgcom() });
		}

		db.close();
	}

	/**
	 * Upsert keyed on msg.getId(): if selectInfo finds that row, every column but _id is
	 * overwritten through updatePushMessage; otherwise a new row is inserted and SQLite picks its
	 * _id. For example, id 7 with row 7 present updates row 7, while id 7 with no such row adds a
	 * row under the next autoincrement value, not 7.
	 */
	public void addPushMessage(HK_PushMessage msg) {

		if (selectInfo(msg.getId()) != null) {
			updatePushMessage(msg);
			return;
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"insert into publicmsg (seque, date, msgtype, msgtag, url,status, com ) values(?,?,?,?,?,?,?)",
				new Object[] { msg.getSeque(), msg.getDate(), msg.getMsgtype(),
						msg.getMsgtag(), msg.getUrl(), msg.getMsgstatus(),
						msg.getMsgcom() });
		db.close();
	}

	/**
	 * Replaces the whole table with the list: delete empties it, then the list is inserted with
	 * fresh ids. An empty list leaves the table untouched. The two steps are separate statements,
	 * so an insert that fails after the delete leaves the table partly filled.
	 */
	public void updateUser(List<HK_PushMessage> list) {
		if (list.size() > 0) {

			delete();
			addPushMessage(list);
		}
	}

	/**
	 * get Data list
	 * 
	 * @return
	 */
	public List<HK_PushMessage> getPushMessage() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<HK_PushMessage> list = new LinkedList<HK_PushMessage>();
		// Newest first, since AUTOINCREMENT ids only grow; an empty table yields an empty list.
		Cursor c = db.rawQuery("select * from publicmsg ORDER BY _id DESC",
				null);
		while (c.moveToNext()) {
			HK_PushMessage msg = new HK_PushMessage();
			msg.setId(c.getInt(c.getColumnIndex("_id")));
			msg.setDate(c.getString(c.getColumnIndex("date")));
			msg.setMsgtag(c.getString(c.getColumnIndex("msgtag")));
			msg.setMsgtype(c.getString(c.getColumnIndex("msgtype")));
			msg.setSeque(c.getInt(c.getColumnIndex("seque")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMsgstatus(c.getString(c.getColumnIndex("status")));
			msg.setMsgcom(c.getString(c.getColumnIndex("com")));
			list.add(msg);
		}
		c.close();

		db.close();
		return list;
	}

	/**
	 * get Data list
	 * 
	 * @return
	 */
	public List<HK_PushMessage> getPushMessageByCom(String com) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<HK_PushMessage> list = new LinkedList<HK_PushMessage>();
		// Same mapping as getPushMessage, limited to rows whose com equals the argument and still
		// newest first; the list screen shows this result.
		Cursor c = db.rawQuery(
				"select * from publicmsg where com = ?  ORDER BY _id DESC",
				new String[] { com });
		while (c.moveToNext()) {
			HK_PushMessage msg = new HK_PushMessage();
			msg.setId(c.getInt(c.getColumnIndex("_id")));
			msg.setDate(c.getString(c.getColumnIndex("date")));
			msg.setMsgtag(c.getString(c.getColumnIndex("msgtag")));
			msg.setMsgtype(c.getString(c.getColumnIndex("msgtype")));
			msg.setSeque(c.getInt(c.getColumnIndex("seque")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMsgstatus(c.getString(c.getColumnIndex("status")));
			msg.setMsgcom(c.getString(c.getColumnIndex("com")));
			list.add(msg);
		}
		c.close();

		db.close();
		return list;
	}

	/**
	 * update data
	 * 
	 * @param msg
	 */
	public void updatePushMessage(HK_PushMessage msg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rewrites all seven data columns of the row whose _id is msg.getId(); an id that matches
		// no row changes nothing.
		db.execSQL(
				"update publicmsg set seque =  ?, date = ?, msgtype =?, msgtag = ?, url =?,status =?, com =? where _id = ?",
				new Object[] { msg.getSeque(), msg.getDate(), msg.getMsgtype(),
						msg.getMsgtag(), msg.getUrl(), msg.getMsgstatus(),
						msg.getMsgcom(), msg.getId() });

		db.close();
	}

	/**
	 * update data status
	 * 
	 * @param _id
	 * @param status
	 */
	public void updatePushMessageStatusByID(int _id, String status) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes only status; the shown code writes "0" for unread and "1" for read.
		db.execSQL("update publicmsg set status =? where _id = ?", new Object[] {
				status, _id });

		db.close();
	}

	public HK_PushMessage getLastPushMessage() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// There is no ORDER BY, so the row moveToLast reaches is whichever row SQLite's scan
		// returns last.
		Cursor c = db.rawQuery("select * from publicmsg", null);

		// Returned even when the table is empty, so callers get an unfilled message rather than
		// null, unlike selectInfo.
		HK_PushMessage msg = new HK_PushMessage();
		if (c.moveToLast()) {
			msg.setId(c.getInt(c.getColumnIndex("_id")));
			msg.setDate(c.getString(c.getColumnIndex("date")));
			msg.setMsgtag(c.getString(c.getColumnIndex("msgtag")));
			msg.setMsgtype(c.getString(c.getColumnIndex("msgtype")));
			msg.setSeque(c.getInt(c.getColumnIndex("seque")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMsgstatus(c.getString(c.getColumnIndex("status")));
			msg.setMsgcom(c.getString(c.getColumnIndex("com")));
			Log.i("data", msg.getId() + "--" + msg.getDate() + "----"
					+ msg.getUrl() + "--" + msg.getMsgcom() + "--"
					+ msg.getMsgstatus());
		}
		c.close();

		db.close();
		return msg;
	}

	public void delPushMessage(HK_PushMessage msg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the message's id is used; its other fields are ignored.
		db.execSQL("delete from publicmsg where _id =?",
				new Object[] { msg.getId() });

		db.close();
	}

	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row; with AUTOINCREMENT, later inserts still continue past the highest id
		// used before.
		db.execSQL("delete from publicmsg");
		db.close();
	}

	public int mGetNoReadMessageNum() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Counts by loading the matching rows and taking the cursor's row count. status is TEXT,
		// so the match is against the string '0' that the handler stores for new messages.
		Cursor c = db
				.rawQuery("select * from publicmsg where status = '0' ", null);
		int num = c.getCount();
		c.close();
		db.close();
		return num;
	}

	public int mGetNoReadMessageNum(String com) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same count, narrowed to one com value.
		Cursor c = db.rawQuery(
				"select * from publicmsg where status = '0' and com = ?",
				new String[] { com });
		int num = c.getCount();
		c.close();
		db.close();
		return num;
	}

	public List<HK_PushMessage> getMessageByCom(String comname) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Like getPushMessageByCom but without ordering, so the list order follows SQLite's scan.
		Cursor c = db.rawQuery("select * from publicmsg where com = ?",
				new String[] { comname });
		List<HK_PushMessage> list = new LinkedList<HK_PushMessage>();
		while (c.moveToNext()) {
			HK_PushMessage msg = new HK_PushMessage();
			msg.setId(c.getInt(c.getColumnIndex("_id")));
			msg.setDate(c.getString(c.getColumnIndex("date")));
			msg.setMsgtag(c.getString(c.getColumnIndex("msgtag")));
			msg.setMsgtype(c.getString(c.getColumnIndex("msgtype")));
			msg.setSeque(c.getInt(c.getColumnIndex("seque")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMsgstatus(c.getString(c.getColumnIndex("status")));
			msg.setMsgcom(c.getString(c.getColumnIndex("com")));
			list.add(msg);
		}
		c.close();

		db.close();
		return list;
	}
}
