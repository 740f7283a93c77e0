/*
 * Static helpers that read app, hardware and system facts from Android services, /proc and /sys
 * files, the getprop command and reflection. The methods share no state and can be called in any
 * order. Readers that can fail catch the failure and fall back to "", 0 or -1. The display and
 * locale getters call the platform directly and let its exceptions pass.
 */
package com.garbelix.sdk.jarvis.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Facts about the app, the hardware and the system, for logs and device events. Each answer is
 * a neutral value (0, -1, "") when the device doesn't tell.
 */
public class JDeviceUtil {
    private static final String TAG = "JDeviceUtil";

    /**
     * A null context gives "" instead of throwing.
     */
    public static String getAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * Looks up this app's own package with no extra flags; any failure, including a null context,
     * yields null, so both callers check for it.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName may be absent from the package, so both a missing package and a missing name
        // map to "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 stands for an unreadable package; a real version code is read from the int field.
        return info == null ? 0 : info.versionCode;
    }

    /** A system property through getprop; "" if unset or unreadable. */
    public static String getSystemProperty(String name) {
        try {
            // Runs getprop as a child process with the name as one argument, so the name is not
            // parsed by a shell.
            Process process = Runtime.getRuntime().exec(new String[]{"getprop", name});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Only the first output line is read and then trimmed, so " 1 " comes back as "1";
                // an unset property prints nothing and gives "".
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (Exception e) {
            // Failing to start the process or to read its output also gives "".
            return "";
        }
    }

    public static boolean isEmulator(Context context) {
        // Any one marker is enough: a generic or emulator fingerprint, an emulator model, goldfish
        // or ranchu hardware, or a product containing "sdk". These are substring heuristics, not a
        // platform flag.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static boolean isDeviceRooted() {
        // Any one of these su or Superuser paths counts; if none exists, test-keys in the build
        // tags decides, with null tags giving false.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** The battery's design capacity in mAh from the power profile; -1 if unknown. */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is an internal class, so it is reached by reflection: built with the
            // Context, then asked for getBatteryCapacity, whose double result arrives boxed.
            Object profile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            return (Double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            return -1;
        }
    }

    public static int getCPUNumCores() {
        // The number of processors the runtime reports as available, which also bounds the
        // per-core loop below.
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // Reads cpuinfo_max_freq for cpu0 to cpuN-1 and keeps the largest, in kHz. Cores reporting
        // 1800000 and 2400000 give 2400000. A core whose file is missing yields "", which fails to
        // parse and is skipped. If no core is readable, the result stays at -1.
        for (int i = 0; i < getCPUNumCores(); i++) {
            String value = readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try {
                max = Math.max(max, Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                // not readable on this core
            }
        }
        return max;
    }

    public static String getCPUName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with Hardware or model name wins. "Hardware : X" gives
                // "X". A line with no colon makes indexOf return -1, so the whole line is returned
                // trimmed.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // fall through
        }
        // Used when neither key is found or /proc/cpuinfo can't be read.
        return Build.HARDWARE;
    }

    /**
     * Gives "" for an empty or unreadable file, which getCPUMaxFreqKHz treats as an unparsable
     * core.
     */
    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // -1 when the activity service is unavailable; otherwise totalMem is the total RAM in
        // bytes.
        if (manager == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    public static long getSystemTotalStorageSize() {
        // Size in bytes of the data partition.
        return totalSize(Environment.getDataDirectory());
    }

    public static long getExternalTotalStorageSize() {
        // Size in bytes of the primary external storage.
        return totalSize(Environment.getExternalStorageDirectory());
    }

    private static long totalSize(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Total bytes are the block count times the block size: 1000 blocks of 4096 bytes give
            // 4096000. Longs are used so that large volumes don't overflow an int.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            // -1 when StatFs can't read the path.
            return -1;
        }
    }

    public static int getSystemScreenWidth(Activity activity) {
        // Reads the Activity's resource metrics, which can be smaller than the real size that
        // realMetrics reports.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSystemScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        // Fills the metrics with the default display's full real size; without a WindowManager, it
        // copies the resource metrics instead.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getRealScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** The screen diagonal in inches. */
    public static double getScreenSize(Context context) {
        DisplayMetrics m = realMetrics(context);
        // Converts pixels to inches per axis and takes the diagonal. 1080 by 2400 pixels at 400
        // dpi is 2.7 by 6.0 inches, which gives about 6.58.
        double w = m.widthPixels / (double) m.xdpi;
        double h = m.heightPixels / (double) m.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public static int getScreenDensityDpi(Context context) {
        // The density bucket in dots per inch from the resource metrics, not the exact physical
        // xdpi or ydpi.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static Locale getLocale() {
        // The JVM default locale, which the app itself can change at runtime.
        return Locale.getDefault();
    }

    /** "major.minor" of the OpenGL ES version the device supports. */
    public static String getGLEsVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // "" when the activity service or its configuration info is missing.
        if (manager == null) {
            return "";
        }
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        // getGlEsVersion formats reqGlEsVersion, whose upper 16 bits are the major version and
        // lower 16 bits the minor.
        return info == null ? "" : info.getGlEsVersion();
    }
}
