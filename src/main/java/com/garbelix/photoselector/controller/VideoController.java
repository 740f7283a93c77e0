/*
 * Reads MP4 videos from the external MediaStore video table and turns rows into PhotoModel objects
 * typed video. getCurrent lists all of them, getAlbums groups them by bucket name under a
 * localized recent album, and getAlbum lists one bucket. A row is kept only when its MIME type
 * equals the one MimeTypeMap gives for mp4 and isMp4 accepts its file path. Each method walks its
 * cursor from the last row back to the first, closes it in a finally block, and logs errors
 * instead of throwing them.
 */
package com.garbelix.photoselector.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频读取控制器
 */
public class VideoController {
    private static final String TAG = "VideoController";

    /**
     * Projection for getCurrent and getAlbum; creatPhotoModel finds columns by name, so every
     * column it reads must be listed here.
     */
    private final static String[] QUERY_COLUMN = new String[]{
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,//文件目录名
            MediaStore.Video.Media.DATA,//文件地址
            MediaStore.Video.Media.DATE_ADDED,//添加日期
            MediaStore.Video.Media.SIZE,//大小
            MediaStore.Video.Media._ID,//编号
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE
    };
    private Context context;
    private ContentResolver resolver;

    public VideoController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Supplies the one value for the single placeholder in containMP4Selection, and the two are
     * passed together to the queries in getCurrent and getAlbums.
     */
    private String[] containMP4SelectionArgs() {
        String mp4TypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
        return new String[]{mp4TypeName};
    }

    /**
     * Images.Media.MIME_TYPE names the same mime_type column that the video table has, so this
     * selection works against the video URI.
     */
    private String containMP4Selection() {
        return MediaStore.Images.Media.MIME_TYPE + "=?";
    }

