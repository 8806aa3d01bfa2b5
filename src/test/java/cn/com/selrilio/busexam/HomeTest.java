/*
 * Tests the home screen: the pull-to-refresh grid of ads loaded from the stub server, what tapping
 * each kind of ad opens, the per-user run count the server keeps, and where the options menu items
 * lead. Each test registers a fresh user so the main activity comes up logged in. It then reads
 * rows through the grid and cell helpers rather than through laid-out children.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.selrilio.busexam.model.MessageItem;

import com.imitation.Zxing.CaptureActivity;
import com.stay.pull.lib.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
    static GridView grid(Activity main) {
        // The pull-to-refresh wrapper holds the real GridView; adapter calls and item clicks go to
        // this inner view.
        return ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid1)).getRefreshableView();
    }

    static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a new row bound to that position, even when
        // the grid has not laid it out.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void adsFillTheGridAndPullReloads() throws Exception {
        final Activity main = register(newEmail(), "secret");
        final GridView grid = grid(main);
        // The grid fills asynchronously from the stub server's three ads, so the count is polled.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("科目一 交通法规精讲", ((TextView) cell(grid, 0).findViewById(R.id.ad_title)).getText().toString());
        assertEquals("考场指南", ((TextView) cell(grid, 2).findViewById(R.id.ad_title)).getText().toString());

        pullDown(main.findViewById(R.id.pull_refresh_grid1));
        // A pull must enter the refreshing state at once and leave it when the reload ends.
        assertTrue(refreshing(main, R.id.pull_refresh_grid1));
        waitFor(() -> !refreshing(main, R.id.pull_refresh_grid1));

        // With the server stopped, the reload fails, the refresh still ends and the network error
        // toast is shown.
        server.stop();
        server = null;
        pullDown(main.findViewById(R.id.pull_refresh_grid1));
        assertTrue(refreshing(main, R.id.pull_refresh_grid1));
        waitFor(() -> !refreshing(main, R.id.pull_refresh_grid1));
        assertEquals("网络链接错误，请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAdsByKind() throws Exception {
        Activity main = register(newEmail(), "secret");
        GridView grid = grid(main);
        waitFor(() -> grid.getAdapter().getCount() == 3);

        // The first ad is a video: it opens the player in landscape with its URL, title and
        // description, and that player offers no download item.
        grid.performItemClick(cell(grid, 0), 0, 0);
        Activity play = next(main);
        assertEquals(PlayActivity.class, play.getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(server.baseUrl() + "video/lesson1.mp4", play.getIntent().getStringExtra("playUrl"));
        assertEquals("科目一 交通法规精讲", play.getIntent().getStringExtra("playTitle"));
        assertEquals("第一课：道路交通信号", play.getIntent().getStringExtra("playDescription"));
        RoboMenu menu = new RoboMenu(play);
        play.onCreatePanelMenu(0, menu);
        assertNull(menu.findMenuItem("下载"));

        // Cells 1 and 2 are pages: each opens the web screen titled with the item's subject at
        // page number i + 1, so cell 1 opens page/2.
        for (int i = 1; i < 3; i++) {
            grid.performItemClick(cell(grid, i), i, i);
            Activity page = next(main);
            assertEquals(WebviewActivity.class, page.getClass());
            assertEquals(((MessageItem) cell(grid, i).getTag()).subject, page.getIntent().getStringExtra("title"));
            assertEquals(server.baseUrl() + "wap_service/page/" + (i + 1), page.getIntent().getStringExtra("url"));
        }

        MessageItem unknown = new MessageItem();
        unknown.description = "audio";
        View view = cell(grid, 0);
        // The click handler reads the MessageItem from the view's tag; with the unknown
        // description "audio" no activity is started.
        view.setTag(unknown);
        grid.performItemClick(view, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachStartCountsOneRun() throws Exception {
        String email = newEmail();
        register(email, "secret");
        // The server counts one run per start of the main screen: registering gives 1, and a
        // second start raises it to 2.
        waitFor(() -> server.user(email).execCount == 1);
        assertTrue(server.user(email).lastExecTime > 0);
        start(MainActivity.class, null);
        waitFor(() -> server.user(email).execCount == 2);
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        Activity main = register(newEmail(), "secret");
        assertTrue(((MainActivity) main).getSupportActionBar() != null);
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(0, menu);
        assertNotNull(menu.findMenuItem("视频搜索").getIcon());
        assertNotNull(menu.findMenuItem("播放列表").getIcon());
        assertNotNull(menu.findMenuItem("消息").getIcon());

        // Screens and titles are parallel arrays; the menu item at each index must start exactly
        // the class at the same index.
        Class[] screens = {CaptureActivity.class, PlayListActivity.class, MsgListActivity.class, WebviewActivity.class};
        String[] titles = {"视频搜索", "播放列表", "消息", "关于我们"};
        for (int i = 0; i < titles.length; i++) {
            menu(main, titles[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }
}
