/*
 * Submits a player's star rating and feedback text, and looks up which app store a game's
 * distributor should send players to. Both requests attach locale, uiid and guest device id
 * headers, then turn the response into a GPCException passed to the caller's listener. feedback
 * posts signed form parameters through the shared serviceClient. requestDistributorAppStore issues
 * a GET to a path built by appPath on matcher's base URL. Server error codes and transport
 * failures go through feedbackError or storeError, which turn them into the SDK's own error codes.
 */
package apprating.impl

import android.text.TextUtils

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.service.request.general.ILegacyServiceClient
import com.garbelix.sdk.service.request.general.LegacyServiceClient
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher
import com.garbelix.util.HttpParamsSigner
import com.garbelix.util.LogUtils

import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * matcher only supplies the base URL for the store lookup; the feedback request passes a bare path
 * to serviceClient.
 */
class AppRatingServiceImpl(var matcher: IURLMatcher) : AppRatingService {

    /**
     * Taken from ModulesManager when the object is built and used only by feedback;
     * requestDistributorAppStore makes its own LegacyServiceClient on every call.
     */
    var serviceClient: ILegacyServiceClient = ModulesManager.serviceFactory().service

    /**
     * ==========================================入口=========================================
     */
    /**
     * 反馈接口
     * @param gid 游戏gid
     * @param userId
     * @param star
     * @param type
     * @param content
     * @param listener
     */
    override fun feedback(gid: String, userId: String, star: Int, type: String, content: String, listener: GPCFeedbackResultListener) {

        // Only the four string arguments are checked, and star is sent as given; a failed check
        // throws on the caller's thread before any request is sent or the listener is called.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(content) )
            throw RuntimeException("Necessary parameters cannot be empty!")

        // Keeps the first 10 digits of the millisecond clock, which gives seconds for a 13-digit
        // value, e.g. 1700000000123 becomes "1700000000".
        val timeStamp = System.currentTimeMillis().toString().substring(0, 10)
        val tempParams = mapOf("game_id" to gid, "user_id" to userId, "content" to content, "star" to star.toString(), "timestamp" to timeStamp, "type_id" to type)
        val dicParams = HashMap(tempParams)
        // The signature is computed before "sign" is put into the map, so it covers every other
        // parameter but not itself.
        dicParams["sign"] =  HttpParamsSigner().signByOrderAsc(dicParams)

        //request header
        serviceClient.postRequest("/report_center/report_info/score/do", dicParams, {
            // The headers are read each time the client calls this lambda, so locale or id changes
            // after feedback is called can still be picked up.
            val dataCenterModule = ModulesManager.dataCenterModule()

            val headerMap = HashMap<String, String>()
            headerMap["Accept-Language"] = Locale.getDefault().language
            headerMap["x-gpc-uiid"] = GPCIdsManager.sharedInstance().uiid
            headerMap["x-gpc-udid"] = dataCenterModule.guestDeviceId

            headerMap
        }, { exception, _, responseString ->
            if (exception.isOccurred) {
                listener.onComplete(feedbackError(exception.code.toInt()))
                return@postRequest
            }
            try {
                LogUtils.i(TAG, "responseString:$responseString")
                val jsonData = JSONObject(responseString)
                val error = jsonData.getJSONObject("error")
                val errCode = error.getInt("code")
                // A nested error.code of 0 is the only success case; any other value is mapped
                // through feedbackError.
                if (errCode == 0) {
                    val exception = GPCException.noneException()
                    listener.onComplete(exception)
                } else {
                    listener.onComplete(feedbackError(errCode))
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
                // Malformed JSON or a missing error object is reported with the same pair as
                // server codes 5000 and 5001.
                val exception = GPCException.exception("310203", "20")
                listener.onComplete(exception)
            }
        })
    }


    /**
     * 商店信息获取接口
     * @param configuration 游戏配置文件
     * @param gameId 游戏id
     * @param distributor 渠道
     * @param listener 回调
     */
    override fun requestDistributorAppStore(configuration:GPCConfiguration, gameId:String, distributor:String, listener: GPCAppRatingServiceListener) {

        val params = HashMap<String, String>()

        val serviceClient = LegacyServiceClient()
        // For example, gameId "g1" and distributor "d2" request matcher.URL() followed by
        // "/appdist/g1/d2", with no query parameters.
        serviceClient.getRequest(matcher.URL() + appPath(gameId, distributor), params, {
            val dataCenterModule = ModulesManager.dataCenterModule()

            val headerMap = HashMap<String, String>()
            headerMap["Accept-Language"] = Locale.getDefault().language
            headerMap["x-gpc-uiid"] = GPCIdsManager.sharedInstance().uiid
            headerMap["x-gpc-udid"] = dataCenterModule.guestDeviceId

            headerMap
        }, { exception, _, responseString ->
            if (exception.isOccurred) {
                // A transport failure is mapped by storeError, and no store object is passed.
                listener.onResponse(storeError(exception.code.toInt()), null)
                return@getRequest
            }
            try {
                LogUtils.i(TAG, "responseString:$responseString")

                val jsonData = JSONObject(responseString)
                val error = jsonData.getJSONObject("error")
                val errCode = error.getInt("code")
                if (errCode == 0) {
                    // Any missing data, store, name, bundle_id or web_url key throws a
                    // JSONException, which is caught below and reported as 310103/20.
                    val dataObject = jsonData.getJSONObject("data")
                    val jsonStore = dataObject.getJSONObject("store")
                    val name = jsonStore.getString("name")                          //跳转商店名
                    val bundle_id = jsonStore.getString("bundle_id")                //跳转商店 bundle id
                    val clientUrl = jsonStore.getString("web_url")                  //跳转商店 url

                    val gpcDistributorAppStore = GPCDistributorAppStore(name, bundle_id, clientUrl)

                    val exception = GPCException.noneException()
                    listener.onResponse(exception, gpcDistributorAppStore)
                } else {
                    listener.onResponse(storeError(errCode), null)
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
                val exception = GPCException.exception("310103", "20")
                listener.onResponse(exception, null)
            }
        }
        )

    }

    /**
     * Maps a server or transport code to a feedback error pair and keeps the raw code as the
     * underlying exception, e.g. 5001 gives 310203/20 wrapping "5001"; unlisted codes give
     * 310201/10.
     */
    fun feedbackError(errCode: Int): GPCException {
        val errorException = GPCException.exception("$errCode")
        return when (errCode) {
            4000, 6000 -> GPCException.exception("310202", "32")
                    .underlyingException(errorException)
            5000, 5001 -> GPCException.exception("310203", "20")
                    .underlyingException(errorException)
            else -> GPCException.exception("310201", "10")
                    .underlyingException(errorException)
        }
    }

    /**
     * Same scheme as feedbackError but with the 3101xx codes used for the store lookup, e.g. 6000
     * gives 310102/32 and 123 gives 310101/10.
     */
    fun storeError(errCode: Int): GPCException {
        val errorException = GPCException.exception("$errCode")
        return when (errCode) {
            4000, 6000 -> GPCException.exception("310102", "32")
                    .underlyingException(errorException)
            5000, 5001 -> GPCException.exception("310103", "20")
                    .underlyingException(errorException)
            else -> GPCException.exception("310101", "10")
                    .underlyingException(errorException)
        }
    }

    /**
     * Each segment is added only if the one before it is present: ("g1", "") gives "/appdist/g1",
     * while ("", "d2") gives just "/appdist", because distributor is ignored when gameId is empty.
     */
    fun appPath(gameId: String?, distributor: String?): String {
        var path = "/appdist"
        if (!TextUtils.isEmpty(gameId)) {
            path += "/" + gameId!!
            if (!TextUtils.isEmpty(distributor)) {
                path += "/" + distributor!!
            }
        }
        return path
    }

    companion object {
        val TAG = "AppRatingServiceAGImpl"
    }

}
