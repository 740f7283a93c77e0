/*
 * Builds one flat JSON object of common keys shared by event data, grouped into app, device,
 * hardware, user preference and system sections. value() passes the same object through the five
 * section methods in a fixed order, and a failure in one section is logged without stopping the
 * later ones. Most values go through the put overloads, which store numbers as strings and write
 * "N/A" in place of missing or out-of-range values. Screen and inset arrays are stored as
 * serialized JSON strings, not nested arrays. sdksParts builds a separate array that value() does
 * not include.
 */
package com.garbelix.sdk.jarvis.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.JNetworkUtils;
import com.garbelix.operations.utils.NotchScreenUtils;
import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：ECEC(event common parts)为了开发规范，同时减少事件数据量，把多个事件都共有的键值给组合起来的帮助类<br>
 */
public class JECHelper {

    private static final String TAG = "JECHelper";

    //用于那些真的得不到的值的替代值
    private static final String NA = "N/A";

    /**
     * Each section method adds keys to the object it receives and returns it, so the reassignments
     * keep a single growing object. A null activity still yields a result, with "N/A" screen sizes
     * and no cutout keys.
     */
    public static JSONObject value(Context context, Activity activity) {
        JSONObject jParts = new JSONObject();

        try {
            jParts = appParts(context, jParts);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        try {
            jParts = deviceParts(context, jParts);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        try {
            jParts = hardwareParts(context, activity, jParts);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        try {
            jParts = preferenceParts(context, jParts);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        try {
            jParts = softwareParts(context, jParts);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        return jParts;
    }

    /**
     * Through the int put, the emulator flag is stored as the string "1" or "0".
     */
    public static JSONObject deviceParts(Context context, JSONObject jParts) {

        String key = "device_model_name";
        put(jParts, key, Build.MODEL);

        key = "device_brand_name";
        put(jParts, key, Build.BRAND);

        key = "device_is_emulator";
        if (JDeviceUtil.isEmulator(context)) {
            put(jParts, key, 1);
        } else {
            put(jParts, key, 0);
        }

        key = "device_platform_name";
        put(jParts, key, "android");
        return jParts;
    }

    /**
     * 功能描述：时间线中事件数据的通用键值，对应的值都是与 “应用” 相关的<br>
     *
     * @param context 用于获取系统信息
     * @param jParts  已有的通用键值，可以为空
     * @return null不处理
     */
    public static JSONObject appParts(Context context, JSONObject jParts) {
        // This section calls jParts.put directly, so the "N/A" substitution of the put helpers
        // does not apply, and the version code is turned into a string by hand. If any step
        // throws, the keys already written stay and the rest are skipped.
        try {
            String packageName = JDeviceUtil.getAppPackageName(context);
            String key = "app_id";
            jParts.put(key, packageName);

            key = "app_store_id";
            jParts.put(key, packageName);

            key = "app_version_name";
            String appVersion = JDeviceUtil.getAppVersionName(context);
            jParts.put(key, appVersion);

            key = "app_version_code";
            int verCode = JDeviceUtil.getAppVersionCode(context);
            jParts.put(key, verCode + "");
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        return jParts;
    }

    /**
     * 功能描述：时间线中事件数据的通用键值，对应的值都是与 “硬件” 相关的<br>
     *
     * @param context 用于获取系统信息
     * @param jParts  已有的通用键值，可以为空
     * @return null不处理
     */
    public static JSONObject hardwareParts(Context context, Activity activity, JSONObject jParts) {

        // Only JSONException is caught here. Any other exception from a device query leaves this
        // method and is caught in value(), so every key after the failing step is missing.
        try {
            String key = "battery_capacity_number";
            put(jParts, key, JDeviceUtil.getBatteryCapacity(context));

            key = "cpu_cores_number";
            int cpuCores = JDeviceUtil.getCPUNumCores();
            put(jParts, key, cpuCores);

            key = "cpu_basic_frequency_number";
            int cpuFrequency = JDeviceUtil.getCPUMaxFreqKHz();
            put(jParts, key, cpuFrequency);

            key = "cpu_name";
            String cpuName = JDeviceUtil.getCPUName();
            put(jParts, key, cpuName);

            int height;
            int width;

            key = "ram_size_number";
            long ramSize = JDeviceUtil.getTotalMemory(context);
            // With the long overload, a size of 0 becomes "N/A", unlike the int overload, which
            // keeps 0 as "0".
            put(jParts, key, ramSize);

            key = "onboard_storage_size_number";
            long systemStorageSize = JDeviceUtil.getSystemTotalStorageSize();
            put(jParts, key, systemStorageSize);

            key = "external_storage_size_number";
            long externalStorageSize = JDeviceUtil.getExternalTotalStorageSize();
            put(jParts, key, externalStorageSize);

            JSONArray jArray;
            // Both numbers are added as strings. Width 1080 and height 2340 give
            // "[\"1080\",\"2340\"]", while a null activity gives -1 twice, which becomes
            // "[\"N/A\",\"N/A\"]".
            key = "screen_logical_resolution_value";
            jArray = new JSONArray();
            if (activity != null) {
                width = JDeviceUtil.getSystemScreenWidth(activity);
                height = JDeviceUtil.getSystemScreenHeight(activity);
                put(jArray, width);
                put(jArray, height);
            } else {
                put(jArray, -1);
                put(jArray, -1);
            }
            jParts.put(key, jArray.toString());

            key = "screen_physical_resolution_value";
            jArray = new JSONArray();
            width = JDeviceUtil.getRealScreenWidth(context);
            height = JDeviceUtil.getRealScreenHeight(context);
            put(jArray, width);
            put(jArray, height);
            jParts.put(key, jArray.toString());

            // For example, 6.4 is written as "6.40", and 0 becomes "N/A".
            key = "screen_size_number";
            double screenSize = JDeviceUtil.getScreenSize(context);
            put(jParts, key, screenSize);

            key = "screen_dpi_number";
            int dpi = JDeviceUtil.getScreenDensityDpi(context);
            put(jParts, key, dpi);

            // With a null activity neither cutout key is written. Otherwise the flag is 1 or 0,
            // and the inset key is added only for notched screens.
            key = "screen_cutouts_value";
            final NotchScreenUtils.Companion companion = NotchScreenUtils.Companion;
            if (activity == null) {
                JLogUtils.w(TAG, "activity is null.");
            } else if (companion.isNotchScreen(activity)) {
                put(jParts, key, 1);

                // The key variable is reused, so the 1 above stays under the cutout flag key.
                key = "screen_cutouts_safe_inset_value";
                JSONArray jSafeInset = new JSONArray();
                Rect safeInset = companion.getNotchScreenRect(activity);
                // Insets are stored in the order top, bottom, left, right. With no rectangle, all
                // four entries become "N/A".
                if (safeInset != null) {
                    put(jSafeInset, safeInset.top);
                    put(jSafeInset, safeInset.bottom);
                    put(jSafeInset, safeInset.left);
                    put(jSafeInset, safeInset.right);
                } else {
                    put(jSafeInset, -1);
                    put(jSafeInset, -1);
                    put(jSafeInset, -1);
                    put(jSafeInset, -1);
                }

                jParts.put(key, jSafeInset.toString());
            } else {
                put(jParts, key, 0);
            }
        } catch (JSONException e) {
            JLogUtils.d(TAG, "", e);
        }
        return jParts;
    }

    /**
     * 功能描述：时间线中事件数据的通用键值，对应的值都是与 “用户偏好” 相关的<br>
     *
     * @param jParts 已有的通用键值，可以为空
     * @return null不处理
     */
    public static JSONObject preferenceParts(Context context, JSONObject jParts) {
        try {
            String key = "user_locale_identifier";

            // The key holds Locale.toString(), for example "en_US".
            Locale locale = JDeviceUtil.getLocale();

            put(jParts, key, locale.toString());

            // The cellular lookup has its own try, so its failure is only logged and the locale
            // already written stays.
            try {
                String cellular = JNetworkUtils.getCellularType(context);
                // The key is added only when a cellular type is returned. It holds a string such
                // as "[{\"type\":\"LTE\"}]".
                if (!TextUtils.isEmpty(cellular)) {
                    JSONArray jCellulars = new JSONArray();
                    JSONObject jobject = new JSONObject();
                    put(jobject, "type", cellular);
                    jCellulars.put(jobject);

                    key = "user_cellulars";
                    put(jParts, key, jCellulars.toString());
                }
            } catch (Exception e) {
                JLogUtils.d(TAG, "", e);
            }

        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return jParts;
    }

    /**
     * 功能描述：时间线中事件数据的通用键值，对应的值都是与 “系统” 相关的<br>
     *
     * @param jParts 已有的通用键值，可以为空
     * @return null不处理
     */
    public static JSONObject softwareParts(Context context, JSONObject jParts) {
        try {
            String key = "android_version_name";
            put(jParts, key, Build.VERSION.RELEASE);

            key = "android_version_code";
            // SDK_INT goes through the int put, so it is stored as a string such as "33".
            put(jParts, key, Build.VERSION.SDK_INT);

            key = "android_is_rooted";
            if (JDeviceUtil.isDeviceRooted()) {
                put(jParts, key, 1);
            } else {
                put(jParts, key, 0);
            }

            key = "opengl_es_version_name";
            String glmaj = JDeviceUtil.getGLEsVersion(context);
            put(jParts, key, glmaj);

        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }

        return jParts;
    }

    /**
     * If conversion throws, the empty array created here is returned.
     */
    public static JSONArray sdksParts(Context context) {
        JSONArray jArray = new JSONArray();

        List<JSDKMeta> metas = JSDKMetaUtil.getSDKMetas(context, null);
        try {
            jArray = JSDKMetaUtil.getJson(metas);
        } catch (JSONException e) {
            JLogUtils.e(TAG, "", e);
        }

        return jArray;
    }


    /**
     * The nested object is stored as is, without the "N/A" substitution. A JSONException is logged
     * with the key and the object is left unchanged.
     */
    public static void put(JSONObject jObj, String key, JSONObject value) {
        try {
            jObj.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * The nested array is stored as is, without substitution, unlike the serialized arrays written
     * by the section methods.
     */
    public static void put(JSONObject jObj, String key, JSONArray value) {
        try {
            jObj.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * Null and "" both become "N/A", so a present key never holds an empty string through this
     * overload.
     */
    public static void put(JSONObject jObj, String key, String value) {
        if (value == null || "".equals(value)) {
            value = NA;
        }

        try {
            jObj.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * Negative values become "N/A", while zero is kept. For example, -1 gives "N/A", 0 gives "0"
     * and 8 gives "8".
     */
    public static void put(JSONObject jObj, String key, int value) {
        if (value < 0) {
            put(jObj, key, NA);
        } else {
            put(jObj, key, value + "");
        }
    }

    /**
     * Unlike the int overload, zero also becomes "N/A", because a size of 0 is treated as unknown.
     */
    public static void put(JSONObject jObj, String key, long value) {
        if (value <= 0) {
            put(jObj, key, NA);
        } else {
            put(jObj, key, value + "");
        }
    }

    /**
     * Values are rounded to two decimals by the "0.00" pattern, so 5.555 becomes a two-decimal
     * string. Zero and negatives become "N/A".
     */
    public static void put(JSONObject jObj, String key, double value) {
        if (value <= 0) {
            put(jObj, key, NA);
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            String customFlag = df.format(value);
            put(jObj, key, customFlag);
        }
    }


    /**
     * Array counterpart of the int overload: a negative value adds "N/A", and any other value is
     * added as a string, never as a number.
     */
    public static void put(JSONArray jArray, int value) {
        if (value < 0) {
            jArray.put(NA);
        } else {
            jArray.put(value + "");
        }
    }

}
