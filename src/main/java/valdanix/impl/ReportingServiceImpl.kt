/*
 * Sends a signed complaint about another player's rule violation and reports the outcome to a
 * GPCValdaNixListener. report checks the required fields and builds the form parameters, adding
 * optional server and remark fields only when they are set. It then signs the parameters and posts
 * them. The client's three callbacks each call listener.onFinish once, with a none exception on
 * success or with an SDK error code chosen from the failure kind.
 */
package valdanix.impl

import android.text.TextUtils

import com.garbelix.sdk.valdanix.bean.GPCRuleViolation
import com.garbelix.sdk.valdanix.listener.GPCValdaNixListener
import com.garbelix.sdk.valdanix.service.ValdaNixService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.HttpParamsSigner

import java.util.HashMap

import org.json.JSONObject

/**
 * gameId is fixed for the life of the object and sent as game_id with every report.
 */
class ReportingServiceImpl(val gameId: String) :  ValdaNixService {

    /**
     * The client is nullable; if it is null, report builds the parameters but sends nothing, and
     * the listener is never called.
     */
    private var serviceClient = ModulesManager.serviceFactory().serviceClient

    override fun report(userId: String, nickname: String, gameServerId: Int, violation: GPCRuleViolation, listener: GPCValdaNixListener) {

        // The reporter's nickname and the violation's userId, content and nickname must be
        // non-empty, but the reporter's userId is not checked; a failed check throws before any
        // request.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("GameDelegate.Character.charName cannot be empty!")
        }
        if (TextUtils.isEmpty(violation.userId)
                || TextUtils.isEmpty(violation.content)
                || TextUtils.isEmpty(violation.nickname)
            ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        // Seconds taken from the millisecond clock by keeping its first 10 digits, e.g.
        // 1700000000123 becomes "1700000000".
        val timeStamp = System.currentTimeMillis().toString().substring(0, 10)
        val tempParams = mapOf("game_id" to gameId, "user_id" to userId, "nickname" to nickname, "target_user_id" to violation.userId,
                "target_nickname" to violation.nickname, "content" to violation.content, "timestamp" to timeStamp,
                "type_id" to violation.type, "resource_id" to violation.resourceId,
                "scene_type" to violation.sceneType)
        val dicParams = HashMap(tempParams)
        // A zero server id is treated as not set, so the key is left out rather than sent as "0";
        // target_server_id follows the same rule below.
        if(gameServerId != 0) dicParams["server_id"] = gameServerId.toString()
        if (!TextUtils.isEmpty(violation.remark)) {
            dicParams["remark"] = violation.remark
        }
        if (violation.serverId != 0) {
            dicParams["target_server_id"] = violation.serverId.toString()
        }
        // Signing comes after every optional field is added, so the signature covers them, but
        // "sign" itself is not part of what is signed.
        dicParams["sign"] =  HttpParamsSigner().signByOrderAsc(dicParams)

        serviceClient?.post("/report_center/report_info/complain/do", dicParams, null, object : ServiceClientResponseListener {
            // The response body is ignored; any success is reported as a none exception.
            override fun onSuccess(response: JSONObject?) {
                val exception = GPCException.noneException()
                listener.onFinish(exception)
            }

            override fun onFail(errorCode: Int) {
                // Transport failures map by code: 3000 or 4000 give 370102, 5000, 5001 or 6000
                // give 370103, and anything else gives 370101, all with "20" and the raw code
                // attached.
                val exception: GPCException =
                    when (errorCode) {
                        3000, 4000 -> {
                            GPCExceptionUtils.instantiatedException(
                                    "370102",
                                    "20",
                                    errorCode
                            )
                        }
                        6000, 5000, 5001 -> {
                            GPCExceptionUtils.instantiatedException(
                                    "370103",
                                    "20",
                                    errorCode
                            )
                        }
                        else -> {
                            GPCExceptionUtils.instantiatedException(
                                    "370101",
                                    "20",
                                    errorCode
                            )
                        }
                    }

                listener.onFinish(exception)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Every business error code gives 370104 with "10" and keeps the server's code,
                // without checking its value.
                val exception = GPCExceptionUtils.instantiatedException(
                        "370104",
                        "10",
                        businessErrorCode
                )

                listener.onFinish(exception)
            }

        })

    }
}
