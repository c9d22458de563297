/*
 * A FrameLayout that passes its context and XML attributes through and adds no behaviour of its
 * own.
 */
package com.dallavan.thxrmyy.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The home screen's slide show area.
 */
public class SlideShowView extends FrameLayout {
    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
