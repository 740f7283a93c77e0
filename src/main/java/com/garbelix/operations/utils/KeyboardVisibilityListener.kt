package com.garbelix.operations.utils

/**
 * Told by [KeyboardStatusDetector] when the soft keyboard shows or hides.
 */
interface KeyboardVisibilityListener {
    /**
     * rootViewHeight is passed along, though KeyboardUtils forwards only the keyboard height.
     */
    fun onVisibilityChanged(visible: Boolean, rootViewHeight: Int, keyboardHeight: Int)
}
