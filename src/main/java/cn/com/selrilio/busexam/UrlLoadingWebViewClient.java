/*
 * Keeps http and https links in the WebView and sends any other URL to the handler as command
 * message 11.
 */
package cn.com.selrilio.busexam;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlLoadingWebViewClient extends WebViewClient {
	final WebviewActivity activity;

	UrlLoadingWebViewClient(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);

		} else {

			int i = url.lastIndexOf('/');
			String command = url.substring(i + 1);
			activity.handler.obtainMessage(11, command).sendToTarget();
		}
		return true;
	}

}
