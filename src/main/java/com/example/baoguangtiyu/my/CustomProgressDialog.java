/*
 * Shows a centered progress dialog through one static instance, so at most one is tracked at a
 * time, and hides it again through the static dimiss method. show reuses the cached dialog while
 * its base context is the caller's context, and otherwise builds a new one with the
 * Custom_Progress theme. The layout, message, cancel behavior, cancel listener and dim level are
 * then reapplied on every call, even when the instance is reused.
 */
package com.example.baoguangtiyu.my;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.baoguangtiyu.R;

public class CustomProgressDialog extends Dialog {
    /**
     * Shared by every caller in the process; show replaces it and dimiss acts on whatever it
     * holds.
     */
    private static CustomProgressDialog dialog;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The cast expects the dialog's context to be a ContextWrapper. When a different context
        // is passed in, the cached instance is replaced rather than shown on another screen.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new CustomProgressDialog(context,
                    R.style.Custom_Progress);
        }
        dialog.setTitle("");
        dialog.setContentView(R.layout.layout_progress_dialog);
        // A null or empty message hides the text view rather than leaving a blank line in the
        // dialog.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.tv_message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.tv_message);
            txt.setText(message);
        }
        // 按返回键是否取消
        dialog.setCancelable(cancelable);
        // 监听返回键处理
        dialog.setOnCancelListener(cancelListener);
        // 设置居中
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置背景层透明度
        lp.dimAmount = 0.1f;
        // The attributes are written back so that the gravity and dim changes take effect on the
        // window.
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭
     */
    public static void dimiss() {
        // Does nothing when no dialog has been created yet or when it is already hidden.
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }
}
