/*
 * Holds one shared SQLite database for the whole process. getInstance returns the single object,
 * and init must then be given a Context before any other method is used, since every read and
 * write works on the database field that init opens through SQLiteHelper. Each write runs in a
 * transaction. update treats a table as one logical row, while insert appends rows. Reads return a
 * column from the first row, or a cursor over the whole table.
 */
package com.lanrero.logger.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class MTTDB implements Tables, Fields {

    private static MTTDB sInstance;
    private SQLiteDatabase database;

    public synchronized static MTTDB getInstance() {
        if (sInstance == null) {
            sInstance = new MTTDB();
        }
        return sInstance;
    }

    private MTTDB() {
    }

    /**
     * Opens the database only when none is open yet or the last one was closed, so calling it
     * again is cheap. It returns the singleton so calls can chain, e.g.
     * getInstance().init(ctx).getInt(tbl, col).
     */
    public MTTDB init(Context context) {
        if (database == null || !database.isOpen()) {
            SQLiteHelper helper = new SQLiteHelper(context);
            database = helper.getWritableDatabase();
        }

        return sInstance;
    }

    /**
     * Upsert over a whole table. If any row exists, every row gets the values, since there is no
     * WHERE clause; otherwise one row is inserted. Returns the number of rows changed or the new
     * row id. Returns -1 if a call throws; the transaction then ends without being marked
     * successful and is rolled back.
     */
    public synchronized long update(String tbl, ContentValues values) {
        long result = -1;

        database.beginTransaction();
        try {
            if (hasData(tbl)) {
                result = database.update(tbl, values, null, null);
            } else {
                result = database.insert(tbl, null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Appends one row and returns its row id, or -1 on failure. An exception skips
     * setTransactionSuccessful, so nothing is kept.
     */
    public synchronized long insert(String tbl, ContentValues values) {
        long result = -1;

        database.beginTransaction();
        try {
            result = database.insert(tbl, null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * True when the table has at least one row. It queries every column of every row only to count
     * them.
     */
    private synchronized boolean hasData(String tbl) {
        Cursor c = database.query(tbl, null, null, null, null, null, null);
        int hasData = 0;

        if (c != null && c.moveToFirst()) {
            hasData = c.getCount();
        }
        if (c != null) {
            c.close();
        }

        return hasData > 0;
    }

    /**
     * Empties each named table in one transaction, keeping the schema. A failure on any table
     * rolls back the deletes already done. Null or no arguments do nothing.
     */
    public synchronized void delete(String... tbls) {
        if (tbls != null && tbls.length > 0) {
            database.beginTransaction();
            try {
                for (String tbl : tbls) {
                    database.delete(tbl, null, null);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Reads the column from the first row returned, using LIMIT 1 with no ordering. A missing row,
     * NULL or an empty string all give defaultValue, e.g. a stored "" with default "N" returns
     * "N".
     */
    public synchronized String getString(String tbl, String column, String defaultValue) {
        Cursor c = database.query(tbl, new String[]{column}, null, null, null, null, null, "1");
        String result = "";

        if (c != null && c.moveToFirst()) {
            result = c.getString(0);
        }
        if (c != null) {
            c.close();
        }
        if (TextUtils.isEmpty(result)) {
            result = defaultValue;
        }

        return result;
    }

    public synchronized String getString(String tbl, String column) {
        return getString(tbl, column, "");
    }

    /**
     * Reads an integer from the first row, with -1 as the not-found marker. An empty table gives
     * defaultValue, and so does a stored -1, e.g. getInt(tbl, col, 5) returns 5 when the row holds
     * -1.
     */
    public synchronized int getInt(String tbl, String column, int defaultValue) {
        Cursor c = database.query(tbl, new String[]{column}, null, null, null, null, null, "1");
        int result = -1;

        if (c != null && c.moveToFirst()) {
            result = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        if (result == -1) {
            result = defaultValue;
        }

        return result;
    }
    
    public synchronized int getInt(String tbl, String column) {
        return getInt(tbl, column, 0);
    }

    public synchronized Cursor fetchTable(String tbl) {
        return fetchTable(tbl, null);
    }
    
    /**
     * Returns a cursor already moved to its first row, or null when the table is empty. Callers
     * must read the current row before calling moveToNext, and must close the cursor. orderBy is
     * an ORDER BY clause without the keywords; null means no ordering.
     */
    public synchronized Cursor fetchTable(String tbl, String orderBy) {
        Cursor c = database.query(tbl, null, null, null, null, null, orderBy);

        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = null;
        }

        return c;
    }
}
