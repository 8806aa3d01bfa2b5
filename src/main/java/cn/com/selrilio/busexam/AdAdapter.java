/*
 * Backs the home screen's ad grid. Each position inflates or reuses an item_ad view, shows the
 * MessageItem's subject and tags the view with that item so a click handler can read it back.
 * setItems swaps the list and redraws, and a null list counts as empty.
 */
package cn.com.selrilio.busexam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.selrilio.busexam.model.MessageItem;

import java.util.List;

/**
 * One grid cell per ad, tagged with its MessageItem.
 */
class AdAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;

	AdAdapter(MainActivity activity, Context context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, so only its text and tag are set again.
		View v = convertView == null ? inflater.inflate(R.layout.item_ad, parent, false) : convertView;
		MessageItem item = (MessageItem) items.get(position);
		((TextView) v.findViewById(R.id.ad_title)).setText(item.subject);
		v.setTag(item);
		return v;
	}
}
