package com.garbelix.operations.base;

import com.garbelix.operations.helper.GPCSyncConfigration;

/**
 * What the ops side knows at run time: the last configuration synchronised from the SDK, and how
 * its web pages are shown.
 */
public class RunningTimeConfiguration {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final RunningTimeConfiguration INSTANCE = new RunningTimeConfiguration();

    /**
     * Starts empty, so readers see a configuration object even before the first sync.
     */
    private GPCSyncConfigration syncConfigration = new GPCSyncConfigration();
    private boolean intentModel;
    private boolean tshDialogModel;

    public static RunningTimeConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the whole object; synchronized with the getter, so readers see either the old or
     * the new configuration.
     */
    public synchronized void syncConfigration(GPCSyncConfigration conf) {
        syncConfigration = conf;
    }

    public synchronized GPCSyncConfigration getSyncConfigration() {
        return syncConfigration;
    }

    public boolean isIntentModel() {
        return intentModel;
    }

    public boolean isTSHDialogModel() {
        return tshDialogModel;
    }
}
