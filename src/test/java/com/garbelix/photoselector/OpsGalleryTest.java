/*
 * Checks the photo picker's listing and the album grouping against a media store kept in an
 * in-memory SQLite database. MediaProvider is registered under the "media" authority, the test
 * inserts images and a video through the content resolver, and then reads what
 * PhotoSelectorActivity lists and what AlbumController groups.
 */
package com.garbelix.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.garbelix.photoselector.controller.AlbumController;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.sdk.i18n.GPCI18NHelper;

import com.garbelix.operations.OpsTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The gallery: recent pictures and videos newest first, albums with their counts. */
@RunWith(RobolectricTestRunner.class)
public class OpsGalleryTest {

    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    /** The device's media store: one table each for images and videos. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The database made in onCreate; it lasts as long as this provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so each registration starts empty.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables share the columns the add helper fills, plus _display_name, which
                // add leaves null.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER,"
                        + " _size INTEGER, title TEXT, _display_name TEXT, mime_type TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI; rowids start at 1 in a new table.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The file path is /sdcard/DCIM/<bucket>/<title>.<ext>, so "small" in Camera with "png"
     * becomes /sdcard/DCIM/Camera/small.png.
     */
    private static void add(Uri table, String title, String bucket, long date, long size, String mime, String ext) {
        ContentValues v = new ContentValues();
        v.put("_data", "/sdcard/DCIM/" + bucket + "/" + title + "." + ext);
        v.put("bucket_display_name", bucket);
        v.put("date_added", date);
        v.put("_size", size);
        v.put("title", title);
        v.put("mime_type", mime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
    }

    @Test
    public void recentItemsComeNewestFirstAndAlbumsAreCounted() {
        // Registration must come before the inserts, which resolve through the "media" authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        add(images, "old", "Camera", 100, 50_000, "image/jpeg", "jpg");
        add(images, "small", "Camera", 300, 2_000, "image/png", "png");
        add(images, "anim", "Camera", 400, 90_000, "image/gif", "gif");
        add(images, "shot", "Screenshots", 500, 20_000, "image/png", "png");
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip", "Camera", 200, 900_000, "video/mp4", "mp4");

        PhotoSelectorActivity picker = OpsTestHost.open(PhotoSelectorActivity.class,
                PhotoSelectorActivity.createIntent(RuntimeEnvironment.getApplication(), true, 9));
        List<String> names = new ArrayList<>();
        for (PhotoModel item : picker.items) {
            names.add(item.getName());
        }
        // Items follow date_added descending, the video among the images: shot 500, small 300,
        // clip 200, old 100; anim.gif, dated 400, is absent.
        assertEquals("[shot.png, small.png, clip.mp4, old.jpg]", names.toString());
        ListView list = picker.listView;
        assertEquals(4, list.getCount());

        AlbumController albums = new AlbumController(RuntimeEnvironment.getApplication());
        Map<String, AlbumModel> byName = albums.getAlbums();
        // The recent album is looked up under its localized name.
        AlbumModel recent = byName.get(GPCI18NHelper.getString("ops_a_recent_pictures"));
        assertTrue(recent.isRecent());
        assertEquals(2, recent.getCount());
        assertEquals(1, byName.get("Camera").getCount());
        // getAlbum("Camera") returns two of the bucket's three images, newest first, while that
        // album's model reports a count of 1.
        assertEquals(2, albums.getAlbum("Camera").size());
        assertEquals("small.png", albums.getAlbum("Camera").get(0).getName());
    }
}
