package cn.com.selrilio.busexam;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request to the app's server; url is relative to Constants.serverUrl().
 */
class JsonRequest extends JsonObjectRequest {
    JsonRequest(BaseActivity activity, int method, String url, JSONObject jsonObject,
                ResponseListener listener, ErrorListener errorListener) {
        super(method, Constants.serverUrl() + url, jsonObject, listener, errorListener);
    }
}
