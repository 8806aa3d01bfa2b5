/*
 * Stores play-history rows keyed by url in a table chosen per type, reading and writing through
 * the shared database held by DatabaseHelper. switchTable must run first: it sets the table name,
 * opens the shared database if needed and creates the table, and every other method then works on
 * that table. Writes return 0 without touching anything while the database is closed. Reads build
 * HistoryItem objects column by column and return an empty list or null when nothing matches or
 * the query throws.
 */
package cn.com.selrilio.busexam.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import cn.com.selrilio.busexam.data.HistoryItem;

/**
 * 播放记录
 */
public class HistoryRecordDao {
    private static HistoryRecordDao instance = null;
    /**
     * Empty until switchTable sets it, and shared by every caller of the singleton, so one
     * switchTable call changes the table for all of them.
     */
    private String currentTable="";
    private final String defaultTable = "historyrecord";
    private final String urlColumn = "url";    //文件的url
    private final String subjectColumn = "subject";  //文件的title
    private final String descriptionColumn ="description";  //文件的描述
    private final String playTimeColumn ="playTime"; //播放时间
    private final String statusColumn="status";   //状态
    private final String downloadSizeColumn="downloadsize";   //下载大小
    private final String deleteStatusColumn="deleteStatus";
    

    public HistoryRecordDao() {
    }

    /**
     * Lazily creates one shared instance under the class lock; the constructor is public, so
     * separately built instances keep their own current table.
     */
    public static synchronized HistoryRecordDao getInstance() {
        if (instance == null) {
            instance = new HistoryRecordDao();
        }

        return instance;
    }
    
