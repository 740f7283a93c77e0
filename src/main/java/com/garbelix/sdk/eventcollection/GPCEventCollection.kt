/*
 * Module that owns one SDK event hub client, built with the main activity, the module context,
 * Normal mode, an UploadingTrigger and the "/eventhub/v4/collect" path. When constructed it
 * registers itself with ModulesManager and starts the client, then passes user, game and session
 * id changes and the destroy call straight on to the client.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.client.SDKEventHubClient
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.sdk.utils.modules.BaseModule
import com.garbelix.sdk.utils.modules.ModulesManager

/**
 * The SDK's own analytics: a hub client that sends the device event when it starts and follows
 * the player, game and session ids that the SDK hands on.
 */
class GPCEventCollection : BaseModule() {

    /**
     * Built as a property initializer, which Kotlin runs before the init block below, so the
     * client already exists when init starts it.
     */
    val client = SDKEventHubClient(
        GPCConfigurationManager.sharedInstance().configuration().mainActivity,
        ModulesManager.getContext(),
        EventCollectionConfig.Mode.Normal,
        null,
        UploadingTrigger(),
        null,
        EventPacketContextProvider(),
        "/eventhub/v4/collect",
        null,
        null,
        null,
        null,
        object : GPCEventCollectionCompatProxy {
            // Reads the current session on each call, so the id follows logins and logouts; null
            // when there is no session.
            override fun getUserID(): String? = GPCSessionManager.sharedInstance().currentSession()?.userId
        })

    init {
        ModulesManager.register(this)
        client.onEventHubInit()
    }

    override fun onUserIdChange(oldUserId: String?, newUserId: String) = client.onUserIdChange(oldUserId, newUserId)

    /**
     * Forwards to the client's onGameIdChanged, its only game id hook.
     */
    override fun onGameIdChange(oldGameId: String?, newGameId: String) = client.onGameIdChanged(oldGameId, newGameId)

    override fun onSessionIdChange(oldSessionId: String?, newSessionId: String) = client.onSessionIdChange(oldSessionId, newSessionId)

    override fun onDestroy() = client.onDestroy()
}
