/*
 * Asks which hand wears the band, with left and right buttons. Callers must call onCreateView()
 * first, which inflates and installs the layout and looks up the views, then setUiBeforShow() to
 * fill the texts and attach the handlers; in the other order the view fields are still null. Each
 * tap closes the dialog before reporting the choice.
 */
package com.example.baoguangtiyu.ecg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.baoguangtiyu.R;

/**
 * 选择佩戴手环的手：左手、右手两个按钮
 */
public class EcgMeasurDialog extends Dialog {

    public interface OnDialogButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private TextView titleTv;
    private TextView leftBtn;
    private TextView rightBtn;
    private OnDialogButtonClickListener onButtonClickListener;

    public EcgMeasurDialog(Context context) {
        super(context);
        // Only the title bar is removed here; the content is set later by onCreateView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public View onCreateView() {
        // Inflated with a null root, so the layout root's own layout params are dropped and the
        // dialog window decides the size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ecg_measure, null);
        titleTv = view.findViewById(R.id.ecg_dialog_title);
        leftBtn = view.findViewById(R.id.ecg_dialog_left);
        rightBtn = view.findViewById(R.id.ecg_dialog_right);
        setContentView(view);
        return view;
    }

    public void setUiBeforShow() {
        titleTv.setText("请选择佩戴手环的手");
        leftBtn.setText("左手");
        rightBtn.setText("右手");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener runs, so
                // the listener is free to open another screen or dialog.
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onLeftClick();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onRightClick();
                }
            }
        });
    }

    /**
     * May be set before or after setUiBeforShow, since the handlers read the field only when a
     * button is tapped.
     */
    public void setOnButtonClickListener(OnDialogButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
}
