/*
 * Provides table-level access to the app's SQLite database, obtained from DBOpenHelper: creating,
 * querying, inserting into, clearing and dropping tables. Every method opens a database from the
 * helper, runs one statement and closes the database before returning, so no connection is kept
 * between calls. Table and column names are concatenated into the SQL text, while values are
 * passed as bound arguments. Tables made by creatDB put an autoincrement _id in column 0 and text
 * columns after it, which is why the readers start at cursor column 1.
 */
package com.elvezo.bymetaxi.databaseOperation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBService {

	private DBOpenHelper dbOpenHelper;

	public DBService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Counts sqlite_master entries of type 'table' whose name equals the trimmed argument, so a
	 * count above zero means the table exists; any exception during the query leads to false.
	 */
	public boolean tabIsExist(String tName) {
		boolean result = false;
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = sqLiteDatabase.rawQuery(sql, new String[] { tName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		// Closed here so every call works on a connection of its own from the helper.
		sqLiteDatabase.close();
		return result;
	}
	
	/**
	 * Builds one CREATE TABLE IF NOT EXISTS statement: tableName "t" with volumn {"a","b"} gives
	 * "CREATE TABLE IF NOT EXISTS t (_id integer primary key autoincrement,a text,b text)"; an
	 * existing table is left unchanged.
	 */
	public void creatDB(String tableName, String[] volumn){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS " + tableName + " (_id integer primary key autoincrement,");
		for(int i = 0; i < volumn.length; i++){
			sql.append(volumn[i] + " text,");
		}
		// Drops the trailing comma left by the loop; with an empty volumn it drops the comma after
		// the _id column, giving a table with only _id.
		sql.deleteCharAt(sql.length()-1);
		sql.append(")");
		Log.i("creatDB", sql.toString());
		sqLiteDatabase.execSQL(sql.toString());
		sqLiteDatabase.close();
	}
	
	/**
	 * Turns each row into a map keyed by the given names, pairing volumn[k] with cursor column k+1
	 * so that _id is skipped; volumn must follow the table's column order and have no more entries
	 * than the non-_id columns.
	 */
	public ArrayList<HashMap<String, String>> findAll(String tableName, String[] volumn){
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			for (int i = 1; i <= volumn.length; i++) {
				hashMap.put(volumn[i-1], cursor.getString(i));
			}
			list.add(hashMap);
		}
		cursor.close();
		sqLiteDatabase.close();
		return list;
	}
	
	public String[] findHistoryData(String tableName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
		// Sized to the row count; a row whose column 1 is null leaves a null slot, but i still
		// advances so each slot matches its row.
		String[] historyStrings = new String[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext()){
			if (cursor.getString(1) != null) {
				historyStrings[i] = cursor.getString(1);
			}
			i++;
		}
		cursor.close();
		sqLiteDatabase.close();
		return historyStrings;
	}
	
	public String[] findSrcHistoryData(String tableName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
		String[] historyStrings = new String[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext()){
			historyStrings[i] = cursor.getString(1);
			i++;
		}
		cursor.close();
		sqLiteDatabase.close();
		return historyStrings;
	}
	
	public String[] findDesHistoryData(String tableName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
		String[] historyStrings = new String[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext()){
			// Reads column 4, the fourth column after _id.
			historyStrings[i] = cursor.getString(4);
			i++;
		}
		cursor.close();
		sqLiteDatabase.close();
		return historyStrings;
	}
	
	/**
	 * Takes the last row of an unordered select and copies columns 1..length; length must be at
	 * least 1 because object[0] is read, and null is returned for an empty table or when column 1
	 * of that row is null.
	 */
	public String[] findLastHistoryData(String tableName, int length){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		String[] object = new String[length];
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
		if (cursor != null && cursor.getColumnCount() !=0) {
			if (cursor.moveToLast()) {
				for(int i = 0; i < length; i++){
					object[i] = cursor.getString(i+1);
				}
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		if (object[0] != null) {
			return object;
		}
		else
			return null;
			
	}
	
	/**
	 * Returns latitude and longitude of the last row matching destination, or an array of two
	 * nulls when none matches; a null destination is bound as the text "null" through
	 * String.valueOf.
	 */
	public String[] findLastHistoryDataByAddress(String tableName, String destination){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		String[] object = new String[2];
		Cursor cursor = sqLiteDatabase.rawQuery("select latitude,longitude from " + tableName +" where destination = ?;", new String[] { String.valueOf(destination) });
		if (cursor.moveToLast()) {
			object[0] = cursor.getString(0);
			object[1] = cursor.getString(1);
		}
		cursor.close();
		sqLiteDatabase.close();
		return object;
			
	}
	
	/**
	 * value needs at least four elements, bound in order to destination, latitude, longitude and
	 * detail; null elements are stored as the text "null".
	 */
	public void insertHistory(String tableName, String[] value){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		String historyString = "insert into " + tableName + " (destination,latitude,longitude,detail) values(?,?,?,?);";
		sqLiteDatabase.execSQL(historyString, new String[] { String.valueOf(value[0]), String.valueOf(value[1]), String.valueOf(value[2]), String.valueOf(value[3]) });
		sqLiteDatabase.close();
	}
	
	public void deleteHistory(String tableName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		StringBuffer deleteSQL = new StringBuffer();
		deleteSQL.append("delete from " + tableName +";");
		sqLiteDatabase.execSQL(deleteSQL.toString(), new String[] {});
		sqLiteDatabase.close();
	}
	
	/**
	 * Returns 0 when the count query yields no row.
	 */
	public Long getCount(String tableName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from "+tableName, null);
		long count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getLong(0);
		}
		cursor.close();
		sqLiteDatabase.close();
		return count;
	}
	
	public void delete(String tabName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		StringBuffer deleteSQL = new StringBuffer();
		deleteSQL.append("delete from " + tabName);
		sqLiteDatabase.execSQL(deleteSQL.toString(),new String[]{});
		sqLiteDatabase.close();
	}
	
	/**
	 * Deletes only the rows whose named column equals destination; the column name goes into the
	 * SQL text, the value is bound.
	 */
	public void delete(String tableName,String volumn,String destination){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		StringBuffer deleteSQL = new StringBuffer();
		deleteSQL.append("delete from " + tableName + " where "+volumn+" = ?;");
		sqLiteDatabase.execSQL(deleteSQL.toString(),new String[]{ String.valueOf(destination) });
		sqLiteDatabase.close();
	}
	
	/**
	 * Removes the table itself, unlike the delete methods, which only remove rows.
	 */
	public void dropDB(String tabName){
		SQLiteDatabase sqLiteDatabase = this.dbOpenHelper.getWritableDatabase();
		StringBuffer deleteSQL = new StringBuffer();
		deleteSQL.append("drop table " + tabName);
		sqLiteDatabase.execSQL(deleteSQL.toString(),new String[]{});
		sqLiteDatabase.close();
	}
	
	
}
