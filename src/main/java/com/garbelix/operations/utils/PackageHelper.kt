/*
 * Reads the host app's display name, version code and version name from the package manager.
 * getAppName returns the CustomAppName override if set. Otherwise it tries the label resolved in a
 * context built for the SDK's current I18N locale, and finally the label from the given context.
 * The version helpers catch lookup failures and return 0 or an empty string. getAppVersionName
 * also feeds the user-agent builders.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.garbelix.sdk.i18n.GPCI18NHelper as I18NHelper
import com.garbelix.photoselector.util.LanguageUtils
import java.util.Locale

/**
 * 自定义应用名，非空时优先返回
 */
var CustomAppName: String = ""

/**
 * 获取当前程序的名字
 */

fun getAppName(context: Context): String {
    // Any non-empty override returns at once, before any locale handling.
    if (!TextUtils.isEmpty(CustomAppName)) {
        return CustomAppName
    }
    try {
        val createLanguagesContext: Context
        // 首先尝试用当前语言的context获取appName
        val locale = I18NHelper.getCurrentI18NItem().locale
        // A locale containing a dash is split into language and region. The region's first
        // character is dropped and the rest lowercased, e.g. "zh-rCN" gives Locale("zh", "cn"). A
        // value ending in a dash makes substring throw, and the catch then falls back to the code
        // below.
        if (locale.contains("-")) {
            val split = locale.split("-")
            createLanguagesContext = LanguageUtils.createLanguagesContext(
                context,
                Locale(split[0], split[1].substring(1).lowercase(Locale.getDefault()))
            )
        } else {
            createLanguagesContext = LanguageUtils.createLanguagesContext(
                context,
                Locale(I18NHelper.getCurrentI18NItem().locale)
            )
        }
        val packageName = createLanguagesContext.packageName
        val packageInfo = createLanguagesContext.packageManager.getPackageInfo(packageName, 0)
        // labelRes comes from the package info but is resolved against the localized resources, so
        // the label follows the I18N locale rather than the system one.
        val labelRes = packageInfo.applicationInfo!!.labelRes
        return createLanguagesContext.resources.getString(labelRes)
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    // This fallback sits outside the try, so any failure here propagates to the caller.
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val labelRes = packageInfo.applicationInfo!!.labelRes
    return context.resources.getString(labelRes)
}

/**
 * 获取应用当前的版本号
 *
 */
fun getAppVersionCode(context: Context): Int {
    var code = 0
    try {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        // Uses the int versionCode. If the lookup throws, code stays 0.
        code = packageInfo.versionCode
    } catch (e: java.lang.Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    return code
}

/**
 * 获取应用当前的版本名
 *
 */

fun getAppVersionName(context: Context?): String {
    return try {
        var packageManager: PackageManager? = null
        context?.also {
            packageManager = it.packageManager
        }
        var packageName: String? = null
        context?.also {
            packageName = it.packageName
        }
        // A null context leaves packageInfo null, so the !! below throws and the catch returns an
        // empty string. The same happens when versionName is null.
        val packageInfo = if (context == null || packageName == null || packageManager == null) null else packageManager?.getPackageInfo(
            packageName!!, 0
        )
        val versionName = packageInfo?.versionName!!
        if (versionName.isEmpty()) "" else versionName
    } catch (e: java.lang.Exception) {
        Log.e("VersionInfo", "Exception", e)
        ""
    }
}
