/*
 * Drives the sign-up, sign-in, QQ sign-in and logout screens against AppTest's server. The tests
 * check the saved userInfo preferences, the users the server stores and the screens each step
 * opens. Each test gets a cleared session and a unique email. Answers are awaited with waitFor
 * because Volley replies arrive on the main looper.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selrilio.busexam.data.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Sign-up ends on the home screen, with the password stored by the server and the login flag
     * and email saved locally.
     */
    @Test
    public void registerStoresUserAndOpensHome() throws Exception {
        String email = newEmail();
        Activity main = register(email, "secret");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("secret", server.user(email).password);
        assertTrue(main.getSharedPreferences("userInfo", 0).getBoolean("user_is_login", false));
        assertEquals(email, main.getSharedPreferences("userInfo", 0).getString("email", ""));
    }

    /**
     * The email is registered first so the second sign-up is refused as taken; the agreement link
     * and back-to-login button are checked after.
     */
    @Test
    public void registerRefusalsAndLinks() throws Exception {
        String email = newEmail();
        register(email, "secret");
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.regist);
        Activity regist = next(login);
        assertEquals("注册新用户", ((TextView) regist.findViewById(R.id.regTxtTitle)).getText().toString());
        type(regist, R.id.reg_email, email);
        type(regist, R.id.reg_password, "other");
        ShadowToast.reset();
        click(regist, R.id.reg_sub); // agreement box unticked: nothing is sent
        // Sleeps and drains the looper so a late toast would have shown up by now; none may.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // With the box ticked the form is sent, and the taken email draws the server's refusal
        // toast.
        regist.findViewById(R.id.reg_checkbox).performClick();
        click(regist, R.id.reg_sub);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());

        // The agreement link opens WebviewActivity on page 4 titled "用户协议".
        click(regist, R.id.reg_services_protocal);
        Intent page = shadowOf(regist).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("wap_service/page/4"));
        click(regist, R.id.reg_Login);
        assertEquals(LoginActivity.class, next(regist).getClass());
    }

    /**
     * A wrong password toasts a failure and the right one opens home. After that, the saved state
     * alone keeps MainActivity open, and LoginActivity is prefilled with the email but never the
     * password.
     */
    @Test
    public void loginSavesStateAndNextStartGoesStraightIn() throws Exception {
        String email = newEmail();
        register(email, "secret");
        // Clearing the preferences and session makes MainActivity send the user to LoginActivity.
        getApplicationPrefs().edit().clear().commit();
        UserSession.getInstance().clear();
        ShadowToast.reset();

        Activity login = next(start(MainActivity.class, null));
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "wrong");
        click(login, R.id.loginBtn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录失败，请重试！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "secret");
        click(login, R.id.loginBtn);
        assertEquals(MainActivity.class, nextWhenStarted(login).getClass());

        UserSession.getInstance().clear();
        Activity again = start(MainActivity.class, null);
        // Not finishing shows MainActivity took the saved login flag, even with an empty session.
        assertFalse(again.isFinishing());
        Activity prefilled = start(LoginActivity.class, null);
        assertEquals(email, ((EditText) prefilled.findViewById(R.id.login_email)).getText().toString());
        assertEquals("", ((EditText) prefilled.findViewById(R.id.login_password)).getText().toString());
        // The password is never written to the preferences.
        assertFalse(getApplicationPrefs().contains("password"));
    }

    /**
     * The openid comes in through the busexam.qq.openid property and is unique per run via
     * nanoTime; AppTest clears the property before each test.
     */
    @Test
    public void qqLoginOfUnknownOpenIdRegistersThenLogsStraightIn() throws Exception {
        String openId = "qq" + System.nanoTime();
        System.setProperty("busexam.qq.openid", openId);
        Activity login = next(start(MainActivity.class, null));
        click(login, R.id.login_qq);
        Activity regist = nextWhenStarted(login);
        // An openid the server doesn't know leads to RegistActivity titled "请补充信息", not the plain
        // sign-up title.
        assertEquals("请补充信息", ((TextView) regist.findViewById(R.id.regTxtTitle)).getText().toString());
        String email = newEmail();
        type(regist, R.id.reg_email, email);
        type(regist, R.id.reg_password, "secret");
        regist.findViewById(R.id.reg_checkbox).performClick();
        click(regist, R.id.reg_sub);
        assertEquals(MainActivity.class, nextWhenStarted(regist).getClass());
        // The server links the new account to that openid.
        assertEquals(openId, server.user(email).openId);

        // The same openid now signs in straight to the home screen.
        Activity again = start(LoginActivity.class, null);
        click(again, R.id.login_qq);
        assertEquals(MainActivity.class, nextWhenStarted(again).getClass());
    }

    /**
     * The about page opens with its exit button shown. Exiting finishes both screens, clears the
     * saved flag and the server's token, and opens LoginActivity.
     */
    @Test
    public void aboutPageExitLogsOut() throws Exception {
        String email = newEmail();
        Activity main = register(email, "secret");
        menu(main, "关于我们");
        Activity about = next(main);
        assertEquals("关于我们", ((WebviewActivity) about).getSupportActionBar().getTitle());
        View exit = about.findViewById(R.id.webview_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertEquals(LoginActivity.class, nextWhenStarted(about).getClass());
        assertTrue(main.isFinishing() && about.isFinishing());
        assertFalse(main.getSharedPreferences("userInfo", 0).getBoolean("user_is_login", true));
        assertNull(server.user(email).token);
    }

    @Test
    public void refusalIsNotALogin() throws Exception {
        UserSession session = UserSession.getInstance();
        assertFalse(session.parse(new JSONObject("{\"code\":10004,\"message\":\"邮箱或密码错误\"}")));
        assertEquals(10004, session.code);
        assertEquals("邮箱或密码错误", session.getMessage());
        // The token stays null because the session was cleared in set-up and parse returns before
        // filling it.
        assertNull(session.token);
    }

    /**
     * Uses the application's preferences, so state can be cleared without a screen.
     */
    private static android.content.SharedPreferences getApplicationPrefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
    }
}
