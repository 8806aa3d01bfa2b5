/*
 * Forwards WebView load progress, 0 to 100, to the activity's handler as message 10 with the value
 * in arg1.
 */
package cn.com.selrilio.busexam;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
	final WebviewActivity activity;

	ProgressWebChromeClient(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		activity.handler.obtainMessage(10, newProgress, 0).sendToTarget();
	}

}
