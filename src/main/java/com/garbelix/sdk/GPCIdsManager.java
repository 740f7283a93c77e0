package com.garbelix.sdk;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;

import java.util.UUID;

/**
 * The ids the SDK sends about this installation: the UIID (made on first use and kept) and the
 * advertising id, which the game hands over once it has it.
 */
public class GPCIdsManager {
    private static GPCIdsManager instance;
    private String uiid;
    private String adid = "";

    public static synchronized GPCIdsManager sharedInstance() {
        if (instance == null) {
            instance = new GPCIdsManager();
        }
        return instance;
    }

    public synchronized String getUIID() {
        if (uiid == null) {
            // Without a context yet, returns empty and caches nothing, so a later call still reads
            // or makes the id.
            if (ModulesManager.getContext() == null) {
                return "";
            }
            LocalStorage storage = new LocalStorage(ModulesManager.getContext(), "gpc_ids");
            uiid = storage.readString("uiid");
            // With no stored id, a new random UUID is made and kept for later runs.
            if (uiid.isEmpty()) {
                uiid = UUID.randomUUID().toString();
                storage.writeString("uiid", uiid);
            }
        }
        return uiid;
    }

    public synchronized String getADID() {
        return adid;
    }

    public synchronized void setADID(String adid) {
        // Null is kept as empty, so getADID never returns null.
        this.adid = adid == null ? "" : adid;
    }
}
