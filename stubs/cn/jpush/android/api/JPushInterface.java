/*
 * Stand-in for the JPush push SDK (a push service that can't be had here): it only logs.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
        Log.d("JPushInterface", "debug " + debug);
    }

    public static void init(Context context) {
        Log.d("JPushInterface", "init " + context.getPackageName());
    }
}
