/*
 * Converts between px, dp and sp using the context's display metrics. Float extensions call
 * TypedValue.applyDimension and truncate. Context extensions scale by density or scaledDensity and
 * add 0.5 before truncating, which rounds positive values to the nearest integer.
 */
package com.garbelix.util

import android.content.Context
import android.util.TypedValue

/**
 * 屏幕分辩率px(像素)转换成dp
 * @param pxValue
 */
fun Context.pxTodp(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    // For example, 30px at density 2.0 gives 15.5, which becomes 15.
    return (pxValue / scale + 0.5).toInt()
}

/**dp转成px
 * @param context
 */
fun Float.dpTopx(context: Context): Int {
    // Truncates without the 0.5 offset, so 1.7dp at density 1.5 gives 2 here but 3 from
    // Context.dpTopx.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  this ,context.resources.displayMetrics).toInt()
}

/**sp转成px*/
fun Float.spTopx(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics).toInt()
}





/**
 * 屏幕分辩率dp(独立像素)转换成px
 * @param dpValue
 */
fun Context.dpTopx(dpValue:Float):Int{
    val scale = resources.displayMetrics.density
    return (dpValue * scale + 0.5).toInt()
}

/**
 * 屏幕分辩率px(像素)转换成sp
 * @param pxValue
 */
fun Context.pxTosp(pxValue: Float): Int {
    // scaledDensity also carries the user's font size setting.
    val fontScale = resources.displayMetrics.scaledDensity
    return (pxValue / fontScale + 0.5).toInt()
}

/**
 * 屏幕分辩率sp(scale-independent pixels)转换成px
 * @param spValue
 */
fun Context.spTopx(spValue:Float):Int{
    val fontScale = resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5).toInt()
}
