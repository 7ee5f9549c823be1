/*
 * A spinner view that draws a 90-degree orange arc, inset by the stroke width so it isn't clipped
 * at the edges. Every draw advances the arc 6 degrees and requests another animation frame.
 */
package com.dalvarex.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description : 旋转的进度圈
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(255, 140, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, angle, 90, false, paint);
        // The angle wraps at 360, so 354 + 6 gives 0; at 60 frames a second one full turn takes
        // one second.
        angle = (angle + 6) % 360;
        postInvalidateOnAnimation();
    }
}
