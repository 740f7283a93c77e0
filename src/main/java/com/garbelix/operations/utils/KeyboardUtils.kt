/*
 * Wraps a KeyboardStatusDetector for an activity and passes on only the visibility and the
 * keyboard height to the caller's listener.
 */
package com.garbelix.operations.utils

import android.app.Activity

/**
 * Reports the soft keyboard's visibility and height for an activity's window.
 */
class KeyboardUtils(private val activity: Activity?) {

    interface KeyboardListener {
        fun onKeyboardVisible(visible: Boolean, height: Int)
    }

    private var detector: KeyboardStatusDetector? = null

    fun addOnSoftKeyBoardVisibleListener(listener: KeyboardListener) {
        // With no activity, adding a listener does nothing.
        val host = activity ?: return
        detector = KeyboardStatusDetector().registerActivity(host).setVisibilityListener(object : KeyboardVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean, rootViewHeight: Int, keyboardHeight: Int) {
                listener.onKeyboardVisible(visible, keyboardHeight)
            }
        })
    }

    fun removeOnSoftKeyBoardVisibleListener() {
        detector?.destory()
        // Clearing the field makes a second removal a no-op.
        detector = null
    }
}
