/*
 * Runs each file read, write or delete as an SDKTask and reports through the caller's listener,
 * called once from inside the task. Errors become GPCException codes: B001 for a missing file,
 * B002 for a failed read and B003 for a failed write, with "" or false as the data. Text is UTF-8
 * both ways.
 */
package com.garbelix.util;

import com.garbelix.sdk.error.GPCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text cache files, read and written off the calling thread.
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";

    public interface ReadCacheListener {
        void onComplete(GPCException ex, String data);
    }

    public interface WriteCacheListener {
        void onComplete(GPCException ex, boolean result);
    }

    public interface ClearCacheListener {
        void onComplete(GPCException ex, boolean result);
    }

    public static void readCacheAync(final String path, final ReadCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                File file = new File(path);
                // A directory at the path exists, so it passes here, then fails in readAllBytes
                // and is reported as B002.
                if (!file.exists()) {
                    listener.onComplete(GPCException.exception("B001"), "");
                    return null;
                }
                try {
                    listener.onComplete(GPCException.noneException(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    LogUtils.e(TAG, "read " + path, e);
                    listener.onComplete(GPCException.exception("B002"), "");
                }
                return null;
            }
        }, null);
    }

    public static void writeCacheAync(final String path, final String data, final WriteCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                File file = new File(path);
                if (file.getParentFile() != null) {
                    // Missing parent folders are created first; if that fails, the open below
                    // throws and the write reports B003.
                    file.getParentFile().mkdirs();
                }
                // The file is truncated and rewritten whole, never appended to.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                    listener.onComplete(GPCException.noneException(), true);
                } catch (IOException e) {
                    LogUtils.e(TAG, "write " + path, e);
                    listener.onComplete(GPCException.exception("B003"), false);
                }
                return null;
            }
        }, null);
    }

    public static void clearSpecifiedCacheAync(final String path, final ClearCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                // Always reports no exception; the boolean is whatever FileUtils.deleteDirectory
                // returns for the path.
                listener.onComplete(GPCException.noneException(), FileUtils.deleteDirectory(path));
                return null;
            }
        }, null);
    }
}
