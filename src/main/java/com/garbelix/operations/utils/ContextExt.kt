package com.garbelix.operations.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Cookie store name of the help (TSH) pages' session. */
const val TSH_SESSION = "TSH_SESSION"

private const val COOKIE_PREFERENCES = "ops_web_cookies"

/**
 * Keeps the cookie that a page of the ops web set, under its session name.
 */
fun saveCookie(context: Context, key: String, cookie: String) {
    // apply writes to disk in the background; a read right after already sees the new value.
    context.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, cookie).apply()
}

fun readCookie(context: Context, key: String): String? =
    context.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE).getString(key, null)

fun Context.getAppVersionName(): String = getAppVersionName(this)

fun Context.getAppVersionCode(): Int = getAppVersionCode(this)

/** The screen size in pixels, as "width*height". */
fun Context.getDeviceDisplay(): String {
    val metrics = resources.displayMetrics
    // E.g. 1080*2340 for a 1080 by 2340 pixel screen.
    return "${metrics.widthPixels}*${metrics.heightPixels}"
}

/** "wifi", "mobile", "other" or "none". */
fun Context.getNetworkState(): String {
    // Any failure, such as a missing network-state permission, is reported as none.
    return try {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as none.
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    } catch (e: Exception) {
        "none"
    }
}
