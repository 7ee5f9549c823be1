/*
 * A bound service whose binder returns the service itself, so a bound caller can reach showFloat
 * and hideFloat. Those calls forward to whichever FloatViewController last registered itself in
 * floatView. They do nothing while no controller has registered.
 */
package com.dalvarex.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalvarex.gp.floatview.FloatViewController;
import com.dalvarex.gp.listener.OnFloatLintener;

/**
 * Description : 悬浮球服务，悬浮球由 FloatViewController 放在游戏的窗口里
 */
public class FloatViewService extends Service {
    private final FloatViewServiceBinder binder = new FloatViewServiceBinder();
    /**
     * Set by the FloatViewController constructor and null until one is built.
     */
    public FloatViewController floatView;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showFloat() {
        if (floatView != null) {
            floatView.setVisible(true);
        }
    }

    public void hideFloat() {
        if (floatView != null) {
            floatView.setVisible(false);
        }
    }

    public class FloatViewServiceBinder extends Binder implements OnFloatLintener {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
