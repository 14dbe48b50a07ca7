package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A component holding a list of input data.
 */
public class DEListInputDataComponent extends LinearLayout {
    public DEListInputDataComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
