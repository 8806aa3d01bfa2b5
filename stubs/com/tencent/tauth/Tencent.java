/*
 * Stand-in for the QQ sign-in SDK (a sign-in service that can't be had here). login completes
 * with {"openid": ...} taken from the system property "busexam.qq.openid", and is cancelled
 * when that property is unset.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String openId = System.getProperty("busexam.qq.openid");
        if (openId == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("openid", openId));
        } catch (JSONException e) {
            listener.onCancel();
        }
    }
}
