/*
 * Stores message records keyed by content url in the shared database from DatabaseHelper, one
 * table per type. The table name starts as message, and switchTable replaces it with a
 * type-suffixed name, opens the database and creates the table, so later inserts, updates and
 * reads go to that table. Writes return 0 while the database is closed, and queryAll turns every
 * row into a Message2.
 */
package cn.com.selrilio.busexam.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import cn.com.selrilio.busexam.model.Message2;

/**
 * 消息记录
 */
public class MessageDao {
    private static MessageDao instance = null;
    /**
     * Starts as message, without a suffix, until switchTable changes it; defaultTable stays the
     * fixed prefix.
     */
    private String tableName="message";
    private final String defaultTable = "message";
    private final String contentUrlColumn = "content_url";
    private final String subjectColumn = "subject";
    private final String descriptionColumn ="description";
    private final String createdColumn ="created"; //创建时间
    private final String readedColumn="readed";   //是否已读
  
    public MessageDao() {
    }

    public static synchronized MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }

        return instance;
    }

    
    /**
     * Returns the new row id, 0 when the database is closed, or -1 from insert when the content
     * url already exists, since it is the primary key.
     */
    public long insert(Message2 item) {
        long ret = 0;
        if (DatabaseHelper.database != null) {
            ContentValues cv = new ContentValues();
            cv.put(this.contentUrlColumn, item.contentUrl);
            cv.put(this.subjectColumn, item.subject);
            cv.put(this.descriptionColumn, item.description);
            cv.put(this.createdColumn, item.created);
            cv.put(this.readedColumn, item.readed);
            ret = DatabaseHelper.database.insert(this.tableName, null, cv);
        }

        return ret;
    }
    public void switchTable(Context context, int type){
        // Type 3 gives message3, so each type gets its own table.
        this.tableName=this.defaultTable+type;
        DatabaseHelper.open(context);
        this.createTable();
    }
    
    public long update(Message2 item) {
        long ret = 0;
        if (DatabaseHelper.database != null) {
        	ContentValues cv = new ContentValues();
        	cv.put(this.contentUrlColumn, item.contentUrl);
            cv.put(this.subjectColumn, item.subject);
            cv.put(this.descriptionColumn, item.description);
            cv.put(this.createdColumn, item.created);
            cv.put(this.readedColumn, item.readed);
            // Finds the row by content url and rewrites all five columns; returns the count of
            // changed rows, 0 when no row has that url.
            ret = DatabaseHelper.database.update(this.tableName, cv, this.contentUrlColumn+" = ? ", new String[]{String.valueOf(item.contentUrl)});
        }

        return ret;
    }
   
    public void createTable() {
        if (DatabaseHelper.database != null) {
            // readed is stored as an integer defaulting to 0, while created is kept as text.
            String cmd = "create table if not exists " + this.tableName + "( "
                + this.contentUrlColumn + " VARCHAR(500) PRIMARY KEY," + this.subjectColumn + " VARCHAR(100),"
                + this.descriptionColumn + "  VARCHAR(200)," + this.createdColumn + " VARCHAR(50),"+ this.readedColumn + " INTEGER  DEFAULT 0" + " )";
            
            DatabaseHelper.database.execSQL(cmd);
        }
    }
    
    public ArrayList queryAll() {
        ArrayList items = new ArrayList();
        Cursor cursor = null;
		try {
			// A closed database makes this throw inside the try, which is caught so the method
			// returns an empty list.
			cursor =  DatabaseHelper.database.query(this.tableName, null, null, null, null, null, null); 
			if (cursor != null && cursor.moveToFirst()) {
	            do {
	            	Message2 item = new Message2();
	                item.contentUrl = cursor.getString(cursor.getColumnIndex(this.contentUrlColumn));
	                item.subject = cursor.getString(cursor.getColumnIndex(this.subjectColumn));
	                item.description = cursor.getString(cursor.getColumnIndex(this.descriptionColumn));
	                item.created= cursor.getString(cursor.getColumnIndex(this.createdColumn));
	                item.readed = cursor.getInt(cursor.getColumnIndex(this.readedColumn));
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
