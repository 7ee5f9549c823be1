/*
 * Holds one instance, set by LanucherInitialize, which ignores its activity argument; until that
 * call getInstance returns null. payTrack logs every purchase and forwards it to the analytics
 * reporter only when RangersAppLogStatus is on.
 */
package com.dalvarex.gp.utils;

import android.app.Activity;

import com.bytedance.applog.GameReportHelper;

/**
 * Description : 监听桌面管理类，上报充值
 */
public class LanucherMonitor {
    private static LanucherMonitor instance;

    public static void LanucherInitialize(Activity activity) {
        instance = new LanucherMonitor();
    }

    public static LanucherMonitor getInstance() {
        return instance;
    }

    /**
     * Reports a purchase to the analytics when it was started (RangersAppLogStatus).
     */
    public void payTrack(Activity activity, String userId, String amount, String channel) {
        LogUtil.k("payTrack userId=" + userId + " amount=" + amount + " channel=" + channel);
        if (UgameUtil.getInstance().RangersAppLogStatus) {
            // amount is parsed as a float and rounded, so "6.5" gives 7; an amount that is not a
            // number throws.
            GameReportHelper.onEventPurchase("gift", "Game currency", userId, 1, channel, "¥", true, Math.round(Float.parseFloat(amount)));
        }
    }
}
