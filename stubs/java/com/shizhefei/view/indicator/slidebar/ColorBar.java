/*
 * Stands in for com.shizhefei.view.indicator (ViewPagerIndicator), which no Maven repository serves
 * here: the slide bar drawn under the selected tab, a solid colour of a given height.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar {
    private final int color;
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}
