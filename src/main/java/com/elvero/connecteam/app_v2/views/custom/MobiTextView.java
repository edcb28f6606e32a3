package com.elvero.connecteam.app_v2.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose font family can be switched at run time, e.g. to the bold family that fits the
 * locale.
 */
public class MobiTextView extends TextView {

    public MobiTextView(Context context) {
        super(context);
    }

    public MobiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the named font family, keeping the current style; an empty name leaves the font.
     */
    public void setCustomFont(Context context, String fontFamily) {
        if (TextUtils.isEmpty(fontFamily)) {
            return;
        }
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create(fontFamily, style));
    }
}
