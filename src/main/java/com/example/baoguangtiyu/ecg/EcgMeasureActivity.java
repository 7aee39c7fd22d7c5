package com.example.baoguangtiyu.ecg;

import android.app.Activity;

/**
 * Declared as a field type only; not in the manifest.
 */
public class EcgMeasureActivity extends Activity {
}
