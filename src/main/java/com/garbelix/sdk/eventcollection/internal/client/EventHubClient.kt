/*
 * Turns raw events into numbered packets and uploads them in batches. send turns away events by
 * mode, name prefix and filters, builds a packet with the next index, and keeps it in the stream
 * service when one is given, else in the memory queue. shouldFlush then pulls stream packets into
 * the queue, asks the trigger whether an upload is due, and if so takes the whole queue as one
 * batch and posts it. The queue and the index are shared between callers and are only touched
 * while holding the queue's lock; a failed upload puts its batch back at the front of the queue.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.DeviceUtil
import com.garbelix.util.LogUtils
import org.json.JSONArray

/**
 * Collects events into packets and sends them to the event hub at [path]: each accepted event
 * becomes a packet (named by [getPrefix]), waits in [streams] or in memory, and goes out when the
 * trigger says so. [disasterEvent]/[disasterParams] name an event to send when an upload fails.
 */
abstract class EventHubClient(
    val context: Context,
    private val mode: EventCollectionConfig.Mode,
    private val streams: IStreamService?,
    private val triggerManager: com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger,
    private val filters: ArrayList<EventFilter>?,
    val provider: EventPacketContextProvider,
    private val path: String?,
    private val disasterEvent: String?,
    private val disasterParams: String?,
    var eventLimitConfig: EventLimitConfig?,
    var vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
    val proxy: GPCEventCollectionCompatProxy,
) {
    companion object {
        private const val TAG = "EventHubClient"
    }

    var ip: String = ""
    val gameVersionName: String = DeviceUtil.getAppVersionName(context) ?: ""
    val gameVersionCode: String = DeviceUtil.getAppVersionCode(context).toString()
    /**
     * Packets waiting to be uploaded; every read or write of it, and of index, happens under its
     * lock.
     */
    private val queue = ArrayList<EventPacket>()
    /**
     * Counts packets built by this client: the first gets 0, the next 1, and so on, including
     * packets the stream then refuses.
     */
    private var index = 0

    abstract fun getPrefix(): String

    abstract fun createEventPacket(event: RawEvent, idx: Int): EventPacket

    open fun onEventHubInit() {}

    /**
     * Clears only the memory queue; packets held by the stream service are left alone.
     */
    open fun onDestroy() {
        synchronized(queue) { queue.clear() }
    }

    open fun updateActivity(activity: Activity?) {}

    open fun onUserIdChange(oldUserId: String?, newUserId: String) {}

    open fun onUserIdChanged(oldUserId: String?, newUserId: String) {}

    open fun onSessionIdChange(oldSessionId: String?, newSessionId: String) {}

    open fun onGameIdChanged(oldGameId: String?, newGameId: String) {}

    /** Queues the event; false when it is turned away (collection off, filtered, or not of this hub). */
    fun send(event: RawEvent, escalation: GPCEventEscalation, importance: GPCEventImportance): Boolean {
        // With a prefix of "sdk_", for example, an event named "game_start" is dropped even when
        // collection is on and no filter objects.
        if (mode != EventCollectionConfig.Mode.Normal || !event.name.startsWith(getPrefix())
            || filters?.any { !it.accept(event) } == true) {
            LogUtils.w(TAG, "event dropped: ${event.name}")
            return false
        }
        val packet = synchronized(queue) { createEventPacket(event, index++) }
        // With a stream, its write result decides whether the packet is kept; without one, the
        // packet joins the memory queue. Only kept packets can lead to a flush.
        val kept = streams?.write(packet) ?: synchronized(queue) { queue.add(packet) }
        if (kept) {
            shouldFlush(packet, importance)
        }
        return kept
    }

    /** Sends what is queued when the trigger says it is due. */
    fun shouldFlush(packet: EventPacket, importance: GPCEventImportance? = null) {
        val due = synchronized(queue) {
            // Stream packets join the memory queue first so the trigger's count includes them;
            // this happens even when no upload turns out to be due.
            streams?.drain()?.let { queue.addAll(it) }
            // Because synchronized is inline, this return leaves shouldFlush itself, so nothing is
            // posted when the trigger declines.
            if (!triggerManager.shouldUpload(packet, queue.size, importance)) return
            // Copying and clearing under the lock makes the batch final; packets queued during the
            // upload start the next batch.
            ArrayList(queue).also { queue.clear() }
        }
        val events = JSONArray()
        due.forEach { events.put(it.stringify()) }
        // The batch goes as one form field, "events", holding a JSON array whose items are each
        // packet's JSON text as a string, not nested objects.
        ModulesManager.serviceFactory().service.postRequest(path, HashMap(), hashMapOf("events" to events.toString()),
            15000, 15000, GPCDefaultRequestHeaders()) { exception: GPCException, _, _ ->
            if (exception.isOccurred) {
                LogUtils.e(TAG, "upload failed: ${exception.code}")
                if (disasterEvent != null) {
                    LogUtils.w(TAG, "$disasterEvent $disasterParams")
                }
                // Putting the batch back at index 0 keeps it ahead of packets queued meanwhile, so
                // it goes out first when a later flush is due.
                synchronized(queue) { queue.addAll(0, due) }
            }
        }
    }
}
