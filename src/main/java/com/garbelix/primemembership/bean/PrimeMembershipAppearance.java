package com.garbelix.primemembership.bean;

import com.garbelix.tsh.bean.TSHybridAppearance;

/**
 * The host's look for the membership panel's header: the same back and exit icons and background
 * colour as the help panels'.
 */
public class PrimeMembershipAppearance extends TSHybridAppearance {
}
