/*
 * Pull-to-refresh on the home grid reloads the ads through MainActivity.loadAds.
 */
package cn.com.selrilio.busexam;

import com.stay.pull.lib.PullToRefreshBase;

class GridRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final MainActivity activity;

	GridRefreshListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadAds();
	}
}
