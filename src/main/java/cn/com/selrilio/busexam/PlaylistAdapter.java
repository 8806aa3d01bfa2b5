/*
 * Backs the playlist screen with history records and binds each row's title, download state and
 * buttons. Every notifyDataSetChanged call rebuilds the visible subset from the database. Bound
 * row views are kept in the DownloadManager's view list. That list is cleared on each refilter,
 * and a recycled row is taken out of it before rebinding. Clicks play, enqueue or cancel a
 * download, and in edit mode the checkboxes add items to or remove them from the activity's
 * selection.
 */
package cn.com.selrilio.busexam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.selrilio.busexam.dao.HistoryRecordDao;
import cn.com.selrilio.busexam.download.DownloadManager;
import cn.com.selrilio.busexam.download.FileDownloader;
import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PlaylistAdapter extends BaseAdapter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private LayoutInflater inflater;
	/**
	 * Replaced by a fresh query in filterItems, so the constructor's list only lasts until the
	 * first refresh.
	 */
	private List allItems;
	/**
	 * Null until the first notifyDataSetChanged, and getCount reports 0 until then.
	 */
	private List visibleItems;
	final PlayListActivity activity;
	FileDownloader downloadHelper;

	public PlaylistAdapter(PlayListActivity activity, Context context,
			List items) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.allItems = items;
		downloadHelper = new FileDownloader();
	}

	/**
	 * Keeps, in recent mode, records whose deleteStatus lacks bit 2, and otherwise records with
	 * status 1, 2 or 3 whose deleteStatus lacks bit 1. For example, deleteStatus 1 hides a record
	 * from the second list but not from the recent one.
	 */
	private void filterItems() {

		if (visibleItems == null) {
			visibleItems = new ArrayList(8);
		} else {
			visibleItems.clear();
		}
		// filter
		allItems = HistoryRecordDao.getInstance().queryAll();
		if (activity.showRecent) {
			for (Iterator iterator = allItems.iterator(); iterator.hasNext();) {
				HistoryItem item = (HistoryItem) iterator.next();
				if ((item.deleteStatus & 2) == 0) {
					visibleItems.add(item);
				}
			}
		} else {
			for (Iterator iterator = allItems.iterator(); iterator.hasNext();) {
				HistoryItem item = (HistoryItem) iterator.next();
				if (("3".equals(item.status) || "1".equals(item.status) || "2"
						.equals(item.status))
						&& (item.deleteStatus & 1) == 0) {
					visibleItems.add(item);
				}
			}
		}
		// Every row will be rebound, so the old views are dropped from the download view list.
		DownloadManager.getInstance().getItemViews().clear();
	}

	public int getCount() {
		return visibleItems == null ? 0 : visibleItems.size();
	}

	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view is removed from the download view list here and added back at the end, so it
	 * is not listed twice.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = inflater.inflate(R.layout.item_playlist, null);
		} else {
			v = convertView;
			DownloadManager.getInstance().getItemViews().remove(v);
		}

		HistoryItem onePlayItem = (HistoryItem) visibleItems.get(position);
		// The row and each control carry the bound record as their tag, which the click and check
		// listeners read back.
		v.setTag(onePlayItem);

		LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.playlist_linearlayout);
		ll.setTag(onePlayItem);
		ll.setOnClickListener(this);

		TextView tv = (TextView) v.findViewById(R.id.playlist_item_title);
		tv.setText(onePlayItem.subject);

		ImageButton downloadButton = (ImageButton) v
				.findViewById(R.id.playlist_download);
		downloadButton.setOnClickListener(this);
		downloadButton.setTag(onePlayItem);
		// Both buttons start hidden, and the status branches below reveal at most one of them.
		downloadButton.setVisibility(View.INVISIBLE);

		ImageButton cancelButton = (ImageButton) v
				.findViewById(R.id.playlist_download_cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setTag(onePlayItem);
		cancelButton.setVisibility(View.INVISIBLE);

		ImageButton playButton = (ImageButton) v
				.findViewById(R.id.playlist_item_icon);
		playButton.setOnClickListener(this);
		playButton.setTag(onePlayItem);

		ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.playlist_item_progressbar);

		CheckBox checkbox = (CheckBox) v.findViewById(R.id.playlist_checkout);
		// The listener is detached before setChecked, so restoring a recycled row does not change
		// the activity's selection.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(activity.items.contains(onePlayItem));
		if (activity.editMode) {
			// 删除
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setOnCheckedChangeListener(this);
			checkbox.setTag(onePlayItem);
		} else {
			// 普通播放
			checkbox.setVisibility(View.GONE);
			checkbox.setOnCheckedChangeListener(null);
			// A null tag makes onCheckedChanged ignore the box outside edit mode.
			checkbox.setTag(null);
		}

		// Status 0 shows the description and a download button, 1 the bar and a waiting label, 2
		// the percentage and a cancel button, and 3 only the downloaded label.
		if ("0".equals(onePlayItem.status)) {
			progressBar.setVisibility(View.GONE);

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle);
			tv.setText(onePlayItem.description);

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle2);
			tv.setText("");
			tv.setVisibility(View.GONE);

			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		} else if ("1".equals(onePlayItem.status)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(onePlayItem.downloadSize);

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle);
			tv.setText("等待下载");

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle2);
			tv.setVisibility(View.INVISIBLE);

			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		} else if ("2".equals(onePlayItem.status)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(onePlayItem.downloadSize);

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle);
			tv.setText("下载到：");

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle2);
			// downloadSize feeds both the bar and this text, so a value of 42 shows as 42%.
			tv.setText(onePlayItem.downloadSize + "%");
			tv.setVisibility(View.VISIBLE);

			downloadButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else if ("3".equals(onePlayItem.status)) {
			progressBar.setVisibility(View.GONE);

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle);
			tv.setText("已下载");

			tv = (TextView) v.findViewById(R.id.playlist_item_subTitle2);
			tv.setText("");
			tv.setVisibility(View.GONE);

			downloadButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}
		DownloadManager.getInstance().getItemViews().add(v);
		return v;
	}

	public void notifyDataSetChanged() {
		filterItems();
		super.notifyDataSetChanged();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HistoryItem item = (HistoryItem) buttonView.getTag();
		if (item != null) {
			if (isChecked) {
				activity.items.add(item);
			} else {
				activity.items.remove(item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		HistoryItem tag = (HistoryItem) v.getTag();
		if (v.getId() == R.id.playlist_item_icon
				|| v.getId() == R.id.playlist_linearlayout) {
			activity.playItem(tag);
		} else if (v.getId() == R.id.playlist_download) {
			DownloadManager.getInstance().enqueue(tag);
		} else if (v.getId() == R.id.playlist_download_cancel) {
			// Cancelling puts the record back to status 1, which the list shows as waiting, and
			// saves it before stopping the current download.
			tag.status = "1";
			PlayItemStore.getInstance().update(tag);
			DownloadManager.getInstance().stopCurrent();
			v.setVisibility(View.INVISIBLE);
		}
	}
}
