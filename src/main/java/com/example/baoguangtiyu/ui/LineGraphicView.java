package com.example.baoguangtiyu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Declared as a field type only; draws nothing.
 */
public class LineGraphicView extends View {

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
