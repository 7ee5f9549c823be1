/*
 * Adds a hidden ball image to the activity's content at the left edge, centred vertically, and
 * registers itself on the service so that the service's show and hide calls reach it. The ball
 * stays gone until setVisible(true).
 */
package com.dalvarex.gp.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.MResource;

/**
 * Description : 把悬浮球放在游戏Activity的窗口里，由服务显示或隐藏
 */
public class FloatViewController {
    private final ImageView ball;

    public FloatViewController(Activity activity, FloatViewService service) {
        ball = new ImageView(activity);
        ball.setImageResource(MResource.getIdByName(activity, "drawable", "ugame_float"));
        ball.setVisibility(View.GONE);
        activity.addContentView(ball, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        // This replaces any controller registered before, so the service only ever drives the
        // latest activity's ball.
        service.floatView = this;
    }

    public void setVisible(boolean visible) {
        ball.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
