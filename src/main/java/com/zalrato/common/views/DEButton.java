/*
 * Button whose two XML-inflated constructors apply the custom font named in the layout attribute
 * through DEFontUtil, while the code-only constructor keeps the default typeface.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DEButton extends Button {
    public DEButton(Context context) {
        super(context);
    }

    public DEButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        DEFontUtil.applyCustomFont(this, attrs);
    }

    public DEButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DEFontUtil.applyCustomFont(this, attrs);
    }
}
