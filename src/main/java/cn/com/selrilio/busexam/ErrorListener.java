/*
 * Volley error callback: closes the activity's progress dialog if it shows, then hands the error
 * to onError with the method name given at construction, so one activity can tell its requests
 * apart.
 */
package cn.com.selrilio.busexam;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {
    final BaseActivity activity;
    private final String method;

    ErrorListener(BaseActivity activity, String method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.onError(method, error);
    }
}
