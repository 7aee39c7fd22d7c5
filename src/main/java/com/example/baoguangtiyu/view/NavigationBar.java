/*
 * Builds a title bar in code rather than from XML: a back text button pinned to the left edge at
 * full height and a title centred in the bar. Screens set the title, show or hide the back button
 * and attach its click handler through the three public methods.
 */
package com.example.baoguangtiyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左边返回按钮，中间标题
 */
public class NavigationBar extends RelativeLayout {

    public interface MyOnClickListener {
        void onClick(View view);
    }

    private TextView leftBtn;
    private TextView titleTv;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp turned into pixels, so the tap area around the back text has the same physical
        // size at every screen density.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        leftBtn = new TextView(context);
        leftBtn.setText("返回");
        leftBtn.setTextColor(Color.parseColor("#333333"));
        // Text sizes are in sp (15 here, 17 for the title), so they follow the user's font scale.
        leftBtn.setTextSize(15);
        leftBtn.setGravity(Gravity.CENTER_VERTICAL);
        leftBtn.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftBtn, leftParams);

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTextSize(17);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleTv, titleParams);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Takes a View visibility constant: GONE or INVISIBLE hides the back button, VISIBLE shows it.
     */
    public void showLeftbtn(int visibility) {
        leftBtn.setVisibility(visibility);
    }

    public void setLeftOnClickListener(final MyOnClickListener listener) {
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so a non-null one must be passed.
                listener.onClick(v);
            }
        });
    }
}
