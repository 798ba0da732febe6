/*
 * Names the database file and version for SQLiteOpenHelper. onCreate and onUpgrade do nothing, so
 * opening the database makes it empty, and a version change alters no table.
 */
package com.elvezo.bymetaxi.databaseOperation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database; its tables are made on use through DBService.creatDB.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "byme_taxi.db";
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
