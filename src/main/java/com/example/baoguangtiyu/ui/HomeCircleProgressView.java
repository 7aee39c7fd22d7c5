package com.example.baoguangtiyu.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's ring: the same view as TiwenCircleProgressView under the name its layouts use.
 */
public class HomeCircleProgressView extends TiwenCircleProgressView {

    public HomeCircleProgressView(Context context) {
        super(context);
    }

    public HomeCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
