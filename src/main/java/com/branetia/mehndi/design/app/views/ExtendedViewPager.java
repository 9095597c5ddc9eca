/*
 * Lets a caller choose a page transformer by its class: the class is created through its
 * no-argument constructor and passed to ViewPager.setPageTransformer.
 */
package com.branetia.mehndi.design.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose page transformer can be given by class.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, Class<? extends PageTransformer> transformer)
            throws InstantiationException, IllegalAccessException {
        // A class without an accessible no-argument constructor makes newInstance throw, and that
        // exception goes up to the caller.
        setPageTransformer(reverseDrawingOrder, transformer.newInstance());
    }
}
