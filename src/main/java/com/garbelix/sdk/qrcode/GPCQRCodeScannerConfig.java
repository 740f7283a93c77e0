package com.garbelix.sdk.qrcode;

import java.io.Serializable;

/**
 * How the scanner looks: its frame's colour, an operation panel layout to use instead of the
 * default one (0: default), and the animations of the scanner page.
 */
public class GPCQRCodeScannerConfig implements Serializable {

    /**
     * borderColor is a colour int; the other fields are resource ids.
     */
    public int borderColor;
    public int layoutId;
    public int activityInAnimationResId;
    public int activityOutAnimationResId;
}
