/*
 * Runs the play list's edit mode. Creating the mode adds a single "删除" action. Tapping it marks
 * each item in the activity's selection as deleted for the tab shown and saves it through
 * PlayItemStore. Ending the mode clears the selection and edit flags and redraws the list.
 */
package cn.com.selrilio.busexam;

import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Edit mode of the play list: "删除" hides the checked items from the tab shown.
 */
class ActionModeCallback implements ActionMode.Callback {
	final PlayListActivity activity;

	ActionModeCallback(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu.add("删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False reports that the menu was left unchanged.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if ("删除".equals(item.getTitle())) {
			for (Object one : activity.items) {
				HistoryItem historyItem = (HistoryItem) one;
				// Sets bit 2 on the recent tab and bit 1 otherwise, keeping the other tab's bit;
				// e.g. status 1 deleted on the recent tab becomes 3.
				historyItem.deleteStatus |= activity.showRecent ? 2 : 1;
				PlayItemStore.getInstance().save(historyItem);
			}
			// finish() leads to onDestroyActionMode, which empties the selection and refreshes the
			// adapter.
			mode.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.items.clear();
		activity.actionMode = null;
		activity.editMode = false;
		activity.myAdapter.notifyDataSetChanged();
	}
}
