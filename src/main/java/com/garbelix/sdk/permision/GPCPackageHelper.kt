/*
 * Top-level helpers that read the host app's label, version code and version name from
 * PackageManager; each catches exceptions, logs them under VersionInfo and returns an empty string
 * or 0 instead.
 */
package com.garbelix.sdk.permision

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.garbelix.sdk.i18n.GPCI18NHelper
import com.garbelix.sdk.utils.common.LanguageUtils
import java.util.Locale

var CustomAppName = ""

fun getAppName(context: Context): String {
    if (!TextUtils.isEmpty(CustomAppName)) {
        return CustomAppName
    }
    return try {
        val locale = GPCI18NHelper.getCurrentI18NItem().locale
        val ctx = if (locale.contains("-")) {
            // Destructuring keeps only the first two parts, and the country drops its first
            // character and is lowercased, so "zh-rCN" becomes Locale("zh", "cn"); an empty
            // country part throws and falls to the fallback below.
            val (language, country) = locale.split("-")
            LanguageUtils.createLanguagesContext(context, Locale(language, country.substring(1).lowercase()))
        } else {
            LanguageUtils.createLanguagesContext(context, Locale(GPCI18NHelper.getCurrentI18NItem().locale))
        }
        val applicationInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // Resolving through the localized context returns the label in the chosen language.
        ctx.resources.getString(applicationInfo.applicationInfo!!.labelRes)
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
        try {
            val applicationInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            context.resources.getString(applicationInfo.applicationInfo!!.labelRes)
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
            ""
        }

    }
}

fun getAppVersionCode(context: Context): Int {

    return try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        pi.versionCode
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
        0
    }
}

fun getAppVersionName(context: Context?): String {
    return try {
        val packageManager = context?.packageManager
        val packageName = context?.packageName
        // Any null here reaches !!, throws and is caught, which yields an empty string.
        val versionName = (if (context != null && packageName != null && packageManager != null)
            packageManager.getPackageInfo(packageName, 0) else null)?.versionName!!
        return if (versionName.isNullOrEmpty()) "" else versionName
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
        ""
    }
}
