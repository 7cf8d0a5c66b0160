/*
 * Runs SQL against a local SQLite database for the rest of the app. open creates the private
 * DBHelper, which names the file from DB_NAME and builds it on first use. It keeps the writable
 * database that every query method then uses, and close releases it. Query methods build SQL text
 * by joining strings and return raw cursors that the caller must close.
 */
package com.star.fortune;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Thin wrapper around one SQLite file; open must be called before any query. The schema and data
 * are created from assets/data.sql when the file is first created.
 */
public class DBAdapter{
	
	/**
	 * Read in DBHelper's constructor, so a change takes effect only at the next open.
	 */
	public String DB_NAME="data.db";
	private static final String DB_PRIMARY_KEY = "id";//字段id-主关键字段
	private static final int DB_VERSION = 1;

	
	private final Context mCtx; //Application context
	private DBHelper mDbHelper;
	private SQLiteDatabase mDb; //使用SQLiteDatabase在数据库上运行SQL
	
	
	public DBAdapter(Context context){
		mCtx = context;
	}
	
	public DBAdapter open(){
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		return this;
	}

	public void close(){
		mDbHelper.close();
	}
	
	public Cursor FetchAllData(String tblName){
		String strQuery= "SELECT * FROM "+ tblName;
		
		    Cursor cursor = null;
		try{
		     // Returns null instead of throwing when the query fails, for example on an unknown
		     // table, so callers must check.
		     cursor= mDb.rawQuery(strQuery, null);
		}
		catch(Exception e){
			
		}
				
		return cursor;
	}

	public Cursor FetchRequiredData(String tblName,String[] strColumns){
		//返回Cursor游标指针
		//查询数据库，要指定返回的字段名
		
		String strQuery= "";
		
		for (int i=0;i<strColumns.length;i++){
			strQuery += strColumns[i]+",";
		}
		// Drops the trailing comma: {"a","b"} gives "a,b," and then "SELECT a,b FROM t". An empty
		// array makes substring(0, -1) throw.
		strQuery = strQuery.substring(0, strQuery.length()-1);
		strQuery = "SELECT " +strQuery+ " FROM " + tblName;
		
		Cursor cursor= mDb.rawQuery(strQuery,null);
		
		return cursor;
	}

	//返回新增记录的id
	public long InsertRecord(String tblName,String field,String value){
		ContentValues cv= new ContentValues();
		cv.put(field, value);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return mDb.insert(tblName,null, cv);
		
	}
	
	//通过唯一id，删除记录
	public boolean DeleteRecord(String tblName,int rowID){
		// True only when at least one row with that id was removed.
		return mDb.delete(tblName, DB_PRIMARY_KEY +"="+Integer.toString(rowID), null) > 0;
	}
	
	public Cursor execQuery(String strQuery){
		
		Cursor cursor = null;
		try{
		     cursor= mDb.rawQuery(strQuery, null);
		}
		catch(Exception ex){
			Log.d("eeeeeee",ex.getMessage());
		}
				
		return cursor;
                    
	}
	
	public void execRawQuery(String strQuery){
		mDb.execSQL(strQuery);
	}

	public void execRawQuery(String strQuery, Object[] args){
		mDb.execSQL(strQuery, args);
	}
	
	
	
	private class DBHelper extends SQLiteOpenHelper{
		
		public DBHelper(Context context){
			super(context,DB_NAME,null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// data.sql holds one statement per line ending in ";".
			try {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(mCtx.getAssets().open("data.sql"), "UTF-8"));
				StringBuilder sql = new StringBuilder();
				// Lines build up until one ends with ';', so a statement may span several lines;
				// text after the last ';' is never run.
				for (String line; (line = in.readLine()) != null;) {
					sql.append(line).append('\n');
					if (line.endsWith(";")) {
						db.execSQL(sql.toString());
						sql.setLength(0);
					}
				}
				in.close();
			} catch (java.io.IOException e) {
				// Rethrown unchecked so that a missing or unreadable data.sql aborts database
				// creation.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		}
	}
	
}
