// Stand-in for the analytics SDK (served by no registry here): it logs what it is given under the tag AppLog.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppLog {
    public static void init(Context context, InitConfig config) {
        Log.i("AppLog", "init " + config.given);
    }

    public static void setHeaderInfo(Map<String, Object> headerInfo) {
        Log.i("AppLog", "setHeaderInfo " + headerInfo);
    }

    public static void onResume(Context context) {
        Log.i("AppLog", "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i("AppLog", "onPause " + context);
    }
}
