/*
 * Listens to global layout passes of a dialog's first content child and sets its height to the
 * visible part of the window while the keyboard is up. assistDialog finds that child, and the
 * constructor registers the listener.
 */
package com.garbelix.operations.utils;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A full-screen window does not shrink for the soft keyboard (Android issue 5497): its content is
 * resized to the visible part of the window by hand.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private int usableHeightPrevious;
    private final ViewGroup.LayoutParams params;

    public static void assistDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        this.params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // A zero-height frame, or a height already handled, returns at once, so the layout pass
        // that requestLayout causes does not resize again.
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = child.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // A gap of more than a quarter of the root height counts as a keyboard: with a 2000 px
        // root and 1200 px visible, the gap of 800 exceeds 500, so the child gets 1200 px; a
        // smaller gap restores MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
