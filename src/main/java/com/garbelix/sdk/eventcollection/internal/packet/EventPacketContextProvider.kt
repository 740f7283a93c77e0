package com.garbelix.sdk.eventcollection.internal.packet

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.utils.modules.ModulesManager

/** Reads the packet ids from the SDK: the game, the install (UIID) and the device (UDID). */
open class EventPacketContextProvider {
    /**
     * A missing id becomes an empty string, never null. The timestamp is taken on each call, in
     * epoch milliseconds.
     */
    open fun createEventPacketContext() = EventPacketContext(
        GPCConfigurationManager.sharedInstance().configuration().gameId ?: "",
        getUIID(), getUDID(), System.currentTimeMillis()
    )

    open fun getUIID(): String = GPCIdsManager.sharedInstance().uiid ?: ""
    /**
     * Both ids are always empty here; a subclass may override them.
     */
    open fun getADID(): String = ""
    open fun getUDID(): String = ModulesManager.dataCenterModule().guestDeviceId ?: ""
    open fun getOAID(): String = ""
}
