/*
 * Builds the SDK's directory paths under a gpc folder in the app's files and cache directories;
 * onPreInit sets those two roots and must run before any getter.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import java.io.File;

/**
 * The SDK's folders under the app's private storage.
 */
public class PathModule extends BaseModule {
    private File filesDir;
    private File cacheDir;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        filesDir = new File(context.getFilesDir(), "gpc");
        cacheDir = new File(context.getCacheDir(), "gpc");
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        // Creates the folder on every call; the mkdirs result is not checked, so the path is
        // returned even when creation failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getTempDir() {
        return dir(cacheDir, "temp");
    }

    public String getLogStrogeDir() {
        return dir(filesDir, "log");
    }

    /** Ends with a separator. */
    public String getDataCachePath() {
        return dir(cacheDir, "data") + File.separator;
    }

    public String getDataCacheFilePath(String dirName, String fileName) {
        // Creates data/dirName under the cache folder but not the file, e.g. dirName "img" and
        // fileName "a.png" give .../gpc/data/img/a.png.
        return dir(new File(getDataCachePath()), dirName) + File.separator + fileName;
    }

    /** Ends with a separator. */
    public String getNorlaRoResponseCachePath() {
        return dir(cacheDir, "norlaro") + File.separator;
    }
}
