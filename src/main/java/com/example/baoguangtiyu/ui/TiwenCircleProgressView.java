/*
 * Draws a circular progress ring in the style of an Android custom view: a full circle track, an
 * arc swept clockwise from twelve o'clock, a filled dot at the arc's end, and centered gray text.
 * Callers set the scale with setMax, then push a value and label through setProgressAndText, which
 * stores both and schedules a redraw. Each onDraw builds one Paint and reconfigures it between
 * shapes, so the order of the setter calls before each draw decides how that shape looks.
 */
package com.example.baoguangtiyu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.baoguangtiyu.R;

public class TiwenCircleProgressView extends View {

    int progress = 0;//初始进度
    private String text = "0%";
    private int max = 100;//最大值
    private Context mContext;

    public TiwenCircleProgressView(Context context) {

        super(context);
        mContext = context;
    }

    public TiwenCircleProgressView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
    }

    public TiwenCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        float width = this.getMeasuredWidth();

        int stroke = 30;//线宽

        // The stroke is centered on the path, so a stroke-width margin on each side keeps the ring
        // inside the view: for width 300, radius is (300 - 60) / 2 = 120 and center is 150, the
        // view's middle.
        float radius = (width - stroke * 2) / 2;
        float center = radius + stroke;

        //最外层的圆形
        paint.setStrokeWidth(stroke);
        paint.setColor(mContext.getResources().getColor(R.color.green1));
        //圆心的x,y坐标，半径，画笔，没有渐变
        canvas.drawCircle(center, center, radius, paint);

        //进度弧
        paint.setStrokeWidth(stroke);
        // These bounds run from stroke to stroke plus the diameter, which matches the circle
        // above: 30 to 270 for width 300.
        RectF rect = new RectF(30, 30, 2 * radius + 30, 2 * radius + 30);//Rect类规定了一个矩形
        paint.setColor(mContext.getResources().getColor(R.color.green2));

        //弧的裁剪  前面是一个范围，开始的角度
        canvas.drawArc(rect, -90, 360 * progress / max, false, paint);   //不显示中心

        //移动的点
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.FILL);//绘制实心圆
        paint.setColor(mContext.getResources().getColor(R.color.green1));
        RectF rectPot = new RectF(radius + 15, 15, radius + 45, 45);
        paint.setStrokeWidth(120);   //点大小
        paint.setColor(mContext.getResources().getColor(R.color.green2));
        // The angle is measured clockwise from the top, so x uses sine and y subtracts cosine: at
        // 90 degrees with radius 120 and center 150 the dot lands at (270, 150). The dot's radius
        // equals the stroke, and FILL style ignores the stroke width set above.
        canvas.drawCircle((float) (center + radius * Math.sin(Math.PI * (360 * progress / max) / 180)), (float) (center - radius * Math.cos(Math.PI * (360 * progress / max) / 180)), stroke, paint);  //绘制进度点

        //文字的画笔设置
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(14);//text size
        paint.setStrokeWidth(1);

        //中心文字大小位置
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        //这个就是xy坐标，看来xy坐标不是按照正中心。。。而是从左小角开始的
        canvas.drawText(text, width / 2 - textBounds.width() / 2, width / 2 + textBounds.height() / 2, paint);
    }

    //最大值
    public void setMax(int max) {
        this.max = max;
    }

    //相当于更新进度值，
    public void setProgressAndText(int progress, String text) {
        this.progress = progress;
        this.text = text;
        // 更新
        postInvalidate();
    }
}
