/*
 * Pull-to-refresh on the notice list reloads notices for the session's current user id and token,
 * with 0 as the third argument.
 */
package cn.com.selrilio.busexam;

import cn.com.selrilio.busexam.data.UserSession;

import com.stay.pull.lib.PullToRefreshBase;

class MessageRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final MsgListActivity activity;

	MessageRefreshListener(MsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadMessages(UserSession.getInstance().userId, UserSession.getInstance().token, 0);
	}
}
