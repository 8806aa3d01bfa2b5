/*
 * Singleton holding the notices of the latest list answer. parse stores the code and empties
 * messages first, so a refusal such as 10003 leaves an empty list. Only code 10001 fills the list
 * from the data array and returns true.
 */
package cn.com.selrilio.busexam.data;

import cn.com.selrilio.busexam.model.Message2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notices of the last n/list answer; code 10003 means nothing new.
 */
public class MessageList {
    private static MessageList instance = null;
    public int code;
    public ArrayList<Message2> messages = new ArrayList<Message2>();

    public static synchronized MessageList getInstance() {
        if (instance == null) {
            instance = new MessageList();
        }
        return instance;
    }

    public boolean parse(JSONObject json) {
        code = json.optInt("code");
        // Reset before the code check, so no stale notices remain after a failed answer.
        messages = new ArrayList<Message2>();
        if (code != 10001) {
            return false;
        }
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject one = array.optJSONObject(i);
            // readed is not taken from the answer, so each parsed notice starts at 0 and
            // MessageAdapter shows it as unread.
            Message2 msg = new Message2();
            msg.contentUrl = one.optString("content_url");
            msg.subject = one.optString("subject");
            msg.description = one.optString("description");
            msg.created = one.optString("created");
            messages.add(msg);
        }
        return true;
    }
}
