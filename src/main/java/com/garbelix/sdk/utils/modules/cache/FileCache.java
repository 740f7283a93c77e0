/*
 * Stores each named text as a UTF-8 file in one folder, created on write, and reads it back whole;
 * both calls lock on the cache object, so they are serialized only within one FileCache.
 */
package com.garbelix.sdk.utils.modules.cache;

import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One file per name in a folder.
 */
public class FileCache implements ICache {
    private static final String TAG = "FileCache";
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    @Override
    public synchronized void write(String name, String data) {
        dir.mkdirs();
        // Opening the stream truncates, so each write replaces the earlier text for that name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "write " + name, e);
        }
    }

    @Override
    public synchronized String read(String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            // A missing file and a read error both give "", the same as an empty file.
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "read " + name, e);
            return "";
        }
    }
}
