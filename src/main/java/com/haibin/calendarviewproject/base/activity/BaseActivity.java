package com.haibin.calendarviewproject.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the calendar screens: sets the layout, then builds the views, then loads the data.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();
}
