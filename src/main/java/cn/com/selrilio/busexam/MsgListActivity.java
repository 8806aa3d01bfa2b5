/*
 * Message list screen for the logged-in user. It first shows messages stored in MessageDao's
 * per-user table, sorted through its own compare method, and then requests "n/list" from the
 * server. Each successful reply reloads the stored messages, inserts any received message the list
 * does not already contain, re-sorts and refreshes the adapter. Tapping a message with a content
 * url opens it in a web view and saves it as read, and onResume redraws the list so that change is
 * visible on return.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.com.selrilio.busexam.dao.MessageDao;
import cn.com.selrilio.busexam.data.MessageList;
import cn.com.selrilio.busexam.data.UserSession;
import cn.com.selrilio.busexam.model.Message2;

import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends BaseActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, Comparator{
    /**
     * Raw list of Message2 loaded from MessageDao and shared with the adapter.
     */
    ArrayList messages;

    private PullToRefreshListView refreshList;
    private ListView listView;
    private MessageAdapter messageAdapter;

    /**
     * start is sent as a string; as a GET request the whole object is URL-encoded into the data
     * query parameter.
     */
    void loadMessages(int userId, String token, int start){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("token", token);
            jsonObject.put("start", String.valueOf(start));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(Request.Method.GET, "n/list", jsonObject);
    }

    /**
     * Any null message or created value compares as equal and keeps its relative position.
     * Otherwise the arguments are swapped, reversing created's natural order: if lhs is older, the
     * result is positive and lhs sorts after rhs.
     */
    public int compareByTime(Message2 lhs, Message2 rhs){
        if(lhs == null || lhs.created == null || rhs == null || rhs.created == null){
            return 0;
        }

        return rhs.created.compareTo(lhs.created);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msglist);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_msglist);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.exam_action_bar_background);
        NinePatch ninePatch = new NinePatch(src, src.getNinePatchChunk(), null);
        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), ninePatch);
        getSupportActionBar().setBackgroundDrawable(drawable);

        this.refreshList = (PullToRefreshListView) findViewById(R.id.msglist_listview);
        refreshList.setOnRefreshListener(new MessageRefreshListener(this));
        listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(this);

        // Must run before queryAll so the DAO reads this user's table.
        MessageDao.getInstance().switchTable(this, UserSession.getInstance().userId);
        messages = MessageDao.getInstance().queryAll();
        Collections.sort(messages, this);
        messageAdapter = new MessageAdapter(this, this, messages);
        listView.setAdapter(messageAdapter);

        // The first fetch starts at 0 and shows the base progress dialog.
        loadMessages(UserSession.getInstance().userId, UserSession.getInstance().token, 0);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onResponse(String method, JSONObject jsonObject){
        // The spinner is stopped on every reply, successful or not.
        if(refreshList != null){
            refreshList.onRefreshComplete();
        }
        if(MessageList.getInstance().parse(jsonObject)){

            // Reloaded from the database so read flags saved in onItemClick are included in the
            // merge.
            messages = MessageDao.getInstance().queryAll();
            ArrayList<Message2> newMessages = MessageList.getInstance().messages;
            for(Message2 msg : newMessages){
                // contains relies on Message2.equals, so a message already present is neither
                // inserted nor added again.
                if(!messages.contains(msg)){
                    MessageDao.getInstance().insert(msg);
                    messages.add(msg);
                }
            }

            Collections.sort(messages, this);
            messageAdapter.setItems(messages);
        }else{
            // Code 10003 gets the "no new messages" toast; any other failed parse gets the plain
            // "no messages" one.
            if(MessageList.getInstance().code == 10003){
            	Toast.makeText(this, "暂时没有新消息哦", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this, "暂时没有消息哦", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onError(String method, VolleyError error) {
        // Stops the spinner before delegating to the base error toast.
        if(refreshList != null){
            refreshList.onRefreshComplete();
        }
        super.onError(method, error);
    }

    @Override
    protected void onResume() {
        // Redraws rows on return from the web view so a message just marked read shows its new
        // state.
        if(messageAdapter != null){
            messageAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override//倒序排序
    public int compare(Object lhs, Object rhs) {
        return compareByTime((Message2)lhs, (Message2)rhs);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
        // Only the "消息列表" title closes the screen here; every other item goes to the default
        // handling.
        if(item.getTitle().equals("消息列表")){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Message2 message = (Message2)view.getTag();
        // Only messages with a content url open; the read flag is set and saved after the web view
        // is launched.
        if(message != null && message.contentUrl != null){
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", message.subject);
            intent.putExtra("url", message.contentUrl);
            this.startActivity(intent);

            message.readed = 1;
            MessageDao.getInstance().update(message);
        }
    }
}
