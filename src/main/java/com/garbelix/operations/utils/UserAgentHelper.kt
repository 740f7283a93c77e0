/*
 * Builds user-agent strings of the form GameId/AppVersionName Agent OperationsSDK/Version. The
 * game id comes from the CompatProxyManager proxy and the app version from getAppVersionName. The
 * overloads differ only in their sources: the agent is either the system http.agent property or a
 * passed web user agent, and the version is either supplied by the caller or reported by
 * OperationsSDK.
 */
package com.garbelix.operations.utils

import android.content.Context
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.CompatProxyManager

/**
 * Example: game id "10", app version "1.2", agent "A" and versionName "3.0" give "10/1.2 A
 * OperationsSDK/3.0". A null proxy or an unset http.agent property is appended as the text "null".
 */
fun generate(context: Context?, versionName: String): String {
    return StringBuilder()
        .append(CompatProxyManager.sharedInstance().proxy?.getGameId())
        .append('/')
        .append(getAppVersionName(context)).append(' ')
        .append(System.getProperty("http.agent"))
        .append(' ')
        .append("OperationsSDK").append('/')
        .append(versionName)
        .toString()
}

/**
 * Same layout, with the caller's web user agent in the middle and the SDK's user-agent comment
 * version at the end.
 */
fun generateByWebUA(context: Context?, ua: String): String {
    return StringBuilder()
        .append(CompatProxyManager.sharedInstance().proxy?.getGameId())
        .append('/')
        .append(getAppVersionName(context)).append(' ')
        .append(ua)
        .append(' ')
        .append("OperationsSDK").append('/')
        .append(OperationsSDK.sharedInstance().version.getUserAgentCommentVersionName())
        .toString()
}

/**
 * 获取默认的UA标记.
 *
 * 默认格式为『`GameId/AppVersionName LocalUserAgent OperationsSDK/SDKVersionName`』
 *
 * @param context context
 * @return 默认UA标记
 */
fun generate(context: Context?): String {
    // Differs from the versionName overload only in taking the trailing version from
    // OperationsSDK.sharedInstance().
    return StringBuilder()
        .append(CompatProxyManager.sharedInstance().proxy?.getGameId())
        .append('/')
        .append(getAppVersionName(context)).append(' ')
        .append(System.getProperty("http.agent"))
        .append(' ')
        .append("OperationsSDK").append('/')
        .append(OperationsSDK.sharedInstance().version.getUserAgentCommentVersionName())
        .toString()
}
