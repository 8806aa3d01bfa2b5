/*
 * Tests the play history screen. Entries are seeded straight into PlayItemStore, and the list
 * opened from the home menu shows them in two action-bar tabs, the second holding finished
 * downloads. Rows start downloads, whose status is read back through DownloadTest.status, and
 * tapping a row replays it. An edit action mode deletes checked rows. Rows exist only after the
 * ListView lays them out, so row() idles the main looper until the wanted title appears, and
 * find() reaches action-mode buttons by their text.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import java.util.ArrayList;

import org.junit.Test;

public class PlayListTest extends AppTest {
    static PlayListActivity openList(Activity main) {
        menu(main, "播放列表");
        return (PlayListActivity) next(main);
    }

    static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.playlist_listview);
    }

    /** The row showing this title, once the list has laid it out. */
    static View row(Activity list, String title) {
        ListView view = listView(list);
        // Up to 50 rounds of 20 ms looper time, one second in all; children are added only during
        // layout, so each round idles first, and null means the title never appeared.
        for (int frame = 0; frame < 50; frame++) {
            PlayerTest.idleFor(20);
            for (int i = 0; i < view.getChildCount(); i++) {
                // Each row's tag holds its HistoryItem, so matching on subject does not depend on
                // row order.
                if (title.equals(((HistoryItem) view.getChildAt(i).getTag()).subject)) {
                    return view.getChildAt(i);
                }
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A video played before (recorded by the app's play call), not downloaded. */
    static String played(String name) {
        // The subject is the bare name and the description is "课程 " plus the name, which the tests
        // read back as the row's sub title.
        PlayItemStore.getInstance().add(HistoryItem.create(server.baseUrl() + "video/" + name, name, "课程 " + name));
        return name;
    }

    static void selectTab(PlayListActivity list, int index) {
        list.getSupportActionBar().selectTab(list.getSupportActionBar().getTabAt(index));
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void upArrowClosesTheList() throws Exception {
        PlayListActivity list = openList(register(newEmail(), "secret"));
        assertEquals("播放记录", list.getSupportActionBar().getTitle());
        ArrayList<View> found = new ArrayList<>();
        // The up button is found by its content description; clicking each clickable match must
        // finish the activity.
        list.getWindow().getDecorView().findViewsWithText(found, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isClickable()) {
                view.performClick();
            }
        }
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowDownloadShowsProgressThenDoneInBothTabs() throws Exception {
        Activity main = register(newEmail(), "secret");
        played("p.mp4");
        PlayListActivity list = openList(main);
        View row = row(list, "p.mp4");
        assertEquals("课程 p.mp4", text(row, R.id.playlist_item_subTitle));
        assertTrue(shown(row, R.id.playlist_download) && !shown(row, R.id.playlist_download_cancel));
        selectTab(list, 1);
        // The second tab is empty before any download has finished.
        assertEquals(0, listView(list).getAdapter().getCount());
        selectTab(list, 0);

        row = row(list, "p.mp4");
        row.findViewById(R.id.playlist_download).performClick();
        // The tap stores the record with status "1" at once, before the background download runs.
        assertEquals("1", DownloadTest.status("p.mp4"));
        View loading = row;
        // While running, the second sub title ends in a percentage, the first shows the target
        // label, and the cancel button is visible.
        waitFor(() -> text(loading, R.id.playlist_item_subTitle2).endsWith("%"));
        assertEquals("下载到：", text(row, R.id.playlist_item_subTitle));
        assertTrue(shown(row, R.id.playlist_download_cancel));
        waitFor(() -> "已下载".equals(text(loading, R.id.playlist_item_subTitle)));
        selectTab(list, 1);
        // Once finished, the row reads as downloaded and the item also appears in the second tab.
        assertEquals("已下载", text(row(list, "p.mp4"), R.id.playlist_item_subTitle));
    }

    @Test
    public void tappingARowReplaysItInLandscape() throws Exception {
        Activity main = register(newEmail(), "secret");
        played("r.mp4");
        PlayListActivity list = openList(main);
        row(list, "r.mp4").findViewById(R.id.playlist_linearlayout).performClick();
        Activity play = next(list);
        assertEquals(PlayActivity.class, play.getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(server.baseUrl() + "video/r.mp4", play.getIntent().getStringExtra("playUrl"));
        assertEquals("课程 r.mp4", play.getIntent().getStringExtra("playDescription"));
        // Replaying stamps a play time on the item.
        assertNotNull(((HistoryItem) listView(list).getAdapter().getItem(0)).playTime);
    }

    @Test
    public void cancelPutsTheItemBackToWaitingAndOpeningTheListRestartsIt() throws Exception {
        Activity main = register(newEmail(), "secret");
        played("c.mp4");
        PlayListActivity list = openList(main);
        View row = row(list, "c.mp4");
        row.findViewById(R.id.playlist_download).performClick();
        waitFor(() -> shown(row, R.id.playlist_download_cancel));
        row.findViewById(R.id.playlist_download_cancel).performClick();
        // Cancel returns the record to "1" instead of removing it; opening the list again restarts
        // the queue, and the download then finishes.
        assertEquals("1", DownloadTest.status("c.mp4"));

        openList(main);
        waitFor(() -> "3".equals(DownloadTest.status("c.mp4")));
    }

    @Test
    public void editDeletesCheckedRowsFromTheShownTabOnly() throws Exception {
        Activity main = register(newEmail(), "secret");
        played("e.mp4");
        played("f.mp4");
        PlayListActivity list = openList(main);
        row(list, "e.mp4").findViewById(R.id.playlist_download).performClick();
        waitFor(() -> "3".equals(DownloadTest.status("e.mp4")));

        menu(list, "编辑");
        assertTrue(list.editMode);
        // With nothing checked, delete removes no rows.
        find(list.getWindow().getDecorView(), "删除").performClick(); // nothing checked
        assertEquals(2, listView(list).getAdapter().getCount());

        menu(list, "编辑");
        assertTrue(shown(row(list, "e.mp4"), R.id.playlist_checkout));
        View checked = row(list, "e.mp4");
        checked.findViewById(R.id.playlist_checkout).performClick();
        BaseAdapter adapter = (BaseAdapter) listView(list).getAdapter();
        // list.items holds the checked items, so e is the adapter position of e.mp4, found by
        // identity.
        int e = adapter.getItem(0) == list.items.get(0) ? 0 : 1;
        // Rebinding the checked row's view for the other item must not move the check: one item
        // stays checked, and a fresh view for e shows its box ticked.
        adapter.getView(1 - e, checked, listView(list)); // the checked row recycled for the other item
        assertEquals(1, list.items.size());
        assertTrue(((CheckBox) adapter.getView(e, null, listView(list)).findViewById(R.id.playlist_checkout)).isChecked());
        find(list.getWindow().getDecorView(), "删除").performClick();
        // Deleting ends edit mode and clears the action mode; only e leaves this tab, f shows no
        // checkbox, and the downloaded tab still lists e.
        assertTrue(!list.editMode && list.actionMode == null);
        assertEquals(1, listView(list).getAdapter().getCount());
        assertTrue(!shown(row(list, "f.mp4"), R.id.playlist_checkout));
        selectTab(list, 1);
        assertNotNull(row(list, "e.mp4"));
    }
}