    /**
     * 查询当前
     */
    public List<PhotoModel> getCurrent() {
        // Ascending DATE_ADDED read backwards gives newest first, and because moveToNext fails
        // only on an empty cursor it serves as the emptiness check.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN, containMP4Selection(), containMP4SelectionArgs(), MediaStore.Video.Media.DATE_ADDED);
        try {
            if (cursor != null && cursor.moveToNext()) {
                List<PhotoModel> videos = new ArrayList<>();
                // 从最后一条开始倒序遍历，最新添加的在前
                cursor.moveToLast();
                do {
                    PhotoModel photo = creatPhotoModel(cursor);
                    // Rows whose path fails isMp4 come back null and are dropped, so the list may
                    // be shorter than the cursor.
                    if (photo != null) {
                        videos.add(photo);
                    }
                } while (cursor.moveToPrevious());
                return videos;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Any read failure discards the partial list.
            return new ArrayList<>();
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }

            }

        }
    }


    /**
     * Unlike the image version, this method does no size check; it returns null whenever the file
     * path does not end in ".mp4", ignoring case.
     */
    private PhotoModel creatPhotoModel(Cursor cursor) {
        PhotoModel photo = new PhotoModel();
        photo.setType("video");

        //获取视频的绝对物理地址
        int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        if (!cursor.isNull(dataIndex)) {
            photo.setAbsoluteFileSystemPath(cursor.getString(dataIndex));
        }

        //获取视频Id
        int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        if (!cursor.isNull(idIndex)) {
            photo.setId(cursor.getLong(idIndex));
        }

        //获取视频名称
        int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        String photoName;
        if (!cursor.isNull(titleIndex)) {
            photoName = cursor.getString(titleIndex);
        } else {
            photoName = "";
        }
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        if (!cursor.isNull(mimeTypeIndex)) {
            String mimeType = cursor.getString(mimeTypeIndex);
            // The name is the title plus the extension for the MIME type, so title clip with
            // video/mp4 gives clip.mp4.
            photoName = photoName + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }

        photo.setName(photoName);
        //获取视频大小
        int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        if (!cursor.isNull(sizeIndex)) {
            photo.setSize(cursor.getLong(sizeIndex));
        }
        // The content URI is the video table URI with the row id appended.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photo.getId());

        photo.setUri(uri.toString());
        photo.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
        // Only the path decides acceptance here; size and name play no part.
        if (isMp4(photo.getAbsoluteFileSystemPath())) {
            return photo;
        } else {
            return null;
        }
    }

    /**
     * 获取专辑列表
     */
    public Map<String, AlbumModel> getAlbums() {
        Map<String, AlbumModel> albumList = new HashMap<>();
        String[] QUERY_COLUMN_ALBUM = new String[]{
                MediaStore.Video.Media.DATA,//文件地址
                MediaStore.Video.Media.DATE_ADDED,//添加日期
                MediaStore.Video.Media.SIZE,//大小
                MediaStore.Video.Media._ID,//编号
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME//文件目录名

        };
        // No sort order is given, so the row order, and with it which video becomes each cover, is
        // whatever the provider returns.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN_ALBUM, containMP4Selection(), containMP4SelectionArgs(), null);
        try {
            // With a null or empty cursor the map comes back empty, with no recent entry.
            if (cursor != null && cursor.moveToNext()) {
                cursor.moveToLast();
                // Uses the same recent-pictures label, count 0, no cover, flag true and order 10
                // as the image controller's recent album.
                AlbumModel albumModel = new AlbumModel(GPCI18NHelper.getString("ops_a_recent_pictures"), 0, null, true);
                albumModel.setOrder(10);
                albumList.put(GPCI18NHelper.getString("ops_a_recent_pictures"), albumModel);
                do {
                    // The count is raised before the path check below, so the recent total
                    // includes skipped rows: rows a.mp4 and b.m4v in one bucket give a recent
                    // count of 2 but a bucket count of 1.
                    albumModel.increaseCount();
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    PhotoModel photo = new PhotoModel();
                    photo.setType("video");
                    photo.setAbsoluteFileSystemPath(path);
                    photo.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    photo.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));

                    //mp4
                    if (!isMp4(photo.getAbsoluteFileSystemPath())) {
                        // Inside a do-while, continue jumps to the moveToPrevious condition, so
                        // the cursor still steps back.
                        continue;
                    }
                    //--- 设置第一张 视频缩略图---
                    if (null == albumModel.getPhotoModel()) {
                        albumModel.setPhotoModel(photo);
                    }

                    // Videos with a null or empty bucket name count toward the recent album only.
                    if (!TextUtils.isEmpty(albumName)) {

                        if (albumList.containsKey(albumName)) {
                            AlbumModel temp = albumList.get(albumName);
                            if (null != temp) {

                                if (null == temp.getPhotoModel()) {
                                    temp.setPhotoModel(photo);
                                }
                                temp.increaseCount();
                            }
                        } else {

                            // A new bucket starts at count 1 with this video as cover, and each
                            // later match adds one.
                            AlbumModel album = new AlbumModel(albumName, 1, photo,false);
                            album.setPhotoModel(photo);
                            albumList.put(albumName, album);
                        }
                    }

                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            // The map keeps whatever was built before the error and is returned as it stands.
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();

                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        return albumList;
    }


    /**
     * 获取album下的视频
     *
     * @param albumName 相册目录名
     */
    public List<PhotoModel> getAlbum(String albumName) {
        // The query filters by bucket name and mp4 MIME type, and creatPhotoModel still drops rows
        // whose path fails isMp4.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? AND " + MediaStore.Video.Media.MIME_TYPE + " = ?", new String[]{albumName, MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4")}, MediaStore.Video.Media.DATE_ADDED);
        try {
            if (cursor != null && cursor.moveToNext()) {
                List<PhotoModel> videos = new ArrayList<>();
                cursor.moveToLast();
                do {
                    PhotoModel photo = creatPhotoModel(cursor);
                    if (photo != null) {
                        videos.add(photo);
                    }
                } while (cursor.moveToPrevious());
                return videos;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Errors yield an empty list.
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }

            }

        }
    }

    //验证是否mp4
    private boolean isMp4(String path) {
        // The match ignores case and a null path throws; callers' catch blocks then turn this
        // into an empty or partial result.
        if (path.regionMatches(true, path.length() - 4, ".mp4", 0, 4)) {
            // Compares the last four characters, so /dcim/a.MP4 passes; a path shorter than four
            // characters gives a negative offset, for which regionMatches returns false.
            return true;
        } else {
            return false;
        }
    }
}
