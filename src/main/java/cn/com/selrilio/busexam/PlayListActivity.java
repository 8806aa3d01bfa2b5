/*
 * A list screen with two action-bar tabs. Each tab flips showRecent and refreshes a
 * PlaylistAdapter built with this activity and PlayItemStore's items. An "编辑" menu item starts an
 * ActionMode through setEditMode, which also refreshes the adapter. Creating the screen asks
 * DownloadManager to start its next entry.
 */
package cn.com.selrilio.busexam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.selrilio.busexam.download.DownloadManager;
import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ActionBar.TabListener {

	private ListView myListView;

	PlaylistAdapter myAdapter;

	ArrayList items = new ArrayList();

	boolean showRecent = true;

	ActionMode actionMode;

	boolean editMode = false;

	/**
	 * For false, actionMode must already hold a mode started by an earlier true call. Both paths
	 * end by refreshing the adapter so rows redraw for the new mode.
	 */
	final void setEditMode(boolean edit) {
		if (edit) {
			actionMode = startActionMode(new ActionModeCallback(this));
		} else {
			actionMode.finish();
			actionMode = null;
		}
		editMode = edit;

		myAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_playlist);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);

		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.exam_action_bar_background);
		NinePatch patch = new NinePatch(bit, bit.getNinePatchChunk(), null);
		NinePatchDrawable npDrawable = new NinePatchDrawable(getResources(),
				patch);
		getSupportActionBar().setBackgroundDrawable(npDrawable);

		myListView = (ListView) findViewById(R.id.playlist_listview);
		// The adapter must exist before the tabs are added, because adding the first tab selects
		// it and onTabSelected refreshes myAdapter.
		myAdapter = new PlaylistAdapter(this, this,
				PlayItemStore.getInstance().getItems());
		myListView.setAdapter(myAdapter);

		myListView.setOnItemClickListener(this);

		ActionBar.Tab playRecordTab = getSupportActionBar().newTab();
		playRecordTab.setText("最近看过");
		playRecordTab.setTabListener(this);
		getSupportActionBar().addTab(playRecordTab);

		ActionBar.Tab downloadedTab = getSupportActionBar().newTab();
		downloadedTab.setText("已下载");
		downloadedTab.setTabListener(this);
		getSupportActionBar().addTab(downloadedTab);

		// Runs on every creation of this screen, not only on first launch.
		DownloadManager.getInstance().startNext();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Records the item in the store before playback, then passes "lan", which PlayActivity turns
	 * into landscape.
	 */
	void playItem(HistoryItem item) {
		PlayItemStore.getInstance().add(item);
		startPlay(item.url, item.subject, item.description, "lan");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("", "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("播放记录")) {
			finish();
		} else {
			// The edit item enters edit mode and still falls through to the base class, whose
			// result is returned; only "播放记录" is consumed with true.
			if ("编辑".equals(item.getTitle())) {
				setEditMode(true);
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tabs are matched by their text, so these strings must equal those set in onCreate; a tab
		// with other text leaves showRecent unchanged.
		if ("最近看过".equals(tab.getText())) {
			showRecent = true;
		} else if ("已下载".equals(tab.getText())) {
			showRecent = false;
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
