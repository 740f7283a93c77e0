/*
 * Converts between dp, sp and pixels using the display metrics from the context's resources. The
 * Context-first overloads round to the nearest integer by adding 0.5 before truncating. The
 * Context-last overloads use TypedValue.applyDimension and truncate. For density 2.75 and 10 dp
 * the first gives 28 and the second 27.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.util.TypedValue

fun dpTopx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // toInt truncates toward zero, so for negative input the +0.5 does not round to nearest: -1.2
    // becomes 0.
    return (dpValue * scale + 0.5).toInt()
}

fun pxTodp(context: Context, pxVlue: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (pxVlue / scale + 0.5).toInt()
}

fun pxTosp(context: Context, pxVlue: Float): Int {
    val scale = context.resources.displayMetrics.scaledDensity
    return (pxVlue / scale + 0.5).toInt()
}

fun spTopx(context: Context, spValue: Float): Int {
    val scale = context.resources.displayMetrics.scaledDensity
    return (spValue * scale + 0.5).toInt()
}

/**
 * dip转换像素
 */
fun dpTopx(dp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

fun spTopx(sp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}
