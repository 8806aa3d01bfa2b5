/*
 * Backs the notice list. Each row reuses or inflates item_message, fills subject, creation time
 * and a read label from its Message2, and tags the view with the message. readed 1 means read; any
 * other value, including the default 0, means unread. A null list counts as empty.
 */
package cn.com.selrilio.busexam;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.selrilio.busexam.model.Message2;

import java.util.List;

/**
 * One row per notice, tagged with its Message2; unread ones show in bold with "未读".
 */
class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;

	MessageAdapter(MsgListActivity activity, Context context, List items) {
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
		View v = convertView == null ? inflater.inflate(R.layout.item_message, parent, false) : convertView;
		Message2 msg = (Message2) items.get(position);
		TextView subject = (TextView) v.findViewById(R.id.msg_subject);
		subject.setText(msg.subject);
		// Both cases set the typeface, since a recycled row may still be bold from an unread
		// message.
		subject.setTypeface(null, msg.readed == 1 ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) v.findViewById(R.id.msg_created)).setText(msg.created);
		((TextView) v.findViewById(R.id.msg_state)).setText(msg.readed == 1 ? "已读" : "未读");
		v.setTag(msg);
		return v;
	}
}
