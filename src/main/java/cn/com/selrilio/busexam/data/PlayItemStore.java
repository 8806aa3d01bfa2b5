/*
 * Singleton front for the play and download records. load points HistoryRecordDao at the given
 * user's table, and save updates a record or inserts it when no row was updated. close shuts the
 * shared database handle.
 */
package cn.com.selrilio.busexam.data;

import android.content.Context;

import cn.com.selrilio.busexam.dao.DatabaseHelper;
import cn.com.selrilio.busexam.dao.HistoryRecordDao;

import java.util.List;

/**
 * The user's play and download records, kept by HistoryRecordDao.
 */
public class PlayItemStore {
    private static PlayItemStore instance = null;

    public static synchronized PlayItemStore getInstance() {
        if (instance == null) {
            instance = new PlayItemStore();
        }
        return instance;
    }

    public boolean load(Context context, int userId) {
        HistoryRecordDao.getInstance().switchTable(context, userId);
        // Success is judged by whether the shared database handle is set after switching.
        return DatabaseHelper.database != null;
    }

    /**
     * The download queue: items waiting or loading.
     */
    public List getItems() {
        return HistoryRecordDao.getInstance().queryByStatus("1", "2");
    }

    public void save(HistoryItem item) {
        // A count of 0 means no row matched, so the item is inserted; e.g. a first save inserts
        // and later saves update.
        if (update(item) == 0) {
            HistoryRecordDao.getInstance().insert(item);
        }
    }

    public long update(HistoryItem item) {
        return HistoryRecordDao.getInstance().update(item);
    }

    /**
     * Records the item as played now.
     */
    public void add(HistoryItem item) {
        item.playTime = String.valueOf(System.currentTimeMillis());
        // Clears bit 2 so a replayed item shows on the recent tab again, keeping bit 1 as it was.
        item.deleteStatus &= ~2;
        save(item);
    }

    public void close() {
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
            // With the handle nulled, a later load reports false unless the database is opened
            // again.
            DatabaseHelper.database = null;
        }
    }
}
