/*
 * Listens for "upload_vip_log" notifications carrying a list of user ids and, when the signed-in
 * user is listed and no upload for that user has completed within five minutes, uploads that
 * user's logs in the background. The worker copies the log storage directory into TempLogStub's
 * temp path, zips each entry and sends every .zip file as an incident. An UploadBatch counts
 * successful callbacks; only when all files in a batch succeed is the temp directory removed and
 * the upload time saved in ConfigStub, so a partly failed batch lets the next notification try
 * again.
 */
package app.stubs;

import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads zipped local logs for VIP users when notified.
 */
public class LogStub extends BaseStub {
    public static final String TAG = "LogStub";
    public static final int UPLOAD_INTERVAL_MS = 1000 * 60 * 5; // 5 minutes
    public static final String UPLOAD_TIME_KEY_PREFIX = "last_upload_time_";

    public Context context;
    /**
     * Registered in onCreate and removed in onDestroy under the same notification name.
     */
    public GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @SuppressWarnings("unchecked")
        @Override
        public void onNotification(GPCNotification notification) {
            GPCSession gpcSession = GPCSessionManager.sharedInstance().currentSession();
            List<String> ids = (List<String>) notification.getObject();
            if (gpcSession == null || ids == null) {
                LogUtils.d(TAG, "session == null || vips == null");
                return;
            }

            final String userId = gpcSession.getUserId();

            // A null userId matches no entry, because equals is called on each list entry with
            // userId as its argument.
            if (!listContains(ids, userId)) {
                LogUtils.d(TAG, "current userId is not vip." + "userId:" + userId);
                return;
            }

            long lastUploadTime = getLastUploadTime(userId);
            // UPLOAD_INTERVAL_MS is 1000 * 60 * 5 = 300000. Example: a batch that completes at
            // time T saves T; a notification at T + 200000 is skipped, one at T + 300000 or later
            // starts a new upload.
            if ((System.currentTimeMillis() - lastUploadTime) >= UPLOAD_INTERVAL_MS) {
                LogUtils.d(TAG, "start upload task.");
                SDKTask sdkTask = new SDKTask();
                sdkTask.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {
                    @Override
                    public Void run() throws Exception {
                        String srcDirPath = ModulesManager.pathModule().getLogStrogeDir();
                        String destDirPath = TempLogStub.getInstance().getLogTempPath();

                        LogUtils.d(TAG, "srcPath:" + srcDirPath);
                        LogUtils.d(TAG, "destPath:" + destDirPath);

                        // Clearing the temp directory first keeps files from an earlier run out of
                        // this batch.
                        FileUtils.deleteDirectory(destDirPath);
                        File destDir = FileUtils.createDirectory(destDirPath);
                        copyAndZipLogs(srcDirPath, destDirPath);
                        // exists and isDirectory read the file system at this point, after the
                        // copy has already run.
                        if (destDir == null || !destDir.exists() || !destDir.isDirectory()) {
                            LogUtils.e(TAG, "destDir is error.maybe not exists.");
                            return null;
                        }

                        File[] files = destDir.listFiles();
                        if (files == null) {
                            LogUtils.e(TAG, "destDir is not any file exist.");
                            return null;
                        }

                        UploadBatch batch = new UploadBatch();
                        // Only .zip files are sent; the unzipped originals left beside them by
                        // copyAndZipLogs are skipped.
                        for (File file : files) {
                            if (file.getName().endsWith(".zip")) {
                                LogUtils.d(TAG, "upload zip:" + file.getAbsolutePath());
                                batch.files.add(file);
                            } else {
                                LogUtils.d(TAG, "ignore file:" + file.getAbsolutePath());
                            }
                        }

                        // If no .zip file was found no callback ever runs, so the temp directory
                        // is kept and no upload time is saved.
                        uploadBatch(userId, batch);
                        return null;
                    }
                }, null);

            } else {
                LogUtils.d(TAG, "last upload time is " + lastUploadTime + ", Stop upload.");
            }
        }
    };

    public final boolean listContains(List<String> ids, String userId) {
        for (String id : ids) {
            if (id.equals(userId)) return true;
        }
        return false;
    }

    public final long getLastUploadTime(String userId) {
        // The key is the prefix plus the user id, e.g. user "42" gives "last_upload_time_42", so
        // each user is throttled separately.
        return ConfigStub.getInstance().getLong((UPLOAD_TIME_KEY_PREFIX+userId));
    }

    public final void saveUploadTime(String userId) {
        ConfigStub.getInstance().putLong(UPLOAD_TIME_KEY_PREFIX+userId, System.currentTimeMillis());
    }

    /**
     * Shared by all upload callbacks of one run; files is filled before any upload starts, and the
     * counter methods are synchronized so increments from different callback threads are not lost.
     */
    public static class UploadBatch {
        public List<File> files = new ArrayList<>();
        public int uploadedCount = 0;

        public synchronized boolean isComplete() {
            // Complete when the success count reaches the number of files; three files, for
            // example, need three successful callbacks.
            return files.size() == uploadedCount;
        }

        public synchronized void markOneUploaded() {
            uploadedCount++;
        }
    }

    @Override
    public void onCreate(MainStub parent, Context context) {
        super.onCreate(parent, context);
        this.context = context;

        ModulesManager.notificationCenter().addObserver("upload_vip_log", observer);
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configuration) {

    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("upload_vip_log", observer);

        this.context = null;
    }

    public final void uploadBatch(final String userId, final UploadBatch batch) {
        for (final File file : batch.files) {
            uploadFile(userId, file, new GPCIncidentCollector.IncidentListener() {
                @Override
                public void onFinished(GPCException ex, boolean success, String errorCode, String message) {
                    // A failed upload is not counted, so its batch never completes and the stored
                    // upload time stays as it was.
                    if (success) {
                        batch.markOneUploaded();

                        if (batch.isComplete()) {
                            LogUtils.d(TAG, "all log files upload success." + "time:" + System.currentTimeMillis());
                            FileUtils.deleteDirectory(TempLogStub.getInstance().getLogTempPath());
                            saveUploadTime(userId);
                        }
                    }
                }
            });
        }
    }

    public final void uploadFile(final String userId, File file, final GPCIncidentCollector.IncidentListener listener) {
        GPCIncident incident = new GPCIncident();
        incident.setUserId(userId);
        incident.setGid(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        incident.setDeviceMode(Build.MODEL);
        incident.setDeviceId(ModulesManager.dataCenterModule().getGuestDeviceId());
        incident.setGameVersion(DeviceUtil.getAppVersionName(context));
        incident.setDevicePlatform(3);
        incident.setPostFile(file);

        // A new collector is built for each file; the wrapping listener logs the result and then
        // passes it unchanged to the caller's listener.
        GPCIncidentCollector gpcIncidentCollector = new GPCIncidentCollector();
        gpcIncidentCollector.saveIncident(incident, new GPCIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(GPCException ex, boolean success, String errorCode, String message) {
                LogUtils.d(TAG, "GPCIncidentCollector result : success:" + success + ", ex:" + ex.getCode());
                listener.onFinished(ex, success, errorCode, message);
            }
        });
    }

    public final void copyAndZipLogs(String srcDirPath, String destDirPath) {
        // A failed copy is only logged; zipping still runs over whatever reached the destination.
        if (!FileUtils.copyDir(srcDirPath, destDirPath)) {
            LogUtils.e(TAG, "copy " + srcDirPath + " to " + destDirPath + " failed!");
        }

        File destDir = new File(destDirPath);
        if (destDir.isDirectory()) {
            File[] files = destDir.listFiles();
            // listFiles returns null when the directory cannot be listed.
            if (files == null) {
                LogUtils.e(TAG, "destPath not exist any files.");
                return;
            }
            for (File file : files) {
                // Entries already ending in .zip are left as they are; any other entry, e.g.
                // "app.log", gets a sibling "app.log.zip" and the original stays in place.
                if (!file.getName().endsWith(".zip")) {
                    File zipFile = new File(file.getAbsolutePath() + ".zip");
                    if (!FileUtils.zip(file, zipFile)) {
                        LogUtils.e(TAG, "zip " + file.getAbsolutePath() +" failed");
                    }
                }
            }
        }
    }

}
