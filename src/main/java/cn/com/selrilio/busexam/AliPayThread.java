/*
 * Runs an AliPay payment off the UI thread and posts the result string to the activity's handler
 * as message 1, which PaymentHandler parses.
 */
package cn.com.selrilio.busexam;

import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

class AliPayThread extends Thread {
	final WebviewActivity activity;
	private final String payInfo;

	AliPayThread(WebviewActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	public void run() {
		// 构造AliPay对象
		AliPay aliPay = new AliPay(activity, activity.handler);
		// 调用支付接口
		String result = "";
		try {
			result = aliPay.pay(payInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		activity.handler.sendMessage(msg);
	}
}
