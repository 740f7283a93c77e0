package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.adapter.JFileLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogcatAdapter;
import com.garbelix.sdk.jarvis.utils.log.adapter.JUnconditionalLogcatAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.format.JLogcatFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志工具類
 * 此類支持自定義多種實作, 預設使用
 * {@link JUnconditionalLogcatAdapter} 與 {@link JLogcatFormat}
 * <br/>
 * 對於自定義實作, 會添加到{@link #sLogBridges}中, 可透過{@link #addLogAdapter(JLogAdapter)}來添加
 * {@link #clearLogAdapters()} 清除所有的實作
 * <br/>
 * 每一次記錄日誌的行為都會遍歷所有可用的實作, 如果不想讓日誌記錄在某個實作, 只需要清除對應的實作
 */
public class JLogUtils {

    public static String ANCHOR = "GPC";

    private static Context context;

    private static List<JLogAdapter> sLogBridges = new ArrayList<>();

    static {
        // This static block runs after the field initializer, so the list starts with exactly one
        // unconditional logcat adapter.
        sLogBridges = new ArrayList<>();

        sLogBridges.add(new JUnconditionalLogcatAdapter(new JLogcatFormat()));
    }

    private static boolean sIsDebugMode = false;

    /**
     * 添加一個log的實作
     *
     * @param adapter {@link JLogAdapter}
     */
    public static void addLogAdapter(JLogAdapter adapter) {
        sLogBridges.add(adapter);
    }

    /**
     * 清除所有Log相關實作
     */
    public static void clearLogAdapters() {
        // A new list replaces the old one, so a log() loop already in progress keeps iterating the
        // old list.
        sLogBridges = new ArrayList<JLogAdapter>();
    }

    /**
     * {@link Log#d(String, String)}
     *
     * @param msg message
     */
    public static void d(String msg) {
        // An empty tag is passed on to the adapters unchanged.
        d("", msg);
    }

    /**
     * {@link Log#e(String, String)}
     *
     * @param tag tag
     * @param msg message
     */
    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * {@link Log#i(String, String)}
     *
     * @param tag tag
     * @param msg message
     */
    public static void i(String tag, String msg) {
        log(new JLogEntity(tag, msg, Log.INFO, null));

    }

    /**
     * 初始化, 並清除所有已添加的實作
     *
     * @param context Android {@link Context}
     */
    public static void init(Context context) {
        JLogUtils.context = context;

        // init drops every adapter, including the default one added at class load; call
        // loadDefaultLogAdapters or addLogAdapter afterwards, or nothing is logged.
        sLogBridges = new ArrayList<JLogAdapter>();
    }

    /**
     * @return 是否为debug模式
     */
    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * 加载默認的日志實作
     */
    public static void loadDefaultLogAdapters(){
        // Uses the context stored by init; before init it is null.
        JLogcatAdapter logcatAdapter = new JLogcatAdapter(context);
        sLogBridges.add(logcatAdapter);

        JFileLogAdapter fileLogAdapter = new JFileLogAdapter(context);
        sLogBridges.add(fileLogAdapter);
    }

    /**
     * 每一次記錄日誌的行為都通過這個方法來實現
     *
     * @param entity log數據
     */
    private static void log(JLogEntity entity) {
        try {
            // The size is read once, so adapters added while this loop runs are not visited in
            // this call.
            int count = sLogBridges.size();

            JLogAdapter adapter;
            for (int i = 0; i < count; i++) {
                try {
                    adapter = sLogBridges.get(i);
                    // Each adapter gets its own clone, so one adapter changing the entity does not
                    // affect the next. An exception from one adapter is swallowed and the loop
                    // goes on.
                    adapter.log(entity.clone());
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 設置是否為Debug模式
     *
     * @param isDebugMode <code>true</code> 为Debug模式
     */
    public static void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }

    /**
     * {@link Log#v(String, String)}
     *
     * @param tag tag
     * @param msg message
     */
    public static void v(String tag, String msg) {
        log(new JLogEntity(tag, msg, Log.VERBOSE, null));
    }

    /**
     * {@link Log#w(String, String)}
     *
     * @param tag tag
     * @param msg message
     */
    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    /**
     * {@link Log#d(String, String)}
     *
     * @param tag tag
     * @param msg message
     */
    public static void d(String tag, String msg) {
        log(new JLogEntity(tag, msg, Log.DEBUG, null));
    }

    /**
     * {@link Log#e(String, String, Throwable)}
     *
     * @param tag tag
     * @param msg message
     * @param e   Throwable
     */
    public static void e(String tag, String msg, Throwable e) {
        log(new JLogEntity(tag, msg, Log.ERROR, e));
    }

    /**
     * {@link Log#w(String, String, Throwable)}
     *
     * @param tag tag
     * @param msg message
     * @param e   Throwable
     */
    public static void w(String tag, String msg, Throwable e) {
        log(new JLogEntity(tag, msg, Log.WARN, e));
    }

    /**
     * {@link Log#i(String, String, Throwable)}
     *
     * @param tag tag
     * @param msg message
     * @param e   Throwable
     */
    public static void i(String tag, String msg, Throwable e) {
        log(new JLogEntity(tag, msg, Log.INFO, e));
    }

    /**
     * {@link Log#d(String, String, Throwable)}
     *
     * @param tag tag
     * @param msg message
     * @param e   Throwable
     */
    public static void d(String tag, String msg, Throwable e) {
        log(new JLogEntity(tag, msg, Log.DEBUG, e));

    }
}