    /**
     * Returns the new row id, or 0 if the database is not open; because url is the primary key,
     * inserting a url already present makes SQLiteDatabase.insert fail and return -1 instead of
     * replacing the row.
     */
    public long insert(HistoryItem item) {
        long ret = 0;

        if (DatabaseHelper.database != null) {
            ContentValues cv = new ContentValues();
            cv.put(this.urlColumn, item.url);
            cv.put(this.subjectColumn, item.subject);
            cv.put(this.descriptionColumn, item.description);
            cv.put(this.playTimeColumn, item.playTime);
            cv.put(this.statusColumn, item.status);
            cv.put(this.deleteStatusColumn, item.deleteStatus);
            cv.put(this.downloadSizeColumn, item.downloadSize);
            ret = DatabaseHelper.database.insert(this.currentTable, null, cv);
        }

        return ret;
    }
    /**
     * 一次查出status 等于 status1 或 status2 的记录
     */
    public ArrayList queryByStatus(String status1,String status2) {
        ArrayList items = new ArrayList(8);
        Cursor cursor = null;
		try {
			// The two placeholders are bound in order, so passing the same value twice filters on
			// a single status.
			String selection = "status = ? or status = ? ";
			String args[] = {status1,status2};
			// If the database was never opened this throws inside the try, and the catch leaves
			// the list empty.
			cursor =  DatabaseHelper.database.query(this.currentTable, null, selection, args, null, null, null); 
			// moveToFirst is false for an empty result, which skips the loop and returns an empty
			// list.
			if (cursor != null && cursor.moveToFirst()) {
	            do {
	                HistoryItem item = new HistoryItem();
	                item.url = cursor.getString(cursor.getColumnIndex(this.urlColumn));
	                item.subject = cursor.getString(cursor.getColumnIndex(this.subjectColumn));
	                item.description = cursor.getString(cursor.getColumnIndex(this.descriptionColumn));
	                item.playTime= cursor.getString(cursor.getColumnIndex(this.playTimeColumn));
	                item.status = cursor.getString(cursor.getColumnIndex(this.statusColumn));
	                item.deleteStatus = cursor.getInt(cursor.getColumnIndex(this.deleteStatusColumn));
	                item.downloadSize = cursor.getInt(cursor.getColumnIndex(this.downloadSizeColumn));
	                items.add(item);
	            } while ((cursor != null) && cursor.moveToNext());
	        }
		 }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
            	cursor.close();
            }
        }
        return items;
    }
    /**
     * Builds the table name from the type, e.g. type 2 gives historyrecord2, then opens the shared
     * database and creates that table if it does not exist yet, so each type keeps separate
     * history.
     */
    public void switchTable(Context context, int type){
        this.currentTable=this.defaultTable+type;
        DatabaseHelper.open(context);
        this.createTable();
    }
    /**
     * 删除指定url的记录
     *
     * @param contentUrl 记录的url
     */
    public void deleteByUrl(String contentUrl) {
        // Removes at most one row, since url is the primary key; does nothing when the database is
        // closed.
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.delete(this.currentTable, this.urlColumn+" = ?",
            		new String[] { contentUrl });
        }

    }

    /**
     * Matches the row by url and rewrites every column, returning the number of rows changed: 1
     * when the url exists, 0 when it does not or the database is closed.
     */
    public long update(HistoryItem item) {
        long ret = 0;
        if (DatabaseHelper.database != null) {
            ContentValues cv = new ContentValues();
            cv.put(this.urlColumn, item.url);
            cv.put(this.subjectColumn, item.subject);
            cv.put(this.descriptionColumn, item.description);
            cv.put(this.playTimeColumn, item.playTime);
            cv.put(this.statusColumn, item.status);
            cv.put(this.deleteStatusColumn, item.deleteStatus);
            cv.put(this.downloadSizeColumn, item.downloadSize);
            ret = DatabaseHelper.database.update(this.currentTable, cv, this.urlColumn+" = ? ", new String[]{item.url});
        }

        return ret;
    }
    public HistoryItem queryByUrl(String contentUrl) {
        HistoryItem item=null;
        Cursor cursor = null;
        try {
            // Since url is the primary key the result holds at most one row; an empty result or a
            // caught exception leaves item null.
            cursor = DatabaseHelper.database.query(this.currentTable, null ,this.urlColumn+" = ? " , new String[] { contentUrl }, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
	            cursor.moveToFirst();
	            item = new HistoryItem();
	            item.url = cursor.getString(cursor.getColumnIndex(this.urlColumn));
                item.subject = cursor.getString(cursor.getColumnIndex(this.subjectColumn));
                item.description = cursor.getString(cursor.getColumnIndex(this.descriptionColumn));
                item.playTime = cursor.getString(cursor.getColumnIndex(this.playTimeColumn));
                item.status = cursor.getString(cursor.getColumnIndex(this.statusColumn));
                item.deleteStatus = cursor.getInt(cursor.getColumnIndex(this.deleteStatusColumn));
                item.downloadSize = cursor.getInt(cursor.getColumnIndex(this.downloadSizeColumn));
            }
            
        } catch (Exception e) {
            Log.d("StoryCategorySql", e.toString());
        } finally {
            if (cursor != null){
            	cursor.close();
            }
        }
        return item;
    }

    public void createTable() {
        if (DatabaseHelper.database != null) {
            // url is the primary key, play time and status are stored as text, and deleteStatus
            // and downloadsize default to 0 when an insert omits them.
            String cmd = "create table if not exists " + currentTable + "( "
                + urlColumn + " VARCHAR(500) PRIMARY KEY," + subjectColumn + " VARCHAR(200),"
                + descriptionColumn + " VARCHAR(200)," + playTimeColumn + " VARCHAR(20),"+ statusColumn + " VARCHAR(5),"
                + deleteStatusColumn + " INTEGER DEFAULT 0," + downloadSizeColumn + " INTEGER DEFAULT 0 )";
            
            DatabaseHelper.database.execSQL(cmd);
        }
    }
    
    /**
     * Returns every row of the current table in whatever order SQLite yields, since no ordering is
     * given; an exception is printed and the rows read before it are still returned.
     */
    public ArrayList queryAll() {
        ArrayList items = new ArrayList();
        Cursor cursor = null;
		try {
			cursor =  DatabaseHelper.database.query(this.currentTable, null, null, null, null, null, null); 
			if (cursor != null && cursor.moveToFirst()) {
	            do {
	                HistoryItem item = new HistoryItem();
	                item.url = cursor.getString(cursor.getColumnIndex(this.urlColumn));
	                item.subject = cursor.getString(cursor.getColumnIndex(this.subjectColumn));
	                item.description = cursor.getString(cursor.getColumnIndex(this.descriptionColumn));
	                item.playTime= cursor.getString(cursor.getColumnIndex(this.playTimeColumn));
	                item.status = cursor.getString(cursor.getColumnIndex(this.statusColumn));
	                item.deleteStatus = cursor.getInt(cursor.getColumnIndex(this.deleteStatusColumn));
	                item.downloadSize = cursor.getInt(cursor.getColumnIndex(this.downloadSizeColumn));
	                items.add(item);
	            } while ((cursor != null) && cursor.moveToNext());
	        }
		 }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
            	cursor.close();
            }
        }
        return items;
    }
}
