package com.garbelix.util;

/**
 * Business flow lines, logged under the QA flow tag.
 */
public class BusinessFlowLogger {

    public static void logi(String tag, String msg) {
        LogUtils.logFlow(tag, msg);
    }

    public static void logw(String tag, String msg) {
        // Warnings don't go through logFlow. They use the "_Flow_" tag with the caller's tag in
        // brackets, e.g. "[Pay] timeout".
        LogUtils.w("_Flow_", String.format("[%s] %s", tag, msg));
    }
}
