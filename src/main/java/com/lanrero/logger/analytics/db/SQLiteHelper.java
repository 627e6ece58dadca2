/*
 * Defines the analytics SQLite file and its schema for SQLiteOpenHelper. The helper calls onCreate
 * the first time the file is opened, and onUpgrade when the stored version is below DB_VERSION.
 * onCreate builds seven tables, each with an autoincrement _id and columns named by the Fields
 * constants. onUpgrade drops every table in TBLS and rebuilds them all, so raising the version
 * discards all stored data. MTTDB creates this helper in init and keeps the writable database it
 * returns.
 */
package com.lanrero.logger.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrero.logger.analytics.util.Logger;

public class SQLiteHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "MATANALYTICSDB";
    /**
     * This is the schema version stored in the file. Table or column changes reach existing
     * installs only if this number is raised, because that is what triggers onUpgrade.
     */
    private final static int DB_VERSION = 100000;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the file has no schema yet. The order of creation does not matter, because no
     * table refers to another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("########### SQLiteDatabase init #############");
        tbl_session(db);
        tbl_user(db);
        tbl_referrer(db);
        tbl_revenue(db);
        tbl_goal(db);
        tbl_pages(db);
        tbl_sending(db);
    }

    /**
     * Ignores both version numbers and rebuilds from scratch. Each table in TBLS is dropped, with
     * IF EXISTS so that a table missing from the old schema does not fail. onCreate then recreates
     * them. A table built in onCreate but absent from TBLS would keep its old columns, since
     * CREATE TABLE IF NOT EXISTS would then skip it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuffer sb = null;

        for (String tbl : MTTDB.TBLS) {
            sb = new StringBuffer("DROP TABLE IF EXISTS ").append(tbl);
            db.execSQL(sb.toString());
        }

        onCreate(db);
    }

    /**
     * Holds session state. Ids and dates are VARCHAR; counters and flags are INTEGER DEFAULT 0, so
     * a row inserted without them reads 0. SQLite does not enforce the VARCHAR lengths; they only
     * give the column text affinity.
     */
    private void tbl_session(SQLiteDatabase db) {
        StringBuffer tbl_session = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_session.append(MTTDB.TBL_SESSION).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_session.append(MTTDB.SID).append(" VARCHAR(48), ");
        tbl_session.append(MTTDB.VT_TZ).append(" VARCHAR(22), ");
        tbl_session.append(MTTDB.INSTALL_DATE).append(" VARCHAR(22), ");
        tbl_session.append(MTTDB.VISIT_DATE).append(" VARCHAR(22), ");
        tbl_session.append(MTTDB.ORDER_DATE).append(" VARCHAR(22), ");
        tbl_session.append(MTTDB.IAT_SOURCE).append(" VARCHAR(128), ");
        tbl_session.append(MTTDB.IAT_MEDIUM).append(" VARCHAR(128), ");
        tbl_session.append(MTTDB.IAT_KWD).append(" VARCHAR(128), ");
        tbl_session.append(MTTDB.IAT_CAMPAIGN).append(" VARCHAR(128), ");
        tbl_session.append(MTTDB.SLOT_NO).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.VISIT_NEW).append(" CHAR(1), ");
        tbl_session.append(MTTDB.IS_UNI_VT).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.LTVT).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.LTVI).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.UD_VT).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.LTRVNC).append(" INTEGER DEFAULT 0, ");
        tbl_session.append(MTTDB.UD_RVNC).append(" INTEGER DEFAULT 0, ");
        // The last column has no trailing comma, so a column appended after it needs one added
        // here.
        tbl_session.append(MTTDB.LAST_SUCCESS_DATE).append(" VARCHAR(22) ");
        tbl_session.append(");");

        db.execSQL(tbl_session.toString());
    }

    /**
     * Stores profile values. Member flag and sex are one-character codes; age and the five custom
     * profile values are short text.
     */
    private void tbl_user(SQLiteDatabase db) {
        StringBuffer tbl_user = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_user.append(MTTDB.TBL_USER).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_user.append(MTTDB.MBR).append(" CHAR(1), ");
        tbl_user.append(MTTDB.SEX).append(" CHAR(1), ");
        tbl_user.append(MTTDB.AGE).append(" VARCHAR(8), ");
        tbl_user.append(MTTDB.UVP1).append(" VARCHAR(8), ");
        tbl_user.append(MTTDB.UVP2).append(" VARCHAR(8), ");
        tbl_user.append(MTTDB.UVP3).append(" VARCHAR(8), ");
        tbl_user.append(MTTDB.UVP4).append(" VARCHAR(8), ");
        tbl_user.append(MTTDB.UVP5).append(" VARCHAR(8) ");
        tbl_user.append(");");

        db.execSQL(tbl_user.toString());
    }

    /**
     * Stores campaign attribution from three sources, each with its own session id column, plus
     * the time the referrer was recorded.
     */
    private void tbl_referrer(SQLiteDatabase db) {
        StringBuffer tbl_referrer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_referrer.append(MTTDB.TBL_REFERRER).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_referrer.append(MTTDB.SID).append(" VARCHAR(48), ");
        tbl_referrer.append(MTTDB.FB_SID).append(" VARCHAR(48), ");
        tbl_referrer.append(MTTDB.UTM_SID).append(" VARCHAR(48), ");
        tbl_referrer.append(MTTDB.REF_TIME).append(" VARCHAR(22), ");
        tbl_referrer.append(MTTDB.MAT_SOURCE).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.MAT_MEDIUM).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.MAT_KWD).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.MAT_CAMPAIGN).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.FB_SOURCE).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.UTM_SOURCE).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.UTM_MEDIUM).append(" VARCHAR(128), ");
        tbl_referrer.append(MTTDB.UTM_CAMPAIGN).append(" VARCHAR(128) ");
        tbl_referrer.append(");");

        db.execSQL(tbl_referrer.toString());
    }

    /**
     * Stores purchase rows keyed by visit timestamp. Amount, unit price and product lists are kept
     * as TEXT, so any numeric handling happens outside the database.
     */
    private void tbl_revenue(SQLiteDatabase db) {
        StringBuffer tbl_revenue = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_revenue.append(MTTDB.TBL_REVENUE).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_revenue.append(MTTDB.VT_TZ).append(" VARCHAR(22), ");
        tbl_revenue.append(MTTDB.AMT).append(" TEXT, ");
        tbl_revenue.append(MTTDB.EA).append(" TEXT, ");
        tbl_revenue.append(MTTDB.PNC).append(" TEXT, ");
        tbl_revenue.append(MTTDB.PNG).append(" TEXT ");
        tbl_revenue.append(");");

        db.execSQL(tbl_revenue.toString());
    }

    /**
     * Goal counters G1 to G10 and G30 default to 0, so an insert that sets only one goal leaves
     * the others at 0. The row also holds the product code and group lists.
     */
    private void tbl_goal(SQLiteDatabase db) {
        StringBuffer tbl_goal = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_goal.append(MTTDB.TBL_GOAL).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_goal.append(MTTDB.VT_TZ).append(" VARCHAR(22), ");
        tbl_goal.append(MTTDB.G1).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G2).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G3).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G4).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G5).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G6).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G7).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G8).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G9).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G10).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.G30).append(" INTEGER DEFAULT 0, ");
        tbl_goal.append(MTTDB.PNC).append(" TEXT, ");
        tbl_goal.append(MTTDB.PNG).append(" TEXT ");
        tbl_goal.append(");");

        db.execSQL(tbl_goal.toString());
    }

    /**
     * Stores page-view rows. CP_YN defaults to 'N', so rows inserted without it read as having no
     * new element.
     */
    private void tbl_pages(SQLiteDatabase db) {
        StringBuffer tbl_pages = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_pages.append(MTTDB.TBL_PAGES).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_pages.append(MTTDB.VT_TZ).append(" VARCHAR(22), ");
        tbl_pages.append(MTTDB.VS).append(" INTEGER DEFAULT 0, ");
        tbl_pages.append(MTTDB.CSPV).append(" INTEGER DEFAULT 0, ");
        tbl_pages.append(MTTDB.CP_YN).append(" CHAR(1) DEFAULT 'N', ");
        tbl_pages.append(MTTDB.CP).append(" TEXT, ");
        tbl_pages.append(MTTDB.PI).append(" TEXT, ");
        tbl_pages.append(MTTDB.PNC).append(" TEXT, ");
        tbl_pages.append(MTTDB.PNC_NM).append(" TEXT, ");
        tbl_pages.append(MTTDB.PNG).append(" TEXT, ");
        tbl_pages.append(MTTDB.PNG_NM).append(" TEXT ");
        tbl_pages.append(");");

        db.execSQL(tbl_pages.toString());
    }

    /**
     * Holds outgoing payload text, one row per entry. The AUTOINCREMENT _id gives insertion order.
     */
    private void tbl_sending(SQLiteDatabase db) {
        StringBuffer tbl_sending = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        tbl_sending.append(MTTDB.TBL_SENDING).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tbl_sending.append(MTTDB.SEND_DATA).append(" TEXT ");
        tbl_sending.append(");");

        db.execSQL(tbl_sending.toString());
    }
}
