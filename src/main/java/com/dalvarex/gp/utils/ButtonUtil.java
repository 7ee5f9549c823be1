/*
 * One timestamp is shared by all callers, so an accepted tap on any button blocks taps on every
 * button for 500 ms.
 */
package com.dalvarex.gp.utils;

import android.os.SystemClock;

public class ButtonUtil {
    private static long lastClickTime;

    /**
     * true when called again within 500 ms of the last call that passed.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        // Rejected calls leave the timestamp unchanged, so the window always counts from the last
        // accepted call.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
