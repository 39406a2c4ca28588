// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): the easing curves
// handed to a chart's animation.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInCubic = input -> input * input * input;
}
