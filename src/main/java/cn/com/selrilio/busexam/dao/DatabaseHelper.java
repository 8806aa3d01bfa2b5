/*
 * Keeps one process-wide SQLite connection: open lazily builds a single helper for the file at
 * schema version 5 and stores its writable database in a public static field that the DAOs read
 * directly. Opening runs the platform's create or upgrade callback, and upgrades add columns
 * through migrate. close releases the connection and clears the field so a later open reopens it.
 */
package cn.com.selrilio.busexam.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Null until open succeeds and again after close, which is why the DAO write methods check it
     * before use.
     */
    public static SQLiteDatabase database = null;
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Each step runs only while its field is null, so repeated calls reuse the first helper and
     * connection; getWritableDatabase runs onCreate or onUpgrade before returning, so migrations
     * finish before the field is set.
     */
    public static void open(Context context){
        if (instance == null) {
            instance = new DatabaseHelper(context, "BabyTing.db", null, 5);
        }

        if (database == null) {
            database = instance.getWritableDatabase();
        }
    }
    public void createTables() {}

    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // The blocks use <= rather than ==, so an older database passes through every later
            // block: from version 3 the last two blocks run, adding timestmp, encr, ageId, bookId
            // and timestamp.
            if (oldVersion <= 1) {
                // Each ALTER has its own try, so a failing one, such as adding a column that
                // already exists, is printed and the rest still run.
                try {
                    db.execSQL("ALTER TABLE StoryCategory ADD hasnew INTEGER DEFAULT 0 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Story ADD isnew INTEGER DEFAULT 0 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    db.execSQL("ALTER TABLE Story ADD age VARCHAR(50)  DEFAULT '' ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion <= 3) {
                try {
                    db.execSQL("ALTER TABLE StoryCategory ADD timestmp LONG DEFAULT 0 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Story ADD encr INTEGER DEFAULT 0 NOT NULL ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 4) {
                try {
                    db.execSQL("ALTER TABLE Story ADD ageId INTEGER DEFAULT -1 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Story ADD bookId INTEGER DEFAULT -1 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Story ADD timestamp INTEGER DEFAULT 0 NOT NULL");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        try {
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion, newVersion);
    }
}
