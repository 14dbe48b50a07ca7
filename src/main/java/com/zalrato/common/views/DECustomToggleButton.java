package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zalrato.common.R;

/**
 * A button that stays checked or unchecked and keeps its own text in both states. The
 * DECustomToggleButton style colors the two states apart; the font comes from customFont.
 */
public class DECustomToggleButton extends CompoundButton {
    public DECustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.DECustomToggleButton);

        DEFontUtil.applyCustomFont(this, attrs);
    }
}
