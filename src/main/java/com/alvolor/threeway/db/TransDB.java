/*
 * Stores translation history in SQLite. Each translation becomes a source row and a result row
 * that share one TRANS_ID group number. A timeline row with VIEW_ID "D" and no group is added
 * before a new source row once at least a day has passed since the newest row. open must run
 * before any query, and insertFromHistory must come before its matching insertToHistory, because
 * the latter reuses the highest group number. Deletes report through OnQueryCallBack.
 */
package com.alvolor.threeway.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvolor.threeway.data.TransData;

public class TransDB {
	
	public static final String TABLE = "TRANSLATE_HISTORY";
	public static final String _ID = "_id";
	public static final String TRANS_ID = "TRANS_ID";
	public static final String VIEW_ID = "VIEW_ID";
	public static final String TRANS_DATE = "TRANS_DATE";
	public static final String FROM_LOCALE = "FROM_LOCALE";
	public static final String TO_LOCALE = "TO_LOCALE";
	public static final String MESSAGE = "MESSAGE";
	
	private Context mContext;
	private DBHelper mDbHelper;
	private SQLiteDatabase mDB;
	private OnQueryCallBack callBack;
	
	 public TransDB(Context context) {
		 mContext = context;
	 }
	 
	 public TransDB(Context context, OnQueryCallBack callBack) {
		 mContext = context;
		 this.callBack = callBack;
	 }
	 
	 /**
	  * Creates the helper and the database lazily; if an earlier close left the database shut,
	  * both are rebuilt so the object can be opened again.
	  */
	 public void open() {
		 if (mDbHelper == null) {
			 mDbHelper = new DBHelper(mContext);
		 }
		 if (mDB == null) {
			 mDB = mDbHelper.getWritableDatabase();
		 }
		 if (mDB.isOpen() == false) {
			 mDbHelper = new DBHelper(mContext);
			 mDB = mDbHelper.getWritableDatabase();
		 }
	 }
	 
	 /**
	  * Closing the helper also closes mDB, so open must be called again before further queries.
	  */
	 public void close() {
		 mDbHelper.close();
	 }
	 
	 public Cursor selectAll() {
		 return mDB.query(TABLE, null, null, null, null, null, null);
	 }
	 
	 public long insertFromHistory(TransData fromData) {
		 int id = getNextGroupID();
		 long lastdate = getLastDate();
		 // The timeline row is inserted before the source row, so it comes first in _id order.
		 if (isDayOver(lastdate)) {
			 insertTimeLine(id);
		 }
		 
		 ContentValues values = new ContentValues();
		 values.put(TRANS_ID, id);
		 values.put(TRANS_DATE, System.currentTimeMillis());
		 values.put(VIEW_ID, fromData.getId());
		 values.put(FROM_LOCALE, fromData.getLocale());
		 values.put(MESSAGE, fromData.getMessage());
		 return mDB.insert(TABLE, null, values);
	 }
	 
	 public long insertToHistory(TransData toData) {
		 ContentValues values = new ContentValues();
		 // Reuses the highest group number, which is the one insertFromHistory just created.
		 values.put(TRANS_ID, getCurrentGroupID());
		 values.put(TRANS_DATE, System.currentTimeMillis());
		 values.put(VIEW_ID, toData.getId());
		 values.put(TO_LOCALE, toData.getLocale());
		 values.put(MESSAGE, toData.getMessage());
		 
		 return mDB.insert(TABLE, null, values);
	 }
	 
	 public int deleteHistory(String targetId) {
		 // targetId is matched against _id, the autoincrement row key, not TRANS_ID.
		 int result = mDB.delete(TABLE, _ID + " = ?" , new String[]{targetId});
		 callBack.onDeleteResult();
		 return result;
	 }
	 
	 public int deleteAll() {
		 int result = mDB.delete(TABLE, null, null);
		 callBack.onDeleteResult();
		 return result;
	 }
	 
	 private long insertTimeLine(int groupID) {
		 ContentValues values = new ContentValues();
		 values.put(VIEW_ID, "D");
		 values.put(TRANS_DATE, System.currentTimeMillis());
		 return mDB.insert(TABLE, null, values);
	 }
	 
	 private int getNextGroupID() {
		 int transID = getCurrentGroupID();
		 return ++transID;
	 }
	 
	 private int getCurrentGroupID() {
		 int transID = 0;
		 String orderBy = TRANS_ID + " DESC";
		 // Timeline rows have a NULL TRANS_ID, and SQLite sorts NULL lowest, so DESC with limit 1
		 // picks the largest group number. An empty table leaves 0, which makes the first group 1.
		 Cursor c = mDB.query(TABLE, new String[] {TRANS_ID}, null, null, null, null, orderBy, "1");
		 if (c != null && c.moveToFirst()) {
			 do {
				 transID = c.getInt(c.getColumnIndex(TRANS_ID));
			 } while (c.moveToNext());
		 } 
		 if (c != null) c.close();
		return transID;
	 }
	 
	 private long getLastDate() {
		 long date = -1;
		 // Ordered by _id, so the newest row of any kind, timeline rows included, supplies the
		 // date; an empty table gives -1.
		 String orderBy = _ID + " DESC";
		 Cursor c = mDB.query(TABLE, new String[] {TRANS_DATE}, null, null, null, null, orderBy, "1");
		 if (c != null && c.moveToFirst()) {
			 do {
				 date = c.getLong(c.getColumnIndex(TRANS_DATE));
			 } while (c.moveToNext());
		 } 
		 if (c != null) c.close();
		return date;
	 }
	 
	 private boolean isDayOver(long date) {
		if (date == -1) { // 처음
			return true;
		}
		// The elapsed milliseconds are divided by a day's 86,400,000. For example, 90,000,000
		// gives 1 and returns true, while 3,600,000 gives 0 and returns false.
		long current = System.currentTimeMillis() - date;
		long day = 1000 * 60 * 60 * 24;
		
		if (current/day != 0) {
			return true;
		}
		return false;
	 }
	 
	 public interface OnQueryCallBack {
		 public void onDeleteResult();
	 }

}
