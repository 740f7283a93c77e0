package com.garbelix.primemembership;

public interface PrimeMembershipUnreadMessageCallback {
    /**
     * @param showEntry whether the game shows the membership entry
     * @param notice    whether the entry carries a badge
     */
    void onResult(boolean showEntry, boolean notice);
}
