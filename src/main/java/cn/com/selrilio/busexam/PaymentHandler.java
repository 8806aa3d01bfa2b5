/*
 * Handles messages posted to the web activity's handler on its thread: code 10 updates page-load
 * progress, 11 runs a URL command, and 1 or 2 parses a payment result and shows a toast.
 */
package cn.com.selrilio.busexam;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.selrilio.busexam.pay.PayResult;

class PaymentHandler extends Handler {
	final WebviewActivity activity;

	PaymentHandler(WebviewActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		PayResult payResult = new PayResult((String) msg.obj);
		switch (msg.what) {
		case 10:
			// WebView progress of 0 to 100 is scaled to 0 to 10000, the action bar's progress
			// range.
			activity.setSupportProgress(msg.arg1 * 100);
			break;
		case 11:
			activity.handleUrlCommand((String) msg.obj);
			break;
		case 1:
		case 2:
			payResult.parse();
			// Any status string containing 9000 counts as success; any other status shows the
			// result's memo instead.
			if (payResult.resultStatus.contains("9000")) {
				activity.onPaySuccess();
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, payResult.memo, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
