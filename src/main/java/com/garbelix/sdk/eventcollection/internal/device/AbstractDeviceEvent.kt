/*
 * Defines the base for device events. Subclasses supply the event name, the JSON value, a send
 * condition and an update hook. generate always wraps the value in a GPCInternalEvent, while
 * generateByCondition returns null when shouldGenerate rejects the value. ESCALATION and
 * IMPORTANCE are shared send parameters used by callers.
 */
package com.garbelix.sdk.eventcollection.internal.device

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.utils.common.SDKMetaUtil
import com.garbelix.sdk.utils.modules.ContextModule
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractDeviceEvent(val context: Context) {
    companion object {
        val ESCALATION = GPCEventEscalation.LEVEL_2
        val IMPORTANCE = GPCEventImportance.CRUCIAL
        private const val TAG = "AbstractDeviceEvent"
    }

    open fun generate(activity: Activity?): RawEvent {
        LogUtils.d(TAG, "generate")
        val value = value(activity)
        return GPCInternalEvent(eventName(), value)
    }

    open fun generateByCondition(activity: Activity?): RawEvent? {
        LogUtils.d(TAG, "generateByCondition")
        // The value is built even when the condition later rejects it, so value() runs on every
        // check.
        val value = value(activity)
        return if (shouldGenerate(value)) {
            GPCInternalEvent(eventName(), value)
        } else null
    }

    abstract fun eventName(): String

    abstract fun value(activity: Activity?): JSONObject

    abstract fun update(value: JSONObject?)

    abstract fun shouldGenerate(value: JSONObject?): Boolean

    @Throws(JSONException::class)
    open fun sdksParts(): JSONArray {
        val contextModule: ContextModule? = ModulesManager.contextModule()
        return SDKMetaUtil.getJson(contextModule?.sdkMeta)
    }
}
