/*
 * Keeps a UUID and an advertising id (ADID) stable by layering two stores: ColIGGDeviceStorage in
 * app storage first, then a copy in a package-named folder on shared external storage.
 * initColIGGIdsManager must run first, since it binds the activity, creates deviceStorage and
 * starts a background fetch into m_sAdid. Reads try app storage, then the external file. New
 * values go to app storage and, only on API 29 and below, are mirrored to the file. External
 * access needs WRITE_EXTERNAL_STORAGE and mounted storage; otherwise it is skipped or yields an
 * empty string.
 */
package com.syvitia.android.clashoflords2_pt;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class ColIGGIdsManager {
    public static final String TAG = "ColIGGIdsManager";

    /**
     * Null until initColIGGIdsManager runs; every id method dereferences it.
     */
    public static ColIGGDeviceStorage deviceStorage;
    /**
     * The bound activity, used only for its application context in permission checks and path
     * building.
     */
    private static col m_col;

    public static void initColIGGIdsManager(Activity activity) {
        m_col = (col) activity;
        deviceStorage = new ColIGGDeviceStorage(m_col.getApplicationContext());
        // Runs on a worker thread; syncCreateADID calls identifier.getAdvertisingId() itself if
        // m_sAdid is still empty or null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_sAdid = identifier.getAdvertisingId();
            }
        }).start();
    }

    /**
     * Written from the init thread and read in syncCreateADID; it stays empty until that fetch
     * returns.
     */
    private static String m_sAdid = "";
    /**
     * The names begin with "/" and are joined after another "/", giving
     * "<package>//colgameinfo.properties"; java.io.File collapses the doubled separator.
     */
    private static final String FILE_CACHE_UUID_NAME = "/colgameinfo.properties";
    private static final String FILE_CACHE_ADID_NAME = "/Coladid.info";

    /**
     * From API 30 nothing is written to the external file, although createUUID, syncCreateADID and
     * getADID still try reading it.
     */
    private static boolean isUseExternalStorage() {
        return Build.VERSION.SDK_INT <= 29;
    }

    /**
     * Lookup order is app storage, then the external file, then a fresh random UUID. A value found
     * only in the file is not copied into app storage, so later calls read the file again.
     */
    public static String createUUID() {
        String tmpUUID = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(tmpUUID)) {
            Log.e(TAG, "create UUID(ColIGGDeviceStorage):" + tmpUUID);
            return tmpUUID;
        }
        tmpUUID = restoreUUID();
        if (!TextUtils.isEmpty(tmpUUID)) {
            Log.e(TAG, "create UUID(File ExternalStorage):" + tmpUUID);
            return tmpUUID;
        }

        // A new UUID from UUID.randomUUID is 36 characters in 8-4-4-4-12 hex form.
        tmpUUID = UUID.randomUUID().toString();

        deviceStorage.setUUID(tmpUUID);

        if (isUseExternalStorage()) {
            persistUUID(tmpUUID);
        }
        return tmpUUID;

    }

    /**
     * Fetches the advertising id (when m_sAdid is empty) before checking either store, then uses
     * the same order as createUUID with that id as the last fallback. A stored ADID therefore wins
     * over a newly fetched one.
     */
    public static String syncCreateADID() {

        String adid = m_sAdid;
        if (adid == null || adid.length() <= 0) {
            adid = identifier.getAdvertisingId();
        }
        Log.e(TAG, "getAdvertisingId:" + adid);
        String tmpUUID = deviceStorage.getADID();
        if (!TextUtils.isEmpty(tmpUUID)) {
            Log.e(TAG, "create ADID(ColIGGDeviceStorage):" + tmpUUID);
            return tmpUUID;
        }
        tmpUUID = restoreADID();
        if (!TextUtils.isEmpty(tmpUUID)) {
            Log.e(TAG, "create ADID(File ExternalStorage):" + tmpUUID);
            return tmpUUID;
        }

        if (!TextUtils.isEmpty(adid)) {

            deviceStorage.setADID(adid);

            if (isUseExternalStorage()) {
                persistADID(adid);
            }
            return adid;
        }

        // Reached only when adid is empty or null, so nothing is stored.
        return adid;
    }

    /**
     * Read-only counterpart of syncCreateADID: it never fetches or stores, and returns "" when
     * neither store has a value.
     */
    public static String getADID() {
        String tmpADID = deviceStorage.getADID();
        if (!TextUtils.isEmpty(tmpADID)) {
            Log.e(TAG, "get ADID(ColIGGDeviceStorage):" + tmpADID);
            return tmpADID;
        }
        tmpADID = restoreADID();
        if (!TextUtils.isEmpty(tmpADID)) {
            Log.e(TAG, "get ADID(File ExternalStorage):" + tmpADID);
            return tmpADID;
        }

        return "";
    }

    public static String getUUID() {
        String tmpUUID = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(tmpUUID)) {
            Log.e(TAG, "get UUID(ColIGGDeviceStorage):" + tmpUUID);
            return tmpUUID;
        }
        // Unlike getADID, the file is consulted only on API 29 and below and only when the write
        // permission is held.
        if (isUseExternalStorage() && !PermissionsChecker.lacksPermissions(m_col.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return restoreUUID();
        }

        return "";
    }

    public static void alterUUID(String uuid) {
        // Empty or null ids are ignored; otherwise app storage, and on API 29 and below the
        // external file, is overwritten.
        if (!TextUtils.isEmpty(uuid)) {

            deviceStorage.setUUID(uuid);

            if (isUseExternalStorage()) {
                persistUUID(uuid);
            }
        }
    }

    public static void alterADID(String adid) {
        if (!TextUtils.isEmpty(adid)) {
            deviceStorage.setADID(adid);

            if (isUseExternalStorage()) {
                persistADID(adid);
            }
        }
    }

    private static void persistUUID(String uuid) {

        if (PermissionsChecker.lacksPermissions(m_col.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        Log.e(TAG, "save UUID(File ExternalStorage):" + uuid);
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // When storage is not mounted nothing is written here; the caller's app-storage copy
        // remains.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String saveDir = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + DeviceUtil.getAppPackageName(m_col.getApplicationContext());

            File dirPath = new File(saveDir);

            if (dirPath.exists() == false) {
                // mkdir creates a single level: the package folder under the external storage
                // root.
                dirPath.mkdir();
            }
            File UUIDFile = persistUUIDFile();

            // An existing file is rewritten only when its content differs: stored "abc" with new
            // "abc" skips the write, while new "abd" replaces it.
            if (!UUIDFile.exists()) {
                write(UUIDFile, uuid);
            } else {
                String tmpUUID = restoreUUID();
                if (!TextUtils.equals(tmpUUID, uuid)) {
                    write(UUIDFile, uuid);
                }
            }
        }
    }

    /**
     * Same steps as persistUUID, applied to the ADID file; it is public, so callers can mirror an
     * ADID without touching app storage.
     */
    public static void persistADID(String adid) {
        Log.e(TAG, "begin save ADID(File ExternalStorage):" + adid);
        if (PermissionsChecker.lacksPermissions(m_col.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        Log.e(TAG, "save ADID(File ExternalStorage):" + adid);
        if (TextUtils.isEmpty(adid)) {
            return;
        }
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String saveDir = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + DeviceUtil.getAppPackageName(m_col.getApplicationContext());

            File dirPath = new File(saveDir);

            if (dirPath.exists() == false) {
                dirPath.mkdir();
            }
            File ADIDFile = persistADIDFile();

            if (!ADIDFile.exists()) {
                write(ADIDFile, adid);
            } else {
                String tmpADID = restoreADID();
                if (!TextUtils.equals(tmpADID, adid)) {
                    write(ADIDFile, adid);
                }
            }
        }
    }

    /**
     * Reads the whole UUID file into a string using the default charset. It returns "" without the
     * write permission, without mounted storage, when the file is absent, or on any read error.
     */
    private static String restoreUUID() {
        Log.e(TAG, "restoreUUID");
        if (PermissionsChecker.lacksPermissions(m_col.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "restoreUUID not Manifest.permission.WRITE_EXTERNAL_STORAGE)");
            return "";
        }
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");

            File UUIDFile = persistUUIDFile();

            if (!UUIDFile.exists()) {
                return "";
            } else {
                // read
                try {

                    FileInputStream file = new FileInputStream(UUIDFile);
                    byte[] b = null;
                    b = new byte[file.available()];

                    file.read(b);
                    file.close();
                    Log.i(TAG, "restore uuid:" + new String(b));
                    return new String(b);
                } catch (Exception emo) {
                    Log.e(TAG, "restore uuid fail!");
                    emo.printStackTrace();
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Same guards and read steps as restoreUUID, applied to the ADID file.
     */
    private static String restoreADID() {

        if (PermissionsChecker.lacksPermissions(m_col.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "restoreADID not Manifest.permission.WRITE_EXTERNAL_STORAGE)");
            return "";
        }
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");

            File ADIDFile = persistADIDFile();

            if (!ADIDFile.exists()) {
                return "";
            } else {
                // read
                try {
                    FileInputStream file = new FileInputStream(ADIDFile);
                    byte[] b = null;
                    b = new byte[file.available()];

                    file.read(b);
                    file.close();
                    Log.i(TAG, "restore adid:" + new String(b));
                    return new String(b);
                } catch (Exception emo) {
                    Log.e(TAG, "restore adid fail!");
                    emo.printStackTrace();
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Resolves <external root>/<package>/colgameinfo.properties; the folder itself is created by
     * persistUUID, not here.
     */
    private static File persistUUIDFile() {
        File UUIDFile = new File(Environment.getExternalStorageDirectory() + "/"
                + DeviceUtil.getAppPackageName(m_col.getApplicationContext())
                + "/" + FILE_CACHE_UUID_NAME);
        return UUIDFile;
    }

    private static File persistADIDFile() {
        File UUIDFile = new File(Environment.getExternalStorageDirectory() + "/"
                + DeviceUtil.getAppPackageName(m_col.getApplicationContext())
                + "/" + FILE_CACHE_ADID_NAME);
        return UUIDFile;
    }

    /**
     * Replaces the file's content with the string's bytes in the default charset; errors are only
     * logged, so callers cannot tell whether the write happened.
     */
    private static void write(File file, String uuid) {

        try {
            FileOutputStream saveFile = new FileOutputStream(file);
            saveFile.write(uuid.getBytes());
            saveFile.close();
            Log.i(TAG, "save id success");
        } catch (Exception emo) {
            emo.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }

}
