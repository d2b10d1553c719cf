/*
 * SQLite helper for "info.db" at schema version 3, holding read records, favorites and a keyword
 * table with counts. onCreate builds all three tables at the current schema, and onUpgrade adds
 * tables and columns step by step for older versions. The table-agnostic query and update methods
 * take the table name as a string that is concatenated into the SQL. Each method obtains the
 * database through getReadableDatabase or getWritableDatabase. Only insertRecord closes the
 * database afterwards, and the Cursor from queryAll stays open for the caller to close.
 */
package com.eltaria.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bean.ReadingLogBo;
import com.velneria.baseblock.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3 ;
    private static final String DATABASE_NAME = "info.db";
    public static final String TABLE_KEYWORD = "keyword";//关键字记录的表
    public static final String TABLE_FAVORITE = "favorite";//收藏记录的表
    public static final String TABLE_READ_RECORD = "readRecord";//阅读记录的表

    // 建表SQL语句
    private static final String CREATE_READ_RECORD_SQL = "create table readRecord(_id integer primary key autoincrement, id text UNIQUE, userId text, subTitle text, brief text, title text, readtime text, url text, type text, keyword text, adv integer, isRW integer)";//预留userId
    /**
     * Same columns as the read-record table plus collectTime. Because id is UNIQUE, inserting a
     * second row with an existing id fails, and SQLiteDatabase.insert reports this by returning
     * -1.
     */
    private static final String CREATE_FAVORITE_SQL = "create table favorite(_id integer primary key autoincrement, id text UNIQUE, userId text, subTitle text, brief text, title text, readtime text, collectTime text, url text, type text, keyword text, adv integer, isRW integer)";//预留userId
    /**
     * keyword has no UNIQUE constraint, so callers must check with existsByKeyword before
     * inserting to avoid duplicate rows.
     */
    private static final String CREATE_KEYWORD_SQL = "create table keyword(_id integer primary key autoincrement, keyword text, number integer)";

    /**
     * Assigned only in onCreate, so close() closes it only on the instance that created the
     * database file.
     */
    private SQLiteDatabase mDatabase;

    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the default cursor factory by passing null.
     */
    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. All three tables get the full
        // version-3 columns, so a fresh install never runs onUpgrade.
        mDatabase = db;
        //创建阅读记录表
        String readRecordSQL = CREATE_READ_RECORD_SQL;
        mDatabase.execSQL(readRecordSQL);

        //创建收藏表
        String favoriteSQL = CREATE_FAVORITE_SQL;
        mDatabase.execSQL(favoriteSQL);

        //创建关键字表
        String keywordSQL = CREATE_KEYWORD_SQL;
        mDatabase.execSQL(keywordSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.e("onDBUpgrade:" + newVersion);
        // 逐级升级，旧版本需依次执行后续版本的变更
        if (oldVersion == 1) {
            db.execSQL(CREATE_KEYWORD_SQL);
            db.execSQL("alter table 'favorite' add 'keyword' text;");
            db.execSQL("alter table 'readRecord' add 'keyword' text;");
        }
        if (oldVersion <= 2) {
            db.execSQL("alter table 'favorite' add 'adv' integer;");
            db.execSQL("alter table 'readRecord' add 'adv' integer;");
            db.execSQL("alter table 'favorite' add 'isRW' integer;");
            db.execSQL("alter table 'readRecord' add 'isRW' integer;");

        }

    }

    /**
     * 插入一条记录
     */
    public void insertRecord(String TABLE_NAME, ContentValues contentValues) {
        // Closes the database right after the insert; the other methods leave it open.
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert(TABLE_NAME, null, contentValues);
        database.close();
    }

    /**
     * Returns every row of the table in an open Cursor, and the caller must close it.
     */
    public Cursor queryAll(String TABLE_NAME) {

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null, null);

        return cursor;
    }

    /**
     * Returns the number column of the last matching row, or 0 when the keyword is absent.
     */
    public int getKeywordNumber(String TABLE_NAME, String keyword){
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where keyword = ?", new String[]{keyword});
        int number = 0;
        while (cursor.moveToNext()){
            number = cursor.getInt(cursor.getColumnIndex("number"));
        }
        cursor.close();
        return number;
    }

    /**
     * Binds the int id as text against _id. Returns the keyword of the last matching row, or null
     * when none matches.
     */
    public String getKeywordById(String TABLE_NAME, int id){
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where _id = ?", new String[]{id + ""});
        String keyword = null;
        while (cursor.moveToNext()){
            keyword = cursor.getString(cursor.getColumnIndex("keyword"));
        }
        cursor.close();
        return keyword;
    }

    /**
     * Matches readtime by exact string equality and maps each row to a ReadingLogBo. The adv and
     * isRW integers become true only when they are greater than 0.
     */
    public List<ReadingLogBo> queryReadingLogsByTime(String TABLE_NAME, String readTime){
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where readtime = ?", new String[]{readTime});
        List<ReadingLogBo> lists = new ArrayList<>();
        while (cursor.moveToNext()){
            ReadingLogBo ReadingLogBo = new ReadingLogBo();

            String id = cursor.getString(cursor.getColumnIndex("id"));
            String subTitle = cursor.getString(cursor.getColumnIndex("subTitle"));
            String brief = cursor.getString(cursor.getColumnIndex("brief"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String time = cursor.getString(cursor.getColumnIndex("readtime"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            int adv = cursor.getInt(cursor.getColumnIndex("adv"));
            int isRW = cursor.getInt(cursor.getColumnIndex("isRW"));

            ReadingLogBo.setAdv(adv>0?true:false);
            ReadingLogBo.setRW(isRW>0?true:false);

            ReadingLogBo.setUrl(url);
            ReadingLogBo.setType(type);
            ReadingLogBo.setSubTitle(subTitle);
            ReadingLogBo.setTitle(title);
            ReadingLogBo.setReadingTime(time);
            ReadingLogBo.setBrief(brief);
            ReadingLogBo.setId(id);
            ReadingLogBo.setKeyword(keyword);

            lists.add(ReadingLogBo);
        }
        cursor.close();
        return lists;
    }

    public void deleteById(String TABLE_NAME, int id){
        SQLiteDatabase database = this.getWritableDatabase();
        // The id is concatenated into the statement. SQLite applies the column's TEXT affinity to
        // the integer literal, so 42 matches a stored id of "42".
        database.execSQL("delete from "+ TABLE_NAME + " where id = "+id);
    }

    public void deleteAll(String TABLE_NAME){
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes all rows but keeps the table. The AUTOINCREMENT counter for _id keeps counting
        // up from where it was.
        database.execSQL("delete from "+ TABLE_NAME);
    }

    /**
     * 更新数据库的内容
     */
    public void updateRecord(String TABLE_NAME, ContentValues contentValues, String whereClause, String[] whereArgs) {
        // whereClause uses ? placeholders filled from whereArgs; a null whereClause updates every
        // row.
        SQLiteDatabase database = this.getWritableDatabase();
        database.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Returns true when at least one row has this id. Any exception during the query is swallowed
     * and yields false, and the finally block closes the cursor even on the early return.
     */
    public boolean existsById(String TABLE_NAME, String id){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from " + TABLE_NAME + " where id = ?", new String[]{id});
            if (cursor != null && cursor.moveToFirst()){
                return true;
            }
        }catch (Exception e){

        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Same pattern as existsById, keyed on the keyword column instead.
     */
    public boolean existsByKeyword(String TABLE_NAME, String keyword){
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from " + TABLE_NAME + " where keyword = ?", new String[]{keyword});
            if (cursor != null && cursor.moveToFirst()){
                return true;
            }
        }catch (Exception e){

        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void close() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        super.close();
    }


}
