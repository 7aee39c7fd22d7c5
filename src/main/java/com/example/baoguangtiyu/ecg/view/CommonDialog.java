/*
 * A title-less dialog with title, message, confirm and cancel; the setters return the dialog so
 * calls can be chained before show(). Button taps are forwarded to the OnClickBottomListener if
 * one is set, and the dialog never dismisses itself on a tap, so the listener has to call
 * dismiss().
 */
package com.example.baoguangtiyu.ecg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.baoguangtiyu.R;

/**
 * 标题、内容、确定和取消按钮的对话框；setSingle(true)时只有确定按钮
 */
public class CommonDialog extends Dialog {

    public interface OnClickBottomListener {
        void onConfirmClick();

        void onCancelClick();

        void onEditTextConfirmClick(String s);
    }

    private TextView titleTv;
    private TextView messageTv;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        // Must run before setContentView or the platform throws; it removes the default title bar
        // so the layout's own title view is the only one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleTv = findViewById(R.id.common_dialog_title);
        messageTv = findViewById(R.id.common_dialog_message);
        cancelBtn = findViewById(R.id.common_dialog_cancel);
        confirmBtn = findViewById(R.id.common_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set a tap does nothing, not even close the dialog.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onConfirmClick();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onCancelClick();
                }
            }
        });
    }

    public CommonDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    /**
     * GONE rather than INVISIBLE so the hidden button takes no space; passing false shows it
     * again.
     */
    public CommonDialog setSingle(boolean single) {
        cancelBtn.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
}
