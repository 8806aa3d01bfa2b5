/*
 * Applies download events to the stored status of the manager's current item and to its list row,
 * found by matching the url of the HistoryItem in msg.obj against the tags of manager.itemViews.
 * DownloadManager.enqueue sends WAIT; DownloadTask sends START, PROGRESS with a percent in arg1,
 * and after a delay FINISHED or MISC. FINISHED advances the queue through manager.startNext, while
 * MISC releases the item through stopCurrent.
 */
package cn.com.selrilio.busexam.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.selrilio.busexam.R;
import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

@SuppressLint("HandlerLeak")
public class DownloadHandler extends Handler{
	/**
	 * Message.what codes; WAIT is public while the rest are package-private and sent from this
	 * package.
	 */
	public static final int DOWNLOAD_WAIT = 0; // 加入下载队列;
	static final int DOWNLOAD_START = 1;
	static final int DOWNLOAD_PROGRESS = 2;
	static final int DOWNLOAD_FINISHED = 3;
	static final int DOWNLOAD_MISC = 4;
	/**
	 * Shared with the manager that created this handler; current and itemViews are read from it on
	 * every message.
	 */
	final DownloadManager manager;
	
	public DownloadHandler(DownloadManager downloadManager) {
		this.manager = downloadManager;
	}
	
