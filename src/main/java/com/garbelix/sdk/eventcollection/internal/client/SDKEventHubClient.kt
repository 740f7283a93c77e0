/*
 * Builds and sends SDK-side device and session events on top of the shared event hub client. Raw
 * events are wrapped in composite-value packets that carry a fresh packet context, the ip, an
 * index and the game version fields. On hub init a device event is sent only if its condition
 * passes, and then shouldFlush runs with an empty packet. getDeviceEvent picks a plain or detailed
 * device event from the VIP config or the general limit config. User, session and game ID
 * callbacks resend events, and the activity reference is kept in step through updateActivity and
 * onDestroy.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.device.GeneralGenerativeRule
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveDetailedEvent
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils
import org.json.JSONObject

class SDKEventHubClient(
    var activity: Activity?,
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    streams: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    path: String?,
    disasterEvent: String?,
    disasterParams: String?,
    limitConfig: EventLimitConfig?,
    vipsConfig: EventLimitWithIGXIDConfig?,
    proxy: GPCEventCollectionCompatProxy
) : EventHubClient(
    context,
    mode,
    streams,
    triggerManager,
    filters,
    provider,
    path,
    disasterEvent,
    disasterParams,
    limitConfig,
    vipsConfig,
    proxy) {

    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    override fun getPrefix(): String {
        return "sdk."
    }

    /**
     * Each call asks the provider for a new packet context, so packets never share one; the ip and
     * game version values come from the inherited client state.
     */
    override fun createEventPacket(event: RawEvent, idx: Int): EventPacket {
        val eventPacketContext = provider.createEventPacketContext()
        return EventWithCompositeValuePacket(
            eventPacketContext,
            event,
            ip,
            idx,
            gameVersionName,
            gameVersionCode
        )
    }

    /**
     * Nothing is sent when generateByCondition returns null. After a successful send the sent
     * value is passed to update, so the device event's own record follows what actually went out.
     */
    private fun sendDeviceEventByCondition() {
        val deviceEvent: AbstractDeviceEvent = getDeviceEvent()
        var event = deviceEvent.generateByCondition(activity)
        event?.let {
            LogUtils.d(TAG, "should send DeviceEvent.")
            if (send(it, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                deviceEvent.update(it.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        } ?: kotlin.run {
            LogUtils.d(TAG, "should not send DeviceEvent!")
        }
    }

    /**
     * Returns the detailed event only when the applicable config is valid and isSDKDetail equals
     * 1. For example, a listed VIP with isSDKDetail = 1 gets the detailed event. A listed VIP
     * whose VIP config is not valid gets the plain event, even if the general config says 1,
     * because the general config is never consulted for VIPs.
     */
    fun getDeviceEvent(): AbstractDeviceEvent {
        var bResultFlag = false
        var bFlag = true

        // 1）优先获取VIP玩家配置参数
        // 1.1判断是不是vip玩家
        val vipEventHitUserId: Boolean = vipsEventLimitConfig != null && run {
            LogUtils.d(TAG,"")
            if (vipsEventLimitConfig != null) {
                // A match needs a non-null userIds list and a non-empty current user ID; the
                // comparison is exact and case-sensitive.
                if (vipsEventLimitConfig!!.userIds != null && !TextUtils.isEmpty(
                        proxy.getUserID()
                    )
                ) {
                    for (userlistItem: String? in vipsEventLimitConfig!!.userIds) {
                        if (proxy.getUserID().equals(userlistItem, ignoreCase = false)) {
                            LogUtils.d(TAG, "Is vip player")

                            return@run true
                        }
                    }
                }

                return@run false
            }

            return@run false

        }


        // 1.2 是vip玩家
        if (vipEventHitUserId == true) {
            // 1）判断eventLimitWithIGXIDConfig是否有效
            // 2）如果有效，判断vip玩家该参数是否开启； 开启-->走enhance途径 ； 关闭-->走normal途径
            if (null != vipsEventLimitConfig) {
                if (vipsEventLimitConfig!!.isSDKDetailValid()) {
                    bResultFlag = vipsEventLimitConfig!!.isSDKDetail == 1
                    LogUtils.d(TAG, "vipsEventLimitConfig isSDKDetailValid:$bResultFlag")
                }
            }
            // bFlag true selects the plain SDKDeviveEvent, so any missing or invalid config falls
            // back to plain.
            bFlag = !bResultFlag

        } else {
            if (null != eventLimitConfig) {
                if (eventLimitConfig!!.isSDKDetailValid()) {
                    bResultFlag = eventLimitConfig!!.isSDKDetail == 1
                    LogUtils.d(TAG, "eventLimitConfig isSDKDetailValid:$bResultFlag")
                }
            }
            bFlag = !bResultFlag
        }

        if (bFlag == true) {
            LogUtils.d(TAG, "SDKDeviveEvent")
            return SDKDeviveEvent(context, GeneralGenerativeRule(context, provider))

        } else {
            LogUtils.d(TAG, "SDKDeviveDetailedEvent")
            return SDKDeviveDetailedEvent(context, GeneralGenerativeRule(context, provider))
        }

    }

    /**
     * The conditional device event is queued before the empty-packet flush check, so it can be
     * included in that flush.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        sendDeviceEventByCondition()
        shouldFlush(EmptyEventPacket())
    }

    override fun onDestroy() {
        // The activity is cleared after the base cleanup, so any later device event generation
        // receives a null activity.
        super.onDestroy()
        activity = null
    }

    override fun updateActivity(activity: Activity?) {
        super.updateActivity(activity)
        this.activity = activity
    }

    override fun onUserIdChange(oldUserId: String?, newUserId: String) {
        LogUtils.d(TAG, "onIGXIdChanged: $oldUserId, $newUserId")
        // Sends only when the old ID is null or empty and the new one is not. For example, null to
        // "42" sends, but "41" to "42" does not.
        if (TextUtils.isEmpty(oldUserId) && !TextUtils.isEmpty(newUserId)) {
            LogUtils.d(TAG, "sendDeviceEvent user first login")
            sendDeviceEvent()
        }
    }

    override fun onUserIdChanged(oldUserId: String?, newUserId: String) {
        LogUtils.d(TAG, "onUserIdChanged: $oldUserId, $newUserId")
        sendDeviceEvent()
    }

    override fun onSessionIdChange(oldSessionId: String?, newSessionId: String) {
        LogUtils.d(TAG, "onSessionIdChange: $oldSessionId, $newSessionId")
        sendGameSessionEvent()
    }

    override fun onGameIdChanged(oldGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $oldGameId, $newGameId")
        sendDeviceEvent()
    }

    /**
     * Unlike sendDeviceEventByCondition, this skips shouldGenerate and always builds and sends the
     * event; update runs only when send reports success.
     */
    fun sendDeviceEvent() {
        val deviceEvent: AbstractDeviceEvent = getDeviceEvent()
        var event = deviceEvent.generate(activity)
        if (send(event, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
            deviceEvent.update(event.value)
            LogUtils.d(TAG, "record device Event success.")
        } else {
            LogUtils.e(TAG, "record device Event error!!")
        }
    }

    /**
     * The session event carries an empty JSON body, and the send result is ignored, with no update
     * step.
     */
    fun sendGameSessionEvent() {
        var event = GPCInternalEvent("sdk.game.session.created", JSONObject())
        send(event, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)
    }
}
