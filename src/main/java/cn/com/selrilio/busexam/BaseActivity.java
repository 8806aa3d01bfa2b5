/*
 * Base screen shared by the app's activities, covering network calls, login storage and
 * bookkeeping. Each instance is added to a static list in onCreate and removed in onDestroy, which
 * lets finishAll close every open screen. The request overloads default to POST and to showing a
 * progress dialog, and send through the application's single Volley queue. Replies arrive through
 * onResponse or onError keyed by the relative url that was passed in, so subclasses override those
 * two and branch on it. Login data lives in the private "userInfo" preferences, read and written
 * by the save/load helpers.
 */
package cn.com.selrilio.busexam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.UserSession;
import cn.com.selrilio.busexam.util.UrlEncoder;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends SherlockActivity {
    /**
     * Static and shared by every subclass; it holds strong references to live activities until
     * their onDestroy removes them.
     */
    private static List activities = new ArrayList();
    /**
     * Overwritten on every request that shows progress, so only the most recent dialog is
     * referenced here.
     */
    ProgressDialog progressDialog;
    protected String progressTitle = "";
    protected String progressMessage = "努力加载中...";

    @SuppressWarnings("rawtypes")
    private void disableMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Class clz = ViewConfiguration.class;
            // The private static flag behind hasPermanentMenuKey; forcing it to false makes
            // devices with a hardware menu key still show the action bar overflow menu.
            Field sHasPermanentMenuKeyField = clz.getDeclaredField("sHasPermanentMenuKey");
            if (sHasPermanentMenuKeyField != null)
            {
                sHasPermanentMenuKeyField.setAccessible(true);
                sHasPermanentMenuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Reflection failure is only logged; the activity carries on with the platform's
            // default menu behaviour.
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    public void finishAll(){
        // finish() only schedules destruction, so entries are removed later in onDestroy and the
        // indexes do not shift during this loop.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = (Activity) activities.get(i);
            if(activity != null){
                activity.finish();
            }
        }
    }

    /**
     * Default failure handler; subclasses that override it call super to keep this toast.
     */
    public void onError(String method, VolleyError error) {
        Toast.makeText(this, "网络链接错误，请稍后重试!", Toast.LENGTH_LONG).show();
    }

    /**
     * Deliberately empty; subclasses compare method against the relative url they requested.
     */
    public void onResponse(String method, JSONObject response) {

    }

    public void request(int method, String url, JSONObject jsonObject){
        request(method, url, jsonObject, true);
    }

    public void request(int method, String url, JSONObject jsonObject, boolean isProgress){
        RequestQueue requestQueue = ExamApplication.getInstance().getRequestQueue();
        if(isProgress){
            // The dialog is shown before the request is queued.
            progressDialog = ProgressDialog.show(this, progressTitle, progressMessage);
        }
        String tmpUrl = url;
        // For GET the JSON goes in the query instead: "get_ads" with {"a":1} becomes
        // "get_ads?data=" plus the URL-encoded JSON text.
        if(method == Request.Method.GET){//如果使用get请求
            tmpUrl = url + "?" + "data=" + UrlEncoder.encode(jsonObject.toString());
        }
        // The listeners get the plain url rather than tmpUrl, so onResponse and onError see e.g.
        // "get_ads" without the query part.
        JsonRequest request =
                new JsonRequest(this, method, tmpUrl, jsonObject, new ResponseListener(this, url), new ErrorListener(this, url));
        requestQueue.add(request);
    }

    public void request(String url, JSONObject jsonObject){
        request(Request.Method.POST, url, jsonObject);
    }

    public void request(String url, JSONObject jsonObject, boolean isProgress){
        request(Request.Method.POST, url, jsonObject, isProgress);
    }

    protected void saveLoginState(boolean isLogin){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("user_is_login", isLogin);
        // commit() writes synchronously, so isLoggedIn sees the new value right away.
        editor.commit();
    }

    protected boolean isLoggedIn(){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        if(sharedPreferences != null){
            // A missing key counts as logged out.
            return sharedPreferences.getBoolean("user_is_login", false);
        }
        return false;
    }

    protected void saveLoginInfo(String password){
        // Nothing is stored unless the session code is exactly 10001.
        if(UserSession.getInstance().code == 10001){
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //用putString的方法保存数据
            editor.putInt("user_id", UserSession.getInstance().userId);
            editor.putString("nickname", UserSession.getInstance().nickname);
            editor.putString("email", UserSession.getInstance().email);
            // The password argument is not written, and any previously stored password entry is
            // deleted.
            editor.remove("password");
            editor.putString("token", UserSession.getInstance().token);
            editor.putBoolean("user_is_login", true);
            editor.commit();
        }
    }

    protected String loadLoginInfo(){
        // Missing keys come back as "" or 0, not null, so after this the session's email, nickname
        // and token are non-null; the return value is "" when no password entry exists.
        String savedPassword = null;
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        if(sharedPreferences != null){
            //取出保存的数据
            UserSession.getInstance().email = sharedPreferences.getString("email", "");
            savedPassword = sharedPreferences.getString("password", "");
            UserSession.getInstance().userId = sharedPreferences.getInt("user_id", 0);
            UserSession.getInstance().nickname = sharedPreferences.getString("nickname", "");
            UserSession.getInstance().token = sharedPreferences.getString("token", "");
        }
        return savedPassword;
    }

    protected void startPlay(String serverUrl, String title, String path, String orientation){
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("playUrl", serverUrl);
        intent.putExtra("playTitle", title);
        // The path argument travels under the "playDescription" key.
        intent.putExtra("playDescription", path);
        intent.putExtra("playOrientation", orientation);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableMenuKey();
        activities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so finishAll never reaches an activity that is already being torn
        // down.
        activities.remove(this);
        super.onDestroy();
    }
}
