/*
 * Builds and shows a modal ProgressDialog that cannot be dismissed by back press or outside touch.
 */
package com.example.baoguangtiyu.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * @description: 弹出框View
 */
public class MaskUtil {

    /**
     * 显示ProgressDialog
     * @param content 显示的文本
     * @param context
     * @return 显示的ProgressDialog，由调用方根据情况关闭
     */
    public static ProgressDialog showProgressDialog(final String content, Activity context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(content);
        if (!dialog.isShowing())
            dialog.show();
        // The caller must dismiss this dialog; nothing else closes it.
        return dialog;
    }

}
