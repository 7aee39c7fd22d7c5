/*
 * Draws an ECG-style background of pale red vertical and horizontal lines every 20 pixels, from 0
 * up to the view's width and height inclusive.
 */
package com.example.baoguangtiyu.ecg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电图背景网格
 */
public class CardiographView extends View {

    private Paint paint = new Paint();
    /**
     * In raw pixels, not dp, so the cells look smaller on denser screens.
     */
    private int gridSpace = 20;

    public CardiographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#F5C6C6"));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: a 100-pixel-wide view gets lines at x = 0, 20, 40, 60, 80 and 100.
        for (int x = 0; x <= width; x += gridSpace) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (int y = 0; y <= height; y += gridSpace) {
            canvas.drawLine(0, y, width, y, paint);
        }
    }
}
