/*
 * Manages one SQLite file holding the t_watch_mobile table through a process-wide singleton from
 * getHelper. The table is created the first time the database is opened without an existing file;
 * addData inserts rows and check returns a cursor over every row. Both methods catch every
 * exception and print its message, so failures show only as a missing row or a null cursor.
 */
package com.example.baoguangtiyu.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * synchronized makes concurrent first calls build only one helper; later contexts passed in
     * are ignored.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if(helper==null){
            helper=new DBHelper(context);
        }
        return helper;
    }

    private static final String db_name="qhdata.db";
    /**
     * Raising this number is what triggers onUpgrade on devices with an older file.
     */
    private static final int version=1;
    private static DBHelper helper=null;

    private DBHelper(Context context) {
        super(context, db_name, null, version);
    }

    //没有数据库
    @Override
    public void onCreate(SQLiteDatabase db) {     //创建数据表
        Log.i("Log","没有数据库,创建数据库");
        String sql="create table t_watch_mobile " +
                "(id int primary key," +
                "mac varchar(50)," +
                "lastMessage varchar(50)," +
                "datetime  varchar(50))";      //创建数据表sql语句
        // Runs only when the file does not exist yet, so schema changes here do not reach
        // installed databases.
        db.execSQL(sql);
    }

    //添加数据方法
    public void addData(String deviceMessage,String mac){
        try {
        //getReadableDatabase()方法获取数据库，返回SQLiteDatabase对象
        //执行增删改查操作
        //写入SQLiteDatabase对象
        SQLiteDatabase db = this.getReadableDatabase();
        // Only id and mac are filled; lastMessage and datetime stay null. Because id is the
        // primary key, inserting an id that already exists fails and is only printed.
        String sql="insert into t_watch_mobile (id,mac) values(?,?)";
        db.execSQL(sql,new Object[]{deviceMessage,mac});}
        catch (Exception e) { System.out.println(e.getMessage()); }
    }

    //数据库查询方法，查询全部数据
    public Cursor check() {
        Cursor cursor = null;
        try {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from t_watch_mobile";
        // The caller owns the returned cursor and must close it; it is null if opening the
        // database failed.
        cursor = db.rawQuery(sql, null);}
        catch (Exception e) { System.out.println(e.getMessage()); }
        return cursor;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    //数据库更新
        // Only logs, so the schema is left unchanged across versions.
        Log.i("updateLog","数据库更新了！");
    }

    /**
     * This public constructor bypasses the singleton and allows a different file name and version.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

}
