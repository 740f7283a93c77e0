/*
 * Builds the addresses the SDK opens or posts to. Each function asks the local config manager from
 * ModulesManager for a base address by service name, through getGeneralUrl for upload and storage
 * APIs or getWebUrl for web pages, then appends a fixed path from the constants here. The web-page
 * builders add the game id and SSO token, and in debug builds they end the URL with &debug=1. The
 * customer-service entry points all go through gotoWebTicket with a method name. Nothing is
 * cached, so every call resolves the base address again.
 */
package com.garbelix.operations.utils

import android.content.Context
import com.garbelix.operations.OperationsSDKApplication
import com.garbelix.util.LogUtils
import com.garbelix.sdk.utils.modules.ModulesManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Service names passed to getGeneralUrl or getWebUrl to choose which base address is returned.
 */
const val URL_GOTO = "goto"
const val URL_CS_TICKET = "cs-ticket"
const val URL_PRIME = "prime"
const val URL_LIVECHAT = "livechat"
const val URL_GAME_STORAGE = "game-storage"
const val URL_COMMUNITY = "community"
const val STORAGE = "storage"

/**
 * Paths appended directly to a resolved base address; each starts with '/' so no separator is
 * added when joining.
 */
const val PRIME_MEMBERSHIP_INDEX = "/client/user/index"
const val TSH_WEB_TICKET = "/ticket"
const val TSH_WEB_LIST = "/list"
const val TSH_WEB_REPAYMENT = "/repayment"
const val UPLOAD_IMAGE = "/upload/addTshImg"
const val GAME_STORAGE_IMAGE_UPLOAD = "/api/c/image/v1/upload"
const val STORAGE_UPLOAD = "/api/v1/upload"

const val UPLOAD_IMAGE_FOR_LIVE_CHAT = "/api/chat/upload"
const val UPLOAD_TOKEN_FOR_LIVE_CHAT = "/api/chat/upload_token"
/**
 * This path already carries a query, so anything appended to it must begin with '&'.
 */
const val GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE = "/api/topic/image_upload?sdk=1"
const val STORAGE_MULTIPART_CREATE = "/api/v1/multipart/create"
const val STORAGE_MULTIPART_UPLOAD = "/api/v1/multipart/upload"
const val STORAGE_MULTIPART_COMPLETE = "/api/v1/multipart/complete"
const val STORAGE_MULTIPART_ABORT = "/api/v1/multipart/abort"

internal fun getGeneralUrl(server: String?): String {
    return ModulesManager.getLocalConfigManager().getGeneralUrl(server).URL()
}

internal fun getWebUrl(server: String?): String {
    return ModulesManager.getLocalConfigManager().getWebUrl(server).URL()
}

internal fun uploadImageForResource(): String {
    return getGeneralUrl(URL_GAME_STORAGE) + GAME_STORAGE_IMAGE_UPLOAD
}

internal fun uploadResource(): String {
    return getGeneralUrl(STORAGE) + STORAGE_UPLOAD
}

internal fun gameCommunity(gameId: String?, ssoToken: String?, pageUrl: String?): String {
    // gameId and ssoToken are inserted through string templates as given, so a null value becomes
    // the text null in the URL.
    var url = "${getWebUrl(URL_GOTO)}/game/community/$gameId?sso_token=$ssoToken"
    if (!pageUrl.isNullOrEmpty()) {
        url += "&page_url="
        url += URLEncoder.encode(pageUrl, "UTF-8")
    }
    // debug=1 is appended last, so it follows page_url; pageUrl is URL-encoded, so its own
    // '&' or '?' cannot alter how the query is parsed.
    return if (OperationsSDKApplication.isDebug()) "$url&debug=1" else url
}

@Deprecated("Migrated API Gateway")
internal fun userIndexForPrimeMembership(): String {
    return "${getWebUrl(URL_PRIME)}$PRIME_MEMBERSHIP_INDEX"
}

internal fun primeMembership(context: Context, gameId: String?, url: String?, ssoToken: String?): String {
    val fixConnect = "${getWebUrl("goto")}/game/prime/$gameId?sso_token=$ssoToken"
    return if (OperationsSDKApplication.isDebug()) "$fixConnect&debug=1" else fixConnect
}

internal fun multipartUploadCreateResource(): String {
    return getGeneralUrl(STORAGE) + STORAGE_MULTIPART_CREATE
}

