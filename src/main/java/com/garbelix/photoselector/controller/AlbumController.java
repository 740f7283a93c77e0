/*
 * Reads images from the external MediaStore images table through a ContentResolver and turns rows
 * into PhotoModel objects. getCurrent lists all accepted images, getAlbums groups them by bucket
 * name under a localized recent-pictures album, and getAlbum lists one bucket. Each method walks
 * its cursor from the last row back to the first, closes it in a finally block, and logs errors
 * instead of throwing them. The list methods build each model through creatPhotoModel.
 */
package com.garbelix.photoselector.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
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
 * 图片数据读取控制器
 */
public class AlbumController {
    private static final String TAG = "AlbumController";
    /**
     * Projection for getCurrent and getAlbum; creatPhotoModel finds columns by name, so every
     * column it reads must be listed here.
     */
    private final static String[] QUERY_COLUMN = new String[]{
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE
    };

    private Context context;
    private ContentResolver resolver;

    public AlbumController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Five placeholders, bound one for one to the five values from mimeTypeSelectionArgs, so the
     * two counts must stay equal.
     */
    private String mimeTypeSelection() {
        return MediaStore.Images.Media.MIME_TYPE + " IN (?,?,?,?,?)";
    }

    private String[] mimeTypeSelectionArgs() {
        // MimeTypeMap supplies each type from its extension; jpg and jpeg both resolve to
        // image/jpeg, so that value appears twice in the IN list.
        String bmpTypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp");
        String pngTypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
        String jpgTypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        String jpegTypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
        String webpTypeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension("webp");
        return new String[]{jpgTypeName, pngTypeName, jpegTypeName, bmpTypeName, webpTypeName};
    }

    /**
     * 查询当前
     */
    public List<PhotoModel> getCurrent() {
        // DATE_ADDED with no direction sorts ascending, so the newest image is the last row.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN, mimeTypeSelection(), mimeTypeSelectionArgs(), MediaStore.Images.Media.DATE_ADDED);
        try {
            // From the start position, moveToNext fails only on an empty cursor, so it serves as
            // the emptiness check before the jump to the end.
            if (cursor != null && cursor.moveToNext()) {
                List<PhotoModel> photos = new ArrayList<>();
                // 从最后一条开始倒序遍历，最新添加的在前
                cursor.moveToLast();
                // moveToLast has already placed the cursor on a row, hence the do-while, and
                // moveToPrevious fails after row 0. Rows dated 100, 200, 300 come out as 300, 200,
                // 100.
                do {
                    PhotoModel photo = creatPhotoModel(cursor);
                    // Zero-size rows come back null and are dropped, so the list may be shorter
                    // than the cursor.
                    if (photo != null) {
                        photos.add(photo);
                    }
                } while (cursor.moveToPrevious());
                return photos;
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
     * Builds one model from the cursor's current row without moving the cursor, and returns null
     * when SIZE is 0 or less so the caller skips the row.
     */
    private PhotoModel creatPhotoModel(Cursor cursor) {
        // 文件大小为0则跳过
        long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

        if (fileSize > 0) {
            PhotoModel photo = new PhotoModel();
            photo.setType("image");

            //获取图片的绝对物理地址
            int dataIndex = cursor.getColumnIndex(Media.DATA);
            if (!cursor.isNull(dataIndex)) {
                photo.setAbsoluteFileSystemPath(cursor.getString(dataIndex));
            }

            //获取图片Id
            int idIndex = cursor.getColumnIndex(Media._ID);
            if (!cursor.isNull(idIndex)) {
                photo.setId(cursor.getLong(idIndex));
            }

            //获取图片名称
            int titleIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            String photoName;
            if (!cursor.isNull(titleIndex)) {
                photoName = cursor.getString(titleIndex);
            } else {
                photoName = "";
            }
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            if (!cursor.isNull(mimeTypeIndex)) {
                String mimeType = cursor.getString(mimeTypeIndex);
                // The name is the title plus the extension for the MIME type: title IMG_1 with
                // image/png gives IMG_1.png, and a null title gives just .png.
                photoName = photoName + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }

            photo.setName(photoName);
            //获取图片大小
            int sizeIndex = cursor.getColumnIndex(Media.SIZE);
            if (!cursor.isNull(sizeIndex)) {
                photo.setSize(cursor.getLong(sizeIndex));
            }
            // The content URI is the images table URI with the row id appended, e.g. id 42 gives
            // .../42.
            Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, photo.getId());
            photo.setUri(uri.toString());
            photo.setDateAdded(cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED)));

            return photo;
        }

        return null;
    }


    /**
     * 获取专辑列表
     *
     */
    public Map<String, AlbumModel> getAlbums() {
        Map<String, AlbumModel> albumList = new HashMap<>();
        String[] QUERY_COLUMN_ALBUM = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // No sort order is given, so the row order, and with it which photo becomes each cover, is
        // whatever the provider returns.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN_ALBUM, mimeTypeSelection(), mimeTypeSelectionArgs(), null);
        try {
            // With a null or empty cursor the map comes back empty, with no recent-pictures entry.
            if (cursor != null && cursor.moveToNext()) {
                cursor.moveToLast();
                // Recent pictures starts at count 0 with no cover and flag true, unlike the bucket
                // albums, and gets order 10.
                AlbumModel albumModel = new AlbumModel(GPCI18NHelper.getString("ops_a_recent_pictures"), 0, null, true);
                albumModel.setOrder(10);
                albumList.put(GPCI18NHelper.getString("ops_a_recent_pictures"), albumModel);
                do {
                    // Only rows of at least 10 * 1024 = 10240 bytes count, so a 9000-byte image is
                    // left out of both the recent total and its bucket.
                    if (cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) >= 10 * 1024) {
                        albumModel.increaseCount();
                        String albumName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                        PhotoModel photo = new PhotoModel();
                        photo.setType("image");
                        photo.setAbsoluteFileSystemPath(path);
                        photo.setId(cursor.getLong(cursor.getColumnIndex(Media._ID)));
                        photo.setDateAdded(cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED)));
                        //---- 设置封面，取最后一张图片-----
                        if ((null == albumModel.getPhotoModel())) {
                            albumModel.setPhotoModel(photo);
                        }
                        // Images with a null or empty bucket name count toward recent pictures
                        // only.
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

                                // A new bucket starts at count 1 with this photo as cover, and
                                // each later match adds one.
                                AlbumModel album = new AlbumModel(albumName, 1, photo, false);
                                album.setPhotoModel(photo);
                                albumList.put(albumName, album);
                            }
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
     * 获取album下的图片
     *
     * @param albumName 相册目录名
     */
    public List<PhotoModel> getAlbum(String albumName) {
        // Filters by bucket name and excludes only GIF instead of using the five-type list, so
        // other image types in the bucket are returned too.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, QUERY_COLUMN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? AND " + MediaStore.Images.Media.MIME_TYPE + "<>?", new String[]{albumName, MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")}, MediaStore.Images.Media.DATE_ADDED);
        try {
            if (cursor != null && cursor.moveToNext()) {
                List<PhotoModel> photos = new ArrayList<>();
                cursor.moveToLast();
                do {
                    PhotoModel photo = creatPhotoModel(cursor);
                    if (photo != null) {
                        photos.add(photo);
                    }
                } while (cursor.moveToPrevious());
                return photos;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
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
}
