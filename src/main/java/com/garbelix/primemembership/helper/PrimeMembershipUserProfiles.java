/*
 * Parses the membership profile's JSON text into int flags and an optional notice; create is what
 * fills the fields.
 */
package com.garbelix.primemembership.helper;

import org.json.JSONObject;

/**
 * The player's membership profile: {"show_entry", "is_prime", "cache_ttl" (s), "notice": {"show"}}.
 */
public class PrimeMembershipUserProfiles {
    private int showEntry;
    private int isPrime;
    private int cacheTtl;
    private Notice notice;

    public static class Notice {
        private int show;

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }
    }

    /** Null when the text is no profile. */
    public static PrimeMembershipUserProfiles create(String data) {
        try {
            JSONObject json = new JSONObject(data);
            PrimeMembershipUserProfiles profiles = new PrimeMembershipUserProfiles();
            // show_entry is required: if it is missing or not a number, this throws and create
            // returns null, while the other keys fall back to 0.
            profiles.showEntry = json.getInt("show_entry");
            profiles.isPrime = json.optInt("is_prime");
            profiles.cacheTtl = json.optInt("cache_ttl");
            // A missing notice object leaves getNotice returning null, so callers must check
            // before reading show.
            JSONObject notice = json.optJSONObject("notice");
            if (notice != null) {
                profiles.notice = new Notice();
                profiles.notice.show = notice.optInt("show");
            }
            return profiles;
        } catch (Exception e) {
            return null;
        }
    }

    public int getShowEntry() {
        return showEntry;
    }

    public int getIsPrime() {
        return isPrime;
    }

    public int getCacheTtl() {
        return cacheTtl;
    }

    public Notice getNotice() {
        return notice;
    }
}
