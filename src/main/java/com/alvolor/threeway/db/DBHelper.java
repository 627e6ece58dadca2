/*
 * Creates the single history table from TransDB's column names and rebuilds it when the schema
 * version rises.
 */
package com.alvolor.threeway.db;

import static com.alvolor.threeway.db.TransDB.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on databases already on the device.
	 */
	public static final int DATABASE_VERSION = 100007;
	public static final String DATABASE_NAME = "MTRANSLATE";
	
	/** Database creation sql statement */
	private final String DATABASE_CREATE  = "CREATE TABLE " + TABLE + " ("
	    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    + TRANS_ID + " INTEGER , "
	    + VIEW_ID + " VARCHAR(1) , "
	    + TRANS_DATE + " INTEGER NOT NULL, "
	    + FROM_LOCALE + " VARCHAR(10) , "
	    + TO_LOCALE + " VARCHAR(10) , "
	    + MESSAGE + " TEXT "
	    + ");";
	  
	/**
	 * The database file is named MTRANSLATE and opened with the default cursor factory.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table, so every stored history row is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}
	
}
