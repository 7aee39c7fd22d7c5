package com.example.baoguangtiyu.base;

import android.app.Activity;

/**
 * Common parent of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * 当前的Activity，用作文件和对话框的Context
     */
    public Activity getCurruentActivity() {
        return this;
    }
}
