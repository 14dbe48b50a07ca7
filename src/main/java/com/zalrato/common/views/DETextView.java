package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that takes its font and color from the customFont and customColor layout attributes.
 */
public class DETextView extends TextView {
    public DETextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DEFontUtil.applyCustomFont(this, attrs);
        DEFontUtil.applyCustomColor(this, attrs);
    }
}
