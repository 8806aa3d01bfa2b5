package cn.com.selrilio.busexam;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

/**
 * Hands the openid of a finished QQ sign-in to LoginActivity.
 */
class QqLoginListener implements IUiListener {
	final LoginActivity activity;

	QqLoginListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		String openId = ((JSONObject) response).optString("openid", null);
		if (openId != null) {
			activity.qqLogin(openId);
		}
	}

	@Override
	public void onCancel() {
	}
}
