/*
 * SQLite store of hotspot clients, kept in one "link" table with a user name, ip, type, driver
 * flag and mac for each client. Every constructor opens a writable database right away, and
 * onCreate builds the table the first time the file is opened. insert turns a LinkBean into a row,
 * delete removes rows by ip or all rows, and both query methods turn every row back into LinkBean
 * objects through readAll. The schema is at version 1 and onUpgrade does nothing.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannoro.vis.services.apcontrolservice.general.LinkBean;

import java.util.ArrayList;
import java.util.List;

public class LinkDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "link";
    public static final String DB_NAME = "com.lannoro.apservice";

    private static final String COLUMN_USERNAME = "user";
    private static final String COLUMN_IP = "ip";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_MAC = "mac";
    private static final String COLUMN_IS_DRIVER = "driver";
    private SQLiteDatabase db;
    private static final String CREATE_LINK = "create table " + TABLE_NAME +
            " (_id integer primary key autoincrement, " +
            COLUMN_USERNAME + " text, " +
            COLUMN_IP + " text, " +
            COLUMN_TYPE + " integer, " +
            COLUMN_IS_DRIVER + " integer, " +
            COLUMN_MAC + " text)";

    public LinkDatabaseHelper(Context context) {
        this(context, DB_NAME, null, 1);
    }

    public LinkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening the database here means onCreate runs during construction on first use, and
        // every later call reuses this single handle.
        db=getWritableDatabase();
    }


    public LinkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,  DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        db=getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LINK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * No column is unique, so inserting the same ip twice stores two rows.
     */
    public void insert(LinkBean client) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IP, client.getIp());
        values.put(COLUMN_MAC, client.getMac());
        values.put(COLUMN_USERNAME, client.getUserName());
        values.put(COLUMN_TYPE, client.getType());
        values.put(COLUMN_IS_DRIVER, client.getDriver());
        db.insert(TABLE_NAME, "", values);
    }

    public void delete(String ip){
        // Removes every row whose ip matches, so duplicate entries for that ip all go.
        db.delete(TABLE_NAME, COLUMN_IP + "= ?", new String[]{ip});
    }

    public void delete(){
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * The query has no selection, so the result is every row in the table, in no specified order.
     */
    public List<LinkBean> queryWhite(){
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return readAll(cursor);
    }

    /**
     * Like queryWhite, this runs an unfiltered query and returns all rows.
     */
    public List<LinkBean> queryBlack(){
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return readAll(cursor);
    }

    /**
     * An empty cursor yields an empty list. The cursor is closed in both cases, so callers must
     * not reuse it. Each row's columns are looked up by name and passed to LinkBean in the order
     * ip, mac, name, type, driver.
     */
    private List<LinkBean> readAll(Cursor cursor){
        int count = cursor.getCount();
        List<LinkBean> list = new ArrayList<>();

        if (count > 0){
            cursor.moveToFirst();
            do {
                int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                String ip = cursor.getString(cursor.getColumnIndex(COLUMN_IP));
                String mac = cursor.getString(cursor.getColumnIndex(COLUMN_MAC));
                String name = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
                int driver = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DRIVER));
                list.add(new LinkBean(ip, mac, name, type, driver));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


}
