/*
 * Static helpers for files and folders: recursive delete, folder creation, a check that a path
 * lies under the app's cache folder, a recursive folder copy and a one-entry zip. copyDir and zip
 * both stream through the private copy loop with an 8 KB buffer, and copyDir calls createDirectory
 * for each target folder before writing into it. Failures come back as false or null rather than
 * exceptions, and copy and zip failures are logged under TAG.
 */
package com.garbelix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    /**
     * Works depth first, because File.delete fails on a folder that still has entries. listFiles
     * gives null for a plain file or an unreadable folder, so such a file goes straight to the
     * final check. The answer depends only on whether this file is gone at the end.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that never existed counts as deleted, so deleting twice still returns true.
        return !file.exists() || file.delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Creates the folder with its parents; null when it can't be made. */
    public static File createDirectory(String path) {
        File dir = new File(path);
        // An existing folder comes back as is; a path held by a plain file is neither a directory
        // nor creatable, so it gives null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static boolean isFileInCacheDir(Context context, String path) {
        try {
            // Both paths are made canonical so that ".." segments and symbolic links are resolved
            // before the prefix test; e.g. cache/../files/x resolves outside the cache folder and
            // gives false.
            return new File(path).getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the files of srcPath (and its sub-folders) into destPath. */
    public static boolean copyDir(String srcPath, String destPath) {
        File src = new File(srcPath);
        File[] children = src.listFiles();
        // A source that is missing or not a folder gives null from listFiles, so nothing is
        // created at the destination.
        if (children == null || createDirectory(destPath) == null) {
            return false;
        }
        // One failed child does not stop the loop: the other children are still copied and only
        // the result turns false.
        boolean ok = true;
        for (File child : children) {
            File dest = new File(destPath, child.getName());
            if (child.isDirectory()) {
                // Recursion mirrors each sub-folder; &= keeps ok false once any branch has failed.
                ok &= copyDir(child.getAbsolutePath(), dest.getAbsolutePath());
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                } catch (IOException e) {
                    LogUtils.e(TAG, "copy " + child, e);
                    ok = false;
                }
            }
        }
        return ok;
    }

    /** Zips one file into zipFile. */
    public static boolean zip(File file, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(file)) {
            // The entry carries only the file's own name, so the archive holds no folder path.
            out.putNextEntry(new ZipEntry(file.getName()));
            copy(in, out);
            out.closeEntry();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "zip " + file, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
