/*
 * Stand-in for the Alipay SDK's payment call (a billing service that can't be had here). It
 * answers unpaid; only a test's own call to answerPaid(true) makes it answer paid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private static boolean paid = false;

    public AliPay(Activity activity, Handler handler) {
    }

    public static void answerPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String payInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "}";
        }
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
