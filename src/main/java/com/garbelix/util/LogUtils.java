/*
 * Wraps the JLogUtils logger behind static methods that drop every message while sEnable is false,
 * so one flag silences all levels at once. Setup runs init first, then loadDefaultLogAdapters,
 * which adds the library defaults plus a GPCQALogAdapter unless sIsLoadDefaultLogAdapters was
 * cleared beforehand. Short forms either funnel into the three-argument forms or go straight to
 * JLogUtils, and the topic helpers route through i with a fixed tag. Debug mode is held by
 * GPCSDKFundamental; the debug methods here only forward to it.
 */
package com.garbelix.util;

import android.content.Context;

import com.garbelix.sdk.GPCSDKFundamental;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogAdapter;
import com.garbelix.util.log.adapter.GPCQALogAdapter;
import com.garbelix.util.log.format.GPCQALogFormat;

/**
 * descriptor:轻量封装的日志工具
 */
public class LogUtils {

    /**
     * 如果开启这个开关，默认会加载GPCQALogAdapter
     **/
    public static boolean sIsLoadDefaultLogAdapters = true;
    private static Context context;
    public static final String MODULE_APPCONF = "AppConf";

    /**
     * Every logging method below reads the flag on each call, so switching it off stops output
     * without removing any adapter.
     */
    public static void setEnabel(boolean enable) {
        sEnable = enable;
    }

    public static boolean sEnable = true;

    @Deprecated
    public static boolean isDebugMode() {
        return GPCSDKFundamental.isDebugMode();
    }

    @Deprecated
    public static void setDebugMode(boolean enable) {
        GPCSDKFundamental.setDebugMode(enable);
    }

    public static void setDebugModel(boolean enable) {
        setDebugMode(enable);
    }

    public static void init(Context context) {
        JLogUtils.ANCHOR = "GPC";
        JLogUtils.init(context);
        // Forces debug mode off, so a setDebugMode(true) made before init is undone; enable debug
        // mode only after init.
        setDebugMode(false);
    }

    public static void loadDefaultLogAdapters() {
        // To keep the default adapters out, clear the flag before this runs; once they are added,
        // only clearLogAdapters removes them.
        if (!sIsLoadDefaultLogAdapters) return;
        JLogUtils.loadDefaultLogAdapters();
        // Added after the library defaults, so the QA adapter works alongside them rather than
        // replacing them.
        JLogUtils.addLogAdapter(new GPCQALogAdapter(new GPCQALogFormat()));
    }

    public static void setShadowIsLoadDefaultLogAdapters(boolean loadDefaultLogAdapter) {
        sIsLoadDefaultLogAdapters = loadDefaultLogAdapter;
    }

    public static void addLogAdapter(JLogAdapter adapter) {
        JLogUtils.addLogAdapter(adapter);
    }

    public static void clearLogAdapters() {
        JLogUtils.clearLogAdapters();
    }

    /**************************第一层封装*************************************/

    public static void v(String tag, String msg) {
        if (!sEnable) return;
        JLogUtils.v(tag, msg);
    }


    public static void d(String msg) {
        if (!sEnable) return;
        // Logs under an empty tag.
        d("", msg);
    }

    public static void d(String tag, String msg) {
        if (!sEnable) return;
        JLogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!sEnable) return;
        JLogUtils.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!sEnable) return;
        w(tag, msg, null);
    }

    public static void e(String tag, String msg) {
        // There is no flag check here because the three-argument e it calls checks sEnable itself.
        e(tag, msg, null);
    }

    /**************************第二层封装*************************************/

    public static void d(String tag, String msg, Throwable throwable) {
        if (!sEnable) return;
        JLogUtils.d(tag, msg, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (!sEnable) return;
        JLogUtils.i(tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (!sEnable) return;
        JLogUtils.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (!sEnable) return;
        JLogUtils.e(tag, msg, throwable);
    }

    /**************************高级封装*************************************/

    public static void logFlow(String tag, String msg) {
        if (!sEnable) return;
        // Folds the caller's tag into the message under the shared "_Flow_" tag at info level,
        // e.g. tag "Pay" and msg "start" log "[Pay] start".
        i("_Flow_", String.format("[%s] %s", tag, msg));
    }


    public static void logHTTP(String msg) {
        // This and the next two helpers have no flag check of their own; i checks sEnable.
        i("_HTTP_", msg);
    }

    public static void logPay(String msg) {
        i("_PAY_", msg);
    }

    public static void logAccount(String msg) {
        i("_ACCOUNT_", msg);
    }

    /**
     * 输出异常
     */
    public static void e(String tag, GPCException exception) {
        if (!sEnable) return;
        // Skips null and the "none" value that marks success (SDKTask reports
        // GPCException.noneException() on success), so only real errors are logged.
        if (exception != null && !exception.isNone()) {

            // Logs only the exception's toString with no throwable, so no stack trace is printed.
            e(tag, "occurs Exception:" + exception.toString(), null);
        }
    }

}
