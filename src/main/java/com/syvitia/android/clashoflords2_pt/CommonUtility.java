package com.syvitia.android.clashoflords2_pt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The game's shared helpers: system notifications, small file reads and a form POST.
 */
public class CommonUtility {

    /**
     * Every notification here uses this channel; a new id makes a new channel, and the user's
     * settings stay with the old one.
     */
    public static final String CHANNEL_ID = "col_local";

    /**
     * Posts a notification titled with the app name; a tap opens the launcher activity. A later
     * notification with the same id replaces the earlier one.
     */
    public static void putNotification(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26; creating one that already exists is allowed, so this runs on
        // every post.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The request code is the notification id, so each id keeps its own PendingIntent. Android
        // 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /** The whole file as UTF-8 text; "" when it can't be read. */
    public static String getFileText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes that aren't valid UTF-8 become replacement characters instead of failing.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** The file's text cut at each separator; null when the file is missing or empty. */
    public static String[] getFileBySplit(String path, String split) {
        File file = new File(path);
        String text = file.isFile() ? getFileText(file) : "";
        // split takes a regular expression, so separators like "." or "|" must be escaped, and
        // trailing empty pieces are dropped.
        return text.isEmpty() ? null : text.split(split);
    }

    /** Deletes the file; a null path or a missing file is left alone. */
    public static void delFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Makes the directory (and its parents) if needed; true when it exists afterwards. */
    public static boolean mkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** POSTs the form to the URL and returns the server's response. */
    public static HttpResponse httpPostDo(String url, UrlEncodedFormEntity form) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(form);
        // Runs on the calling thread, and Android forbids network on the main thread; any status
        // comes back, and IO errors propagate.
        return new DefaultHttpClient().execute(post);
    }
}
