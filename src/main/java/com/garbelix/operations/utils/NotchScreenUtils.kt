/*
 * Detects whether the device screen has a notch and measures it. On SDK 28 and later it tries the
 * platform cutout APIs first, then falls back to vendor probes that use system features,
 * reflection on vendor classes, a secure setting and framework dimension resources. isNotchScreen
 * and getNotchScreeHeigth walk similar chains of sources, and both are gated by one shared flag
 * set through setAdaptiveNotchScreen. getNotchScreeHeigth uses getHuaWeiNotchSize for its vendor
 * step, while getNotchScreenRect reads only the platform cutout and ignores the flag.
 */
package com.garbelix.operations.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * 刘海屏适配工具类，先使用系统 DisplayCutout 判断，再按各厂商的方式判断。
 */
class NotchScreenUtils {

    companion object {
        /**
         * Process-wide switch shared by every caller. While it is false, isNotchScreen returns
         * false and getNotchScreeHeigth returns 0 without touching the window. It starts true, so
         * detection runs until setAdaptiveNotchScreen(false) is called.
         */
        private var isAdaptiveNotchScreen = true

        const val TAG = ""

        /**
         * 判断是否为刘海屏：先检查系统的 DisplayCutout，再依次检查 OPPO、华为、小米、vivo 的判断方式
         *
         * @see NotchScreenUtils#getNotchScreeHeigth
         * @see NotchScreenUtils#isHuaWeiShowNotchInScreen
         */
        @SuppressLint("InlinedApi")
        fun isNotchScreen(activity: Activity): Boolean {
            if (!isAdaptiveNotchScreen()) {
                return false
            }
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 28) {
                val decorView = activity.window.decorView
                // rootWindowInsets can be null before the decor view is attached, and the safe
                // call then skips this cutout source and falls through to the later checks.
                val windowInsets = decorView.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                if (displayCutout != null) {
                    val size = displayCutout.boundingRects
                    // Any bounding rectangle counts as a notch, whatever its size or edge.
                    if (size != null && size.size > 0) {
                        return true
                    }
                }
                // On exactly SDK 29 the display's own cutout is tried as a second source. Failures
                // are swallowed so detection continues.
                if (sdkInt == 29) {
                    try {
                        val windowManager = activity.windowManager
                        val display = windowManager.defaultDisplay
                        val displayCutout2 = display.cutout
                        if (displayCutout2 != null) {
                            return true
                        }
                    } catch (e: Exception) {
                    }
                }
                try {
                    // Same fallback for exactly SDK 30, through Activity.getDisplay. Other SDK
                    // levels go straight on to the vendor probes.
                    if (Build.VERSION.SDK_INT == 30) {
                        val display = activity.display
                        display?.apply {
                            if (cutout != null) {
                                return true
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // Non-short-circuit or: every vendor probe runs even after one has returned true, and
            // the result is true if any of them is true.
            var has = false
            // 检测OPPO刘海屏
            has = has or hasNotchInOPPO(activity)
            // 检测华为刘海屏
            has = has or hasNotchInHuaWei(activity)
            // Adds true whenever the display_notch_status secure setting reads exactly 1,
            // independent of the vendor class lookup above.
            has = has or (!isHuaWeiShowNotchInScreen(activity))
            has = has or hasNotchInMi(activity)
            has = has or hasNotchInVivo(activity)
            return has
        }

        /**
         * 华为刘海屏判断
         * Util类
         */
        fun hasNotchInHuaWei(context: Context): Boolean {
            // Reflectively calls the static hasNotchInScreen method on the vendor class. On
            // devices without that class the lookup throws, and the method reports false.
            try {
                val HwNotchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
                return get.invoke(HwNotchSizeUtil) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } catch (e: Throwable) {
            }
            return false
        }

        /**
         * 是否显示刘海屏
         */
        @SuppressLint("InlinedApi")
        fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
            // A missing setting defaults to 0, so the result is true unless the setting is exactly
            // 1.
            return Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) != 1
        }

        /**
         * 小米刘海屏判断
         */
        fun hasNotchInMi(context: Context): Boolean {
            // getIdentifier returns 0 when the framework has no notch_height dimension, so any
            // positive id means true. The dimension's value itself is not read.
            return context.resources.getIdentifier("notch_height", "dimen", "android") > 0
        }

        /**
         * OPPO刘海屏判断
         */
        fun hasNotchInOPPO(context: Context): Boolean {
            // True only when the package manager reports this exact vendor feature string.
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        /**
         * vivo是否为刘海屏
         */
        private fun hasNotchInVivo(context: Context): Boolean {
            try {
                val FTFeature = context.classLoader.loadClass("android.util.FtFeature")
                // Scans the declared methods by name, case-insensitively, and statically invokes
                // the first match with the fixed argument. If no method matches, the loop ends and
                // false is returned.
                for (method in FTFeature.declaredMethods) {
                    if (method.name.equals("isFeatureSupport", ignoreCase = true)) {
                        return method.invoke(FTFeature, 0x20) as Boolean
                    }
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            }
            return false
        }

        /**
         * 获取刘海屏大小，只适用于华为手机
         */
        fun getHuaWeiNotchSize(context: Context): IntArray {
            // Returned unchanged as [0, 0] whenever the vendor class or method is missing or the
            // call fails, so callers see 0 for both values.
            val result = intArrayOf(0, 0)
            try {
                val HwNotchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = HwNotchSizeUtil.getMethod("getNotchSize")
                // getNotchScreeHeigth reads index 1 of this array as the notch height.
                return get.invoke(HwNotchSizeUtil) as IntArray
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } catch (e: Throwable) {
            }
            return result
        }

        /**
         * 获取状态栏的高度
         */
        fun getStatusBarHeight(context: Context): Int {
            try {
                // First reads the resource id from the framework's internal dimen class by
                // reflection, then falls back to a public getIdentifier lookup. Returns 0 only if
                // both fail.
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val `object` = clazz.newInstance()
                val statusbar_height = clazz.getField("status_bar_height")
                // The static field holds the resource id. It is turned into a string and parsed
                // back to an int before being resolved to pixels.
                val temp = Integer.parseInt(statusbar_height[`object`].toString())
                return context.resources.getDimensionPixelSize(temp)
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

        /**
         * 获取刘海屏高度，无法获取时返回-1
         *
         * @see NotchScreenUtils#getHuaWeiNotchSize
         */
        @SuppressLint("InlinedApi")
        fun getNotchScreeHeigth(activity: Activity): Int {
            // Disabled adaptation yields 0, which differs from the -1 returned when no height can
            // be found.
            if (!isAdaptiveNotchScreen()) {
                return 0
            }
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 28) {
                val decorView = activity.window.decorView
                val windowInsets = decorView.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                if (displayCutout != null) {
                    // The top safe inset is returned even when it is 0. So a cutout on another
                    // edge yields 0 here, and the vendor steps are never reached.
                    return displayCutout.safeInsetTop
                }
                if (sdkInt == 29) {
                    try {
                        val windowManager = activity.windowManager
                        val display = windowManager.defaultDisplay
                        val displayCutout2 = display.cutout
                        if (displayCutout2 != null) {
                            return displayCutout2.safeInsetTop
                        }
                    } catch (e: Exception) {
                    }
                }
                try {
                    if (Build.VERSION.SDK_INT == 30) {
                        val display = activity.display
                        display?.apply {
                            val cutout = cutout
                            if (cutout != null) return cutout.safeInsetTop
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // 华为判断
            if (isHuaWeiShowNotchInScreen(activity)) {
                // Only consulted when the setting is not 1. A zero second element, which is also
                // the failure value, falls through to the dimension lookup.
                val size = getHuaWeiNotchSize(activity)[1]
                if (size != 0) {
                    return size
                }
            }
            // 其他情况，返回系统的notch_height，没有则返回-1
            val resourceId = activity.resources.getIdentifier("notch_height", "dimen", "android")
            // Example: no cutout, no vendor size and no notch_height resource give resourceId 0,
            // so the result is -1.
            return if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else -1
        }

        /**
         * 是否适配刘海屏
         *
         */
        fun isAdaptiveNotchScreen(): Boolean {
            return isAdaptiveNotchScreen
        }

        /**
         * 设置是否适配刘海屏
         *
         */
        fun setAdaptiveNotchScreen(adaptiveNotchScreen: Boolean) {
            isAdaptiveNotchScreen = adaptiveNotchScreen
        }

        /**
         * The cutout's safe insets (left, top, right, bottom), or null when the system reports none.
         */
        fun getNotchScreenRect(activity: Activity): android.graphics.Rect? {
            // Ignores the adaptation flag. Returns null below SDK 28, or when there are no root
            // insets or no cutout.
            if (Build.VERSION.SDK_INT < 28) return null
            val cutout = activity.window.decorView.rootWindowInsets?.displayCutout ?: return null
            // The Rect holds the inset width on each edge, not the cutout's position on screen.
            return android.graphics.Rect(cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom)
        }
    }
}