	@Override
	public void dispatchMessage(final Message msg) {
		// Every message, WAIT included, is dropped while no item is current, for example once
		// stopCurrent has run.
		if(manager.current == null)
			return;
		
		HistoryItem itemInfo;
		final String url;
		int progress;

		// 状态值: "1" 待下载, "2" 下载中, "3" 已下载;
		switch(msg.what) {
			case DOWNLOAD_START: // 下载开始;
				// Status is written to the current item, while the row is looked up by the url of
				// msg.obj.
				manager.current.status = "2";
				PlayItemStore.getInstance().save(manager.current);
				if(manager.itemViews != null) {
					itemInfo = (HistoryItem) msg.obj;
					url = itemInfo.url;
					// DownloadTask sends START with arg1 of 0, so the bar and label start at 0%.
					progress = msg.arg1;
					View view = null;
					for(Object one : manager.itemViews) {
						// Each view in itemViews must carry a HistoryItem tag with a url; the
						// first url match wins.
						HistoryItem item = (HistoryItem) ((View) one).getTag();
						if(item.url.equals(url)) {
							view = (View) one;
							break;
						}
					}
					// With no matching row, for example an item not on screen, only the saved
					// status changes.
					if(view != null) {
						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playlist_item_progressbar);
						progressBar.setProgress(progress);
						progressBar.setVisibility(View.VISIBLE);
						TextView textView = (TextView) view.findViewById(R.id.playlist_item_subTitle);
						textView.setText("\u4e0b\u8f7d\u5230\uff1a");
						TextView textView1 =(TextView) view.findViewById(R.id.playlist_item_subTitle2);
						textView1.setVisibility(View.VISIBLE);
						textView1.setText(progress+"%");
						ImageButton imgbut = (ImageButton) view.findViewById(R.id.playlist_download);
						ImageButton imgcancel = (ImageButton) view.findViewById(R.id.playlist_download_cancel);
						imgbut.setVisibility(View.INVISIBLE);
						imgcancel.setVisibility(View.VISIBLE);
					}
				}
				break;
			case DOWNLOAD_PROGRESS: // 下载进度;
				// arg1 is a percent from reportProgress, or 100 when the task finishes.
				progress = msg.arg1;
				itemInfo = (HistoryItem) msg.obj;
				// downloadSize receives the percent, so 40 means 40% rather than 40 bytes.
				manager.current.downloadSize = progress;
				manager.current.status = "2";
				PlayItemStore.getInstance().save(manager.current);
				View view = null;
				if(manager.itemViews != null) {
					for(Object one : manager.itemViews) {
						HistoryItem oneInfo = (HistoryItem) ((View) one).getTag();
						if(oneInfo.url.equals(itemInfo.url)) {
							view = (View) one;
							break;
						}
					}
					if(view != null) {
						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playlist_item_progressbar);
						progressBar.setProgress(progress);
						progressBar.setVisibility(View.VISIBLE);
						TextView textView = (TextView) view.findViewById(R.id.playlist_item_subTitle);
						textView.setText("\u4e0b\u8f7d\u5230\uff1a");
						TextView textView1 =(TextView) view.findViewById(R.id.playlist_item_subTitle2);
						textView1.setVisibility(View.VISIBLE);
						textView1.setText(progress+"%");
						ImageButton imgbut = (ImageButton) view.findViewById(R.id.playlist_download);
						ImageButton imgcancel = (ImageButton) view.findViewById(R.id.playlist_download_cancel);
						imgbut.setVisibility(View.INVISIBLE);
						imgcancel.setVisibility(View.VISIBLE);
					}
				}
				break;
			case DOWNLOAD_FINISHED: // 下载完成;
				itemInfo = (HistoryItem) msg.obj;
				manager.current.status = "3";
				PlayItemStore.getInstance().save(manager.current);
				if(manager.itemViews != null) {
					url = itemInfo.url;
					view = null;
					for(Object one : manager.itemViews) {
						HistoryItem item = (HistoryItem) ((View) one).getTag();
						if(item.url.equals(url)) {
							view = (View) one;
							break;
						}
					}
					if(view != null) {
						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playlist_item_progressbar);
						// A finished row hides the progress bar, the percent label and both
						// buttons.
						progressBar.setVisibility(View.GONE);
						TextView textView = (TextView) view.findViewById(R.id.playlist_item_subTitle);
						textView.setText("\u5df2\u4e0b\u8f7d");
						TextView textView1 =(TextView) view.findViewById(R.id.playlist_item_subTitle2);
						textView1.setText("");
						textView1.setVisibility(View.INVISIBLE);
						ImageButton imgbut = (ImageButton) view.findViewById(R.id.playlist_download);
						ImageButton imgcancel = (ImageButton) view.findViewById(R.id.playlist_download_cancel);
						imgbut.setVisibility(View.INVISIBLE);
						imgcancel.setVisibility(View.INVISIBLE);
					}
				}
				// Runs after the save, since startNext first calls stopCurrent, which clears
				// current and removes it from the queue before the next item starts.
				manager.startNext();
				break;
			case DOWNLOAD_WAIT: // 加入等待队列;
				// WAIT saves nothing, because enqueue has already stored the item with status 1
				// before sending this.
				itemInfo = (HistoryItem) msg.obj;
				url = itemInfo.url;
				view = null;
				if(manager.itemViews != null) {
					for(Object one : manager.itemViews) {
						HistoryItem item = (HistoryItem) ((View) one).getTag();
						if(item.url.equals(url)) {
							view = (View) one;
							break;
						}
					}
					if(view != null) {
						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playlist_item_progressbar);
						progressBar.setVisibility(View.GONE);
						TextView textView = (TextView) view.findViewById(R.id.playlist_item_subTitle);
						textView.setText("\u7b49\u5f85\u4e0b\u8f7d");
						TextView textView1 =(TextView) view.findViewById(R.id.playlist_item_subTitle2);
						textView1.setVisibility(View.INVISIBLE);
						ImageButton imgbut = (ImageButton) view.findViewById(R.id.playlist_download);
						ImageButton imgcancel = (ImageButton) view.findViewById(R.id.playlist_download_cancel);
						imgbut.setVisibility(View.VISIBLE);
						imgcancel.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case DOWNLOAD_MISC: // 改变下载状态;
				// Sent when the finished file could not be renamed. The item goes back to waiting
				// and is released, so the next enqueue starts a download; none starts from here.
				manager.current.status = "1";
				PlayItemStore.getInstance().save(manager.current);
				manager.stopCurrent();
				break;
		}
	}

}
