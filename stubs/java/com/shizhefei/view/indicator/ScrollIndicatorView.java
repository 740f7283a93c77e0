/*
 * Stands in for com.shizhefei.view.indicator (ViewPagerIndicator): a row of tabs, one per page of
 * the adapter, with the slide bar drawn under the selected one. Tapping a tab selects it.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * A LinearLayout, not the library's HorizontalScrollView, so tabs wider than the row are cut off
 * instead of scrolled.
 */
public class ScrollIndicatorView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int select, int preSelect);
    }

    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private boolean splitAuto;
    private int selected;
    private OnItemSelectedListener itemSelectedListener;
    private final Paint barPaint = new Paint();

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setScrollBar(ColorBar bar) {
        this.scrollBar = bar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
        updateTabs();
    }

    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setCurrentItem(int item) {
        int pre = selected;
        selected = item;
        updateTabs();
        invalidate();
        if (pre != item && itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(item, pre);
        }
    }

    /** Puts the tab views in place, reusing the ones already shown. */
    void setTabs(View[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            View tab = tabs[i];
            if (i < getChildCount() && getChildAt(i) == tab) {
                continue;
            }
            if (tab.getParent() != null) {
                ((android.view.ViewGroup) tab.getParent()).removeView(tab);
            }
            addView(tab, i, tabParams());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
        }
        while (getChildCount() > tabs.length) {
            removeViewAt(getChildCount() - 1);
        }
        updateTabs();
    }

    private LayoutParams tabParams() {
        return splitAuto ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
            if (transitionListener != null) {
                transitionListener.onTransition(getChildAt(i), i == selected);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bar is drawn whole under the selected tab and jumps on selection, whereas the
        // library's bar slides with the pager's scroll offset.
        if (scrollBar != null && selected < getChildCount()) {
            View tab = getChildAt(selected);
            barPaint.setColor(scrollBar.getColor());
            canvas.drawRect(tab.getLeft(), getHeight() - scrollBar.getHeight(), tab.getRight(), getHeight(), barPaint);
        }
    }
}
