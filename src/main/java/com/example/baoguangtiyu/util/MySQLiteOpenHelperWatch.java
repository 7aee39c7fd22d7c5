/*
 * Keeps watch devices and key/value health records in one local SQLite database, reached through a
 * single shared helper from getInstance. onCreate builds the t_watch_mobile and
 * t_health_history_data tables. After that, the insert, delete and select methods each open the
 * database, run one statement or query, and close it in a finally block, so no connection is held
 * between calls. Failures are logged and swallowed: writers return normally, and readers return
 * null, an empty map or an empty list instead of throwing. Watch rows map to WatchDeviceBean,
 * while key/value rows map to plain maps keyed "id", "data_key" and "data_value".
 */
package com.example.baoguangtiyu.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.baoguangtiyu.model.WatchDeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySQLiteOpenHelperWatch extends SQLiteOpenHelper {
	
	/**
	 * Projection for the watch queries; any table read through it must have watchMac and watchName
	 * columns.
	 */
	private String columns[] = { "watchMac", "watchName" };
	/**
	 * Projection for the key/value queries; the table passed in must have ID, data_key and
	 * data_value columns, or the query fails and the caller gets an empty result.
	 */
	private String columnsHis[] = { "ID", "data_key", "data_value" };
	private String columnsUser[] = { "id", "userId", "userName", "phone", "token", "reftoken" };
	// 数据库名称
	private static final String DB_NAME = "qh_watch.db";
	// 表名
	private static final String TABLE_NAME = "t_watch_mobile";
	private static final String t_user_data = "t_user_data";
	private static final String t_health_history_data = "t_health_history_data";
	private static MySQLiteOpenHelperWatch instance;
	private static final String TAG = "MySQLiteOpenHelperWatch";
	
	/**
	 * Lazily builds one helper for the process; the context from the first call is the one kept,
	 * and later contexts are ignored. Version 1 is passed here, so onUpgrade only runs if this
	 * number is raised.
	 */
	public static MySQLiteOpenHelperWatch getInstance(Context context) {
		if (instance == null) {
			synchronized (MySQLiteOpenHelperWatch.class) {
				if (instance == null) {
					//参数3是游标工厂(高级查询)，参数4是数据库版本号
					instance = new MySQLiteOpenHelperWatch(context, DB_NAME, null, 1);
				}
			}
		}
		return instance;
	}
	
	private MySQLiteOpenHelperWatch(Context context,
			String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}
	/**
	 * 创建所有表
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the tables; a failure is
		// logged rather than thrown, so onCreate still returns.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " +TABLE_NAME+" (ID INTEGER PRIMARY KEY, watchMac VARCHAR, watchName VARCHAR, "
					+ "remark  VARCHAR);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +t_health_history_data+" (ID INTEGER PRIMARY KEY, data_key VARCHAR, data_value VARCHAR, "
					+ "times  VARCHAR);");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, TAG+"创表异常："
					+ e.toString());
		}
	}
	
	/**
	 * Only the watch table is dropped, and nothing here recreates it, since onCreate runs only
	 * when the database file is first created.
	 */
	public void dropTable() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("drop table if exists " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "drop异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 清除腕表表的所有数据
	 */
	public void cleanUpData() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("delete from " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "清除表的数据异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 按条件清除指定表的数据，条件为空时不删除
	 */
	public void cleanUpDataByID(String tableName,String required,String demand) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql="delete from " + tableName;
			// Both parts must be non-empty, otherwise nothing is deleted rather than clearing the
			// whole table. The two strings are joined into the SQL as given, so demand must
			// already be a SQL literal: required "ID" with demand "5" runs delete from table where
			// ID=5, while a text value needs its own quotes.
			if(!StringUtil.isNotEmpty(demand)||!StringUtil.isNotEmpty(required)){
				
			}else {
				db.execSQL(sql+" where "+required+"="+demand);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "清除表的数据异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 插入多条数据
	 * 
	 * @param watchList
	 */
	public void insertData(List<WatchDeviceBean> watchList) {
		SQLiteDatabase db = getWritableDatabase();			
		try {
			// No transaction wraps the loop, so if one insert throws, rows added before it stay
			// and the rest are skipped.
			for (WatchDeviceBean watch : watchList) {
				ContentValues values = new ContentValues();
				values.clear();
				values.put("watchMac", watch.getWatchMac());
				values.put("watchName", watch.getWatchName());
				
				db.insert(TABLE_NAME, "_id", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insert多条异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 插入多条数据
	 * 
	 * @param list
	 * @param tableName
	 */
	public void insertMapData(List<Map> list,String tableName) {
		SQLiteDatabase db = getWritableDatabase();			
		try {
			for (Map map : list) {
				ContentValues values = new ContentValues();
				values.clear();
				// A map missing data_key or data_value throws here; the exception is caught below,
				// and rows inserted before it remain.
				values.put("data_key", map.get("data_key").toString());
				values.put("data_value", map.get("data_value").toString());
				
				db.insert(tableName, "_id", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insert多条异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 插入单条数据
	 */
	public void insertData(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			db.insert(TABLE_NAME, "_id", values);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insert单条异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}
	/**
	 * 插入单条数据
	 */
	public void insertData(ContentValues values,String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			db.insert(tableName, "_id", values);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insert单条异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 判断腕表表中是否有数据
	 * @return
	 */
	public boolean isMoveToFirst() {
		// Only reports whether the watch table has any row; the cursor is closed but the database
		// stays open.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null,
				null);
		boolean hasRow = cursor.moveToFirst();
		if (cursor != null)
			cursor.close();
		return hasRow;
	}
	
	

	/**
	 * 查询腕表第一条数据
	 * 
	 * @return
	 */
	public WatchDeviceBean selectFirstData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		WatchDeviceBean watch = null;

		try {
			cursor = db.query(TABLE_NAME, columns, null, null, null,
					null, null);

			// With no row, watch stays null and that null is returned.
			if (cursor.moveToFirst()) {
				String watchName = cursor.getString(cursor
						.getColumnIndex("watchName"));
				String watchMac = cursor.getString(cursor
						.getColumnIndex("watchMac"));
				watch=new WatchDeviceBean(watchMac, watchName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return watch;
	}
	/**
	 * 查询第一条数据(入参传表名)
	 * 
	 * @return
	 */
	public Map selectFirstDataLink(String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		Map map=new HashMap();
		try {
			// tableName must have ID, data_key and data_value columns. The result is an empty map
			// when there is no row or on error.
			cursor = db.query(tableName, columnsHis, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				String data_key = cursor.getString(cursor
						.getColumnIndex("data_key"));
				String data_value = cursor.getString(cursor
						.getColumnIndex("data_value"));
				map.put("data_key", data_key);
				map.put("data_value", data_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return map;
	}


	
	
	/**
	 * 查询所有信息
	 * 
	 * @return
	 */
	public List<WatchDeviceBean> selectDatas() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		List<WatchDeviceBean> watchList = new ArrayList<WatchDeviceBean>();
		
		try {
			cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);

			// moveToFirst on an empty cursor leaves it after the last row, so the loop body never
			// runs and the list is empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				String watchName = cursor.getString(cursor
						.getColumnIndex("watchName"));
				String watchMac = cursor.getString(cursor
						.getColumnIndex("watchMac"));
				
				WatchDeviceBean watch=new WatchDeviceBean(watchMac, watchName);
				watchList.add(watch);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return watchList;
	}
	
	/**
	 * 按单个条件查询所有信息(按id倒序)
	 * 
	 * @return
	 */
	public List<Map> selectDatasByOneSelect(String tableName,String key,String... args)
			{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		List<Map> rows = new ArrayList<Map>();
		
		try {
			// key is joined into the SQL as a column name, and only args[0] is bound to the
			// placeholder. Extra args are ignored, and a call with no args throws inside the try,
			// which returns an empty list.
			String selection = key+"=?";
			// Rows come back by ID descending, so the highest ID is first in the list and in each
			// map's "id" entry.
			cursor = db.query(tableName, columnsHis, selection, new String[] { args[0] }, null, null, " id desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String id  = cursor.getString(cursor
						.getColumnIndex("ID"));
				String data_key = cursor.getString(cursor
						.getColumnIndex("data_key"));
				String data_value = cursor.getString(cursor
						.getColumnIndex("data_value"));
				
				Map map=new HashMap();
				map.put("id", id);
				map.put("data_key", data_key);
				map.put("data_value", data_value);
				rows.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return rows;
	}
	
	/**
	 * 查询腕表所有信息(入参传表名)
	 * 
	 * @return
	 */
	public List<WatchDeviceBean> selectDatas(String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		List<WatchDeviceBean> watchList = new ArrayList<WatchDeviceBean>();
		
		try {
			// Same walk as selectDatas(), but on the given table, which must have watchMac and
			// watchName columns.
			cursor = db.query(tableName, columns, null, null, null, null, null);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				String watchName = cursor.getString(cursor
						.getColumnIndex("watchName"));
				String watchMac = cursor.getString(cursor
						.getColumnIndex("watchMac"));
				
				WatchDeviceBean watch=new WatchDeviceBean(watchMac, watchName);
				watchList.add(watch);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return watchList;
	}

	/**
	 * 查询腕表第一条数据(入参传表名)
	 * 
	 * @return
	 */
	public WatchDeviceBean selectLinkFirstData(String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		WatchDeviceBean watch = null;

		try {
			cursor = db.query(tableName, columns, null, null, null, null,
					null);

			if (cursor.moveToFirst()) {
				String watchName = cursor.getString(cursor
						.getColumnIndex("watchName"));
				String watchMac = cursor.getString(cursor
						.getColumnIndex("watchMac"));
				watch=new WatchDeviceBean(watchMac, watchName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return watch;
	}

	/**
	 * 查询第一条数据(Map数据)
	 * 
	 * @return
	 */
	public  Map selectFirstDataForMap(String tableName,String key,String... args){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		Map map = new HashMap();

		try {
			String selection = key+"=?";
			// No ORDER BY is given, so which matching row counts as first is left to SQLite.
			cursor = db.query(tableName, columnsHis, selection, new String[] { args[0] }, null, null,
					null);

			if (cursor != null&&cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("ID"));
				String data_key = cursor.getString(cursor.getColumnIndex("data_key"));
				String data_value= cursor.getString(cursor.getColumnIndex("data_value"));
				map.put("id", id);
				map.put("data_key", data_key);
				map.put("data_value", data_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return map;
	}
	/**
	 * 按条件查询第一条数据(Map数据)
	 * 
	 * @return
	 */
	public Map  selectDataForMap2(String tableName,String selection,String... selectionArgs){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		Map map = new HashMap();
		
		try {
			// The caller supplies the whole where clause with ? placeholders, e.g. "data_key=? and
			// data_value=?" with two args, so unlike selectFirstDataForMap any number of
			// conditions can be bound.
			cursor = db.query(tableName, columnsHis, selection, selectionArgs, null, null,
					null);
			
			if (cursor != null&&cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("ID"));
				String data_key = cursor.getString(cursor.getColumnIndex("data_key"));
				String data_value= cursor.getString(cursor.getColumnIndex("data_value"));
				map.put("id", id);
				map.put("data_key", data_key);
				map.put("data_value", data_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "select异常：" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return map;
	}
	
	
	
	

	/**
	 * Empty, so raising the version in getInstance changes no schema; existing tables are kept as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
	}

	
}
