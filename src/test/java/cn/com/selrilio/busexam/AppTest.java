package cn.com.selrilio.busexam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import appadmin.AppServer;

import cn.com.selrilio.busexam.dao.DatabaseHelper;
import cn.com.selrilio.busexam.data.UserSession;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Shared set-up: the server stand-in on 127.0.0.1, the app's singletons reset between tests,
 * and helpers that drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static AppServer server;
    static int emails = 0;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new AppServer(0, new File("stubs/appadmin"));
        }
        System.setProperty("busexam.server", server.baseUrl());
        System.clearProperty("busexam.qq.openid");
        UserSession.getInstance().clear();
        cn.com.selrilio.busexam.data.PlayItemStore.getInstance().close();
        reset(DatabaseHelper.class, "instance");
        reset(cn.com.selrilio.busexam.download.DownloadManager.class, "instance");
    }

    /** Old singletons are kept: a DatabaseHelper's finalize would close the next test's database. */
    static final List<Object> kept = new ArrayList<>();

    static void reset(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        kept.add(field.get(null));
        field.set(null, null);
    }

    static String newEmail() {
        return "user" + (++emails) + "_" + System.nanoTime() + "@test.example";
    }

    /** Runs the main looper, its clock following, until the condition holds (Volley answers arrive there). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the screen that the activity's last startActivity asked for. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the activity asks for another screen, then starts that screen. */
    static Activity nextWhenStarted(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    static final Map<Activity, Menu> menus = new WeakHashMap<>();

    /** Picks the options menu item with this title, as a tap on it would; the menu is built once a screen. */
    static void menu(Activity activity, String title) {
        Menu menu = menus.get(activity);
        if (menu == null) {
            menu = new RoboMenu(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            menus.put(activity, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** From the launcher (or the given LoginActivity) through LoginActivity and RegistActivity to the home screen. */
    static Activity register(String email, String password) throws Exception {
        return register(next(start(MainActivity.class, null)), email, password);
    }

    static Activity register(Activity login, String email, String password) throws Exception {
        click(login, R.id.regist);
        Activity regist = next(login);
        type(regist, R.id.reg_email, email);
        type(regist, R.id.reg_password, password);
        type(regist, R.id.reg_username, "昵称");
        ((CheckBox) regist.findViewById(R.id.reg_checkbox)).setChecked(true);
        click(regist, R.id.reg_sub);
        return nextWhenStarted(regist);
    }

    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    /** The refresh header (the widget's first child) shows while a refresh runs. */
    static boolean refreshing(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0).getVisibility() == View.VISIBLE;
    }
}