internal fun multipartUploadUploadResource(): String {
    return getGeneralUrl(STORAGE) + STORAGE_MULTIPART_UPLOAD
}

internal fun multipartUploadCompleteResource(): String {
    return getGeneralUrl(STORAGE) + STORAGE_MULTIPART_COMPLETE
}

internal fun multipartUploadAbortResource(): String {
    return getGeneralUrl(STORAGE) + STORAGE_MULTIPART_ABORT
}

/**
 * Builds a summary such as version:1.0#1;device:maker,model,display;os:android,13;network:wifi and
 * URL-encodes it, so its ';', ':', '#' and ',' become %3B, %3A, %23 and %2C and the whole summary
 * fits in one query value; on an encoding failure it returns an empty string.
 */
private fun getGameInfo(context: Context): String {
    var info = ""
    info += "version:" + context.getAppVersionName() + "#" + context.getAppVersionCode() + ";"
    info += "device:" + android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL + "," + context.getDeviceDisplay() + ";"
    info += "os:android," + android.os.Build.VERSION.RELEASE + ";"
    info += "network:" + context.getNetworkState()
    LogUtils.d("getGameInfo", "info:$info")
    try {
        info = URLEncoder.encode(info, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        System.err.println(e)
        return ""
    }
    return info
}


internal fun livechat(context: Context, gameId: String?, uid: String?, ssoToken: String?): String {
    // The game_info value is already encoded by getGameInfo, so it is appended without further
    // encoding.
    val fixConnect = "${getWebUrl(URL_GOTO)}/game/livechat/$gameId?sso_token=$ssoToken&uid=$uid"+"&game_info=" + getGameInfo(context) + "&x-gpc-live-chat=1"
    return if (OperationsSDKApplication.isDebug()) "$fixConnect&debug=1" else fixConnect
}


/**
 * Builds the customer-service page URL in a fixed order: login and device fields, question_id only
 * when given, is_payable as 1 or 0, each key of parameter in the JSONObject's key order, then
 * method unless one is already present; for tshWebList with parameter {"order":"5"} the tail is
 * &is_payable=0&order=5&method=list.
 */
private fun gotoWebTicket(context: Context, gameId: String?, ssoToken: String?, method: String, isPayable: Boolean, questionId: String? = null, parameter: JSONObject?): String {
    var baseURL = "${getWebUrl(URL_GOTO)}/game/service/$gameId?mobile=1&login=1&sso_token=$ssoToken" +
            "&dev_ver=${android.os.Build.MODEL}&game_ver=${context.getAppVersionName()}&game_info=${getGameInfo(context)}&l="
    if (questionId != null) {
        baseURL += "&question_id=$questionId"
    }

    if (isPayable) baseURL += "&is_payable=1"
    else baseURL += "&is_payable=0"

    if (parameter != null) {
        val keys = parameter.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // getString turns non-string values such as numbers into text, so {"n":5} adds &n=5.
            val value = parameter.getString(key)
            baseURL += "&$key=$value"
        }
    }

    // A method given in the extra parameters takes precedence
    if (!baseURL.contains("method=")) {
        baseURL = "$baseURL&method=$method"
    }
    return if (OperationsSDKApplication.isDebug()) "$baseURL&debug=1" else baseURL
}

internal fun tshTicketDetail(context: Context, gameId: String?, ssoToken: String?, isPayable: Boolean, questionId: String?, parameter: JSONObject?): String {
    return gotoWebTicket(context, gameId, ssoToken, "detail", isPayable, questionId, parameter)
}

internal fun tshWebTicket(context: Context, gameId: String?, ssoToken: String?, isPayable: Boolean, parameter: JSONObject?): String {
    // Passes an empty method, so the URL ends with &method= unless parameter supplies one.
    return gotoWebTicket(context, gameId, ssoToken, "", isPayable, parameter = parameter)
}

internal fun tshWebList(context: Context, gameId: String?, ssoToken: String?, isPayable: Boolean, parameter: JSONObject?): String {
    return gotoWebTicket(context, gameId, ssoToken, "list", isPayable, parameter = parameter)
}

internal fun tshWebRepayment(context: Context, gameId: String?, ssoToken: String?, isPayable: Boolean, parameter: JSONObject?): String {
    return gotoWebTicket(context, gameId, ssoToken, "repayment", isPayable, parameter = parameter)
}
