/*
 * Volley success callback: closes the activity's progress dialog if it shows, then hands the
 * answer to onResponse with the method name given at construction, so one activity can tell its
 * requests apart.
 */
package cn.com.selrilio.busexam;

import com.android.volley.Response;

import org.json.JSONObject;

class ResponseListener implements Response.Listener<JSONObject> {
    final BaseActivity activity;
    private final String method;

    ResponseListener(BaseActivity activity, String method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.onResponse(method, response);
    }
}
