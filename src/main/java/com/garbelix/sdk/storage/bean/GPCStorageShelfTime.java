package com.garbelix.sdk.storage.bean;

/**
 * How many days an uploaded file is kept; an upload without one is kept on the protracted store.
 */
public class GPCStorageShelfTime {

    private final int days;

    /**
     * days is not checked; zero or negative values are kept as given.
     */
    public GPCStorageShelfTime(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }
}
