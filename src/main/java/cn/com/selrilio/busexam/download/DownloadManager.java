/*
 * Process-wide singleton that runs one DownloadTask at a time over the items PlayItemStore holds
 * for a user. start loads the store and launches the first item; enqueue stores an item as waiting
 * and starts work only when idle; DownloadHandler calls startNext after a finished download and
 * stopCurrent after a failed rename, and DownloadTask calls stopCurrent on failure, each dropping
 * current from the queue so index 0 is next.
 */
package cn.com.selrilio.busexam.download;

import android.content.Context;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	private static DownloadManager instance = null;
	
	private DownloadManager() {
	};
	
    public static DownloadManager getInstance(){
    	if(instance == null)
    		instance = new DownloadManager();
    	
    	return instance;
    }
	
	Context context;
	HistoryItem current; // 当前正在下载的项;
	/**
	 * Row views whose tags are HistoryItems; DownloadHandler scans them to redraw a row.
	 */
	ArrayList itemViews = new ArrayList(16);
	DownloadHandler handler = new DownloadHandler(this);
	private DownloadTask task; // 当前下载任务;
	private List queue; // 下载队列;
	
	public void stop() {
		stopCurrent();
	}
	
	// 开始下载视频;
	public void start(Context context, int userId) {
		this.context = context;
		DownloadTask.prepareDir(userId);
		// The queue is filled only when the store loads for this user; otherwise nothing starts.
		if(PlayItemStore.getInstance().load(context, userId) == true) {
			queue = PlayItemStore.getInstance().getItems();
			if(queue.size() > 0) {
				current = (HistoryItem) queue.get(0);
				task = (DownloadTask) new DownloadTask(handler).execute(current);
			}
		}
	}
	
	// 加入下载队列;
	public void enqueue(HistoryItem item) {
		// 先将状态设置为待下载状态;
		item.status = "1";
		// Clears only the lowest bit of deleteStatus, so 3 becomes 2 and other bits stay.
		item.deleteStatus &= ~1;
		PlayItemStore.getInstance().save(item);
		Toast.makeText(context, "\u5df2\u5c06\u89c6\u9891\u52a0\u5165\u4e0b\u8f7d\u961f\u5217", Toast.LENGTH_LONG).show();
		// 通知界面刷新;
		handler.obtainMessage(DownloadHandler.DOWNLOAD_WAIT, item).sendToTarget();
		if(current == null || task == null)
			startNext();
	}
	
	// 获取item的视图信息;
	public synchronized ArrayList getItemViews() {
		return itemViews;
	}
	
	public void startNext() {
		if(current != null) {
			stopCurrent();
		}
		// An emptied queue is reloaded from the store before the next item is taken.
		if(queue == null || queue.size() == 0) {
			queue = PlayItemStore.getInstance().getItems();
		}
		if(queue.size() > 0) {
			current = (HistoryItem) queue.get(0);
			if(current != null)
				task = (DownloadTask) new DownloadTask(handler).execute(current);
		}
	}

	public void stopCurrent() {
		if(current != null && queue != null) {
			queue.remove(current);
			current = null;
			task.cancelDownload();
			task = null;
		}
	}

}
