package com.example.baoguangtiyu.util;

import android.app.Dialog;
import android.content.Context;

/**
 * Declared as a field type only.
 */
public class ShouhuanDialog extends Dialog {

    public ShouhuanDialog(Context context) {
        super(context);
    }
}
