/*
 * Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry serves:
 * a busy indicator that shows and hides itself and draws three dots while shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius * 0.8f, paint);
        }
    }
}
