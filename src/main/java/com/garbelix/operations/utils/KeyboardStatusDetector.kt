/*
 * Detects the soft keyboard showing or hiding by hooking the pre-draw pass of a root view. On each
 * pass it compares the window's visible frame with the full window height. Callers choose the view
 * with registerActivity or registerFragment, attach a listener with setVisibilityListener, and
 * unhook with destory. The listener is told only about transitions, which are tracked in
 * keyboardVisible, and not about every frame.
 */
package com.garbelix.operations.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

internal class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {

    private var rootView: View? = null
    /**
     * Starts false, so a keyboard that is already open at registration is reported on the first
     * pre-draw.
     */
    private var keyboardVisible = false
    private var mVisibilityListener: KeyboardVisibilityListener? = null

    /**
     * Unhooks from the view tree; without this call, onPreDraw keeps running on every frame of
     * that view.
     */
    fun destory() {
        rootView?.viewTreeObserver?.removeOnPreDrawListener(this)
    }

    override fun onPreDraw(): Boolean {
        val r = Rect()
        // Set by a register call; this method only runs after such a call has attached the
        // listener.
        val root = rootView!!
        root.getWindowVisibleDisplayFrame(r)
        Log.i(TAG, "RootView Height:" + root.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + r.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + r.top)
        // The part of the window below the visible frame is the keyboard once it is taller than
        // SOFT_KEY_BOARD_MIN_HEIGHT dp (smaller gaps are system bars).
        val keyboardHeight = root.rootView.height - r.bottom
        // With density 3 the threshold is 300 px, so a 2400 px window whose visible frame ends at
        // 1500 reports a 900 px keyboard.
        if (keyboardHeight > SOFT_KEY_BOARD_MIN_HEIGHT * root.resources.displayMetrics.density) {
            // 假如软键盘隐藏，则存在软键盘高度
            if (!keyboardVisible) {
                keyboardVisible = true
                mVisibilityListener?.onVisibilityChanged(true, root.height, keyboardHeight)
            }
        } else if (keyboardVisible) {
            // 假如软键盘存在，则不存在软键盘高度
            keyboardVisible = false
            mVisibilityListener?.onVisibilityChanged(false, root.height, 0)
        }
        // Returning true lets the current draw proceed.
        return true
    }

    fun registerActivity(activity: Activity): KeyboardStatusDetector {
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun registerFragment(f: Fragment): KeyboardStatusDetector {
        // f.view must already exist, for example after onCreateView, or the !! below throws.
        rootView = f.view
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun setVisibilityListener(listener: KeyboardVisibilityListener): KeyboardStatusDetector {
        mVisibilityListener = listener
        return this
    }

    companion object {
        const val SOFT_KEY_BOARD_MIN_HEIGHT = 100
        const val TAG = "KeyboardStatusDetector"
    }
}
