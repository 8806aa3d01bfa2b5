/*
 * Keeps the home screen's ads in a process-wide singleton. parse accepts only answers with code
 * 10001: it builds a new list from the data array and returns true. Any other code returns false
 * and leaves the previous ads in place.
 */
package cn.com.selrilio.busexam.data;

import cn.com.selrilio.busexam.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen's ads. MessageItem carries an ad as: subject the title, description the kind
 * ("video", "txt-img", "url"), readed the address, contentUrl the description.
 */
public class AdList {
    private static AdList instance = null;
    public List ads = new ArrayList();

    public static synchronized AdList getInstance() {
        if (instance == null) {
            instance = new AdList();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public boolean parse(JSONObject json) {
        if (json.optInt("code") != 10001) {
            return false;
        }
        JSONArray array = json.optJSONArray("data");
        // A new list replaces the old one rather than clearing it, so anything holding the
        // previous reference keeps its items.
        ads = new ArrayList();
        // A missing data array gives an empty list, and parse still returns true.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject one = array.optJSONObject(i);
            MessageItem item = new MessageItem();
            item.subject = one.optString("title");
            item.description = one.optString("type");
            item.readed = one.optString("url");
            item.contentUrl = one.optString("description");
            ads.add(item);
        }
        return true;
    }
}
