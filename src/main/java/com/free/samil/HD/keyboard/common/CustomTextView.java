/*
 * Passes the context and XML attributes straight to AppCompatTextView and adds no behaviour, so
 * layouts can inflate it by this class name.
 */
package com.free.samil.HD.keyboard.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view that the layouts hold.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
