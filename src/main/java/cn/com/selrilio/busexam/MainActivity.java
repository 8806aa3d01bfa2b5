/*
 * Home screen, shown only when the stored login state is true; otherwise it redirects to
 * LoginActivity. It fills a pull-to-refresh grid with items from the "get_ads" GET request and
 * opens each item by its type. Action-bar items are routed by their title text. A download manager
 * for the current user starts in onCreate and stops in onDestroy. Each onStart reports
 * "u/update_exec_time", and only when that reply arrives does onResponse send "u/update_exec_cnt",
 * so the two calls always go in that order.
 */
package cn.com.selrilio.busexam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.AdList;
import cn.com.selrilio.busexam.data.UserSession;
import cn.com.selrilio.busexam.download.DownloadManager;
import cn.com.selrilio.busexam.model.MessageItem;
import cn.com.selrilio.busexam.data.PlayItemStore;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.imitation.Zxing.CaptureActivity;
import com.stay.pull.lib.PullToRefreshGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	PullToRefreshGridView refreshGrid;
	GridView gridView;
	AdAdapter adapter;
    RequestQueue requestQueue;


    /**
     * The item's description field selects the screen: "video" opens the player with readed as the
     * play url and contentUrl as its description, "txt-img" and "url" open a web view on readed,
     * and any other value does nothing.
     */
    private void openItem(MessageItem item){
        if("video".equals(item.description)){
            Intent intent = new Intent(this, PlayActivity.class);
            intent.putExtra("playUrl", item.readed);
            intent.putExtra("playTitle", item.subject);
            intent.putExtra("playDescription", item.contentUrl);
            // Landscape playback with the download button hidden, unlike BaseActivity.startPlay.
            intent.putExtra("playOrientation", "lan");
            intent.putExtra("playHideDownLoadBtn", true);
            startActivity(intent);
        }else if("txt-img".equals(item.description) || "url".equals(item.description)){
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", item.subject);
            intent.putExtra("url", item.readed);
            startActivity(intent);
        }
    }

    /**
     * Sent as GET, so these fields travel URL-encoded in the data query parameter, with a progress
     * dialog shown.
     */
    final void loadAds(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", UserSession.getInstance().email);
            jsonObject.put("user_token", UserSession.getInstance().token);
            jsonObject.put("user_id", UserSession.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Request.Method.GET, "get_ads", jsonObject);
    }
    
    /**
     * Sent without a progress dialog because it runs every time the screen starts; its reply
     * triggers updateExecCount.
     */
    private void updateExecTime(){
	    JSONObject jsonObject = new JSONObject();
	    try {
	        jsonObject.put("user_token", UserSession.getInstance().token);
            jsonObject.put("user_id", UserSession.getInstance().userId);
            jsonObject.put("email", UserSession.getInstance().email);
            jsonObject.put("nickname", UserSession.getInstance().nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("u/update_exec_time", jsonObject, false);
    }
    
    private void updateExecCount(){
	    JSONObject jsonObject = new JSONObject();
	    try {
	        jsonObject.put("user_token", UserSession.getInstance().token);
            jsonObject.put("user_id", UserSession.getInstance().userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("u/update_exec_cnt", jsonObject, false);
    }

    @Override
    public void onError(String method, VolleyError error) {
        super.onError(method, error);
        // Stops the pull-to-refresh spinner after the base toast so a failed load does not leave
        // it spinning.
        this.refreshGrid.onRefreshComplete();
    }

    @Override
    public void onResponse(String method, JSONObject jsonObject) {
        if(method.equals("get_ads")){
            // The grid is updated and the spinner stopped only when the reply parses successfully.
            if(AdList.getInstance().parse(jsonObject)){
                adapter.setItems(AdList.getInstance().ads);
                refreshGrid.onRefreshComplete();
            }
        }else if(method.equals("u/logout")){
        	if(UserSession.getInstance().parseLogout(jsonObject)){
                this.finish();
        	}else{
        		// The toast appends the session's message text to the fixed prefix.
        		Toast.makeText(this, "退出异常," + UserSession.getInstance().getMessage(), Toast.LENGTH_LONG).show();
        	}
        }else if(method.equals("u/update_exec_time")){
        	// This chaining is what keeps the count report behind the time report.
        	updateExecCount();
        }else if(method.equals("u/update_exec_cnt")){
        }
    }

    @Override
    public void onBackPressed(){
    	// Back sends the user to the launcher instead of finishing, so this activity stays alive
    	// and downloads keep running.
    	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isLoggedIn()){
            // Stored data is reloaded only when the in-memory session lacks an email or token, for
            // example after the process was restarted.
            if(UserSession.getInstance().email == null || UserSession.getInstance().token == null){
                loadLoginInfo();
                // loadLoginInfo turns missing entries into "" and 0, so once preferences exist
                // this check normally passes; userId 0 is accepted because only values below 0
                // fail.
                if(UserSession.getInstance().email == null || UserSession.getInstance().token == null
                        || UserSession.getInstance().userId < 0 || UserSession.getInstance().nickname == null){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }

            setContentView(R.layout.activity_main);
            getSupportActionBar().setHomeButtonEnabled(true);
            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.exam_action_bar_background);
            // The chunk read from the decoded .9 resource keeps the stretchable regions when used
            // as the action bar background.
            NinePatch ninePatch = new NinePatch(src, src.getNinePatchChunk(), null);
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(), ninePatch);
            getSupportActionBar().setBackgroundDrawable(drawable);
            refreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid1);
            gridView = refreshGrid.getRefreshableView();
            refreshGrid.setOnRefreshListener(new GridRefreshListener(this));
            gridView.setOnItemClickListener(this);
            // Starts with no items; the grid is filled when the get_ads reply parses.
            adapter = new AdAdapter(this, this, null);
            gridView.setAdapter(adapter);
            requestQueue = ExamApplication.getInstance().getRequestQueue();
            loadAds();
            
            // Downloads are scoped to the logged-in user id; onDestroy stops them.
            DownloadManager.getInstance().start(this, UserSession.getInstance().userId); 
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isLight = actionBarTheme == R.style.Theme_Sherlock_Light;
        // Items are matched later by title text, so these strings must stay identical to those in
        // onOptionsItemSelected.
        menu.add("视频搜索").setIcon(R.drawable.index_actionbar_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("播放列表").setIcon(R.drawable.index_actionbar_playlist).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("消息").setIcon(R.drawable.index_actionbar_message).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("关于我们").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handled titles end with return true; the titles in the else branch start their screen
        // and then defer to super.
        if (item.getTitle().equals("消息")) {
            Intent intent = new Intent(this, MsgListActivity.class);
            startActivity(intent);
        } else if (item.getTitle().equals("退出")) {
        	UserSession.getInstance().clear();
        	Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            if("视频搜索".equals(item.getTitle())){
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
            } else if("播放列表".equals(item.getTitle())){
                Intent intent = new Intent(this, PlayListActivity.class);
                startActivity(intent);
            } else if("关于我们".equals(item.getTitle())){
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", "http://appadmin.example/wap_service/page/1");
                // Asks the web view to show its exit button, which only this page requests.
                intent.putExtra("isShowExitBtn", true);
                startActivity(intent);
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
    	// Releases the play-item store and stops downloads together, because this screen is where
    	// downloads are started.
    	PlayItemStore.getInstance().close();
        DownloadManager.getInstance().stop();
        super.onDestroy();
    }

	@Override
	protected void onStart() {
		// Runs on every start, including returns from other screens, so exec time is reported each
		// time the home screen becomes visible.
		updateExecTime();
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on the row view's tag holding a MessageItem; position and id are not used.
		MessageItem item = (MessageItem)view.getTag();
        openItem(item);
	}
	
	/**
	 * Compared against Theme_Sherlock_Light when the menu is built.
	 */
	public static int actionBarTheme = R.style.Theme_Sherlock;
}
