/*
 * Tests the notice list. Opening it from the home menu fetches the server's notices, stores them
 * in MessageDao and shows them newest first, each with a read state. Tapping a row opens its page
 * and marks it read in storage, and a pull refetches without adding duplicates. Read marks belong
 * to the user who made them. The text helper renders a row through the adapter, so assertions see
 * the adapter's current data.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selrilio.busexam.dao.MessageDao;
import cn.com.selrilio.busexam.data.UserSession;

import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTest {
    /** From the home menu's "消息" to the list with the server's notices in. */
    static MsgListActivity openList(Activity main) throws Exception {
        menu(main, "消息");
        MsgListActivity list = (MsgListActivity) next(main);
        // The fetch is asynchronous; three rows is what the stub server holds.
        waitFor(() -> list(list).getAdapter().getCount() == 3);
        return list;
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.msglist_listview)).getRefreshableView();
    }

    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listIsStoredAndNewestFirst() throws Exception {
        MsgListActivity activity = openList(register(newEmail(), "secret"));
        ListView list = list(activity);
        assertEquals("新版题库上线", text(list, 0, R.id.msg_subject));
        // Rows are ordered by creation time, newest first, and every row starts unread.
        assertEquals("2014-03-01 09:00:00", text(list, 0, R.id.msg_created));
        assertEquals("模拟考试功能开放", text(list, 1, R.id.msg_subject));
        assertEquals("春节考场安排", text(list, 2, R.id.msg_subject));
        assertEquals("未读", text(list, 0, R.id.msg_state));
        assertEquals(3, MessageDao.getInstance().queryAll().size());
    }

    @Test
    public void openingANoticeMarksItRead() throws Exception {
        MsgListActivity activity = openList(register(newEmail(), "secret"));
        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新版题库上线", page.getStringExtra("title"));
        assertEquals(server.baseUrl() + "wap_service/notice/1", page.getStringExtra("url"));
        // The read mark is written through to storage: a newly started list still shows the first
        // row read, while the others stay unread.
        assertEquals("已读", text(list, 0, R.id.msg_state));
        assertEquals("未读", text(list, 1, R.id.msg_state));
        assertEquals("已读", text(list(start(MsgListActivity.class, null)), 0, R.id.msg_state));
    }

    @Test
    public void pullRefetchesWithoutDuplicatesAndEndsOnError() throws Exception {
        MsgListActivity activity = openList(register(newEmail(), "secret"));
        pullDown(activity.findViewById(R.id.msglist_listview));
        assertTrue(refreshing(activity, R.id.msglist_listview));
        waitFor(() -> !refreshing(activity, R.id.msglist_listview));
        // The pull fetches the same three notices again, yet the adapter and MessageDao both still
        // hold three, so known notices are not stored twice.
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals(3, MessageDao.getInstance().queryAll().size());

        server.stop();
        server = null;
        pullDown(activity.findViewById(R.id.msglist_listview));
        waitFor(() -> !refreshing(activity, R.id.msglist_listview));
        assertEquals("网络链接错误，请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingNewAndRefusalToasts() throws Exception {
        MsgListActivity activity = openList(register(newEmail(), "secret"));
        // Both calls run the fetch with chosen arguments: a valid token with 3 ends in the
        // no-new-messages toast, and an invalid token with 0 ends in the no-messages toast.
        activity.loadMessages(UserSession.getInstance().userId, UserSession.getInstance().token, 3);
        waitFor(() -> "暂时没有新消息哦".equals(ShadowToast.getTextOfLatestToast()));
        activity.loadMessages(UserSession.getInstance().userId, "expired", 0);
        waitFor(() -> "暂时没有消息哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachUserSeesOnlyTheirOwnStoredNotices() throws Exception {
        Activity main = register(newEmail(), "secret");
        MsgListActivity first = openList(main);
        list(first).performItemClick(list(first).getAdapter().getView(0, null, list(first)), 0, 0);
        shadowOf(first).getNextStartedActivity(); // the notice's page
        assertEquals("已读", text(list(first), 0, R.id.msg_state));

        // Leaving through the about page's exit button leads to the register screen, where a
        // second user is created.
        menu(main, "关于我们");
        Activity about = next(main);
        click(about, R.id.webview_exit);
        MsgListActivity second = openList(register(nextWhenStarted(about), newEmail(), "secret"));
        // The first user's read mark does not carry over: all three rows are unread for the second
        // user.
        for (int i = 0; i < 3; i++) {
            assertEquals("未读", text(list(second), i, R.id.msg_state));
        }
    }
}
