/*
 * Lets the user pick pictures, or pictures and videos, for a page, and hands them back as
 * PhotoModels. A pickup call stores the type and limit and asks for any media permission not yet
 * granted. It then starts the picker at once, or after the host forwards
 * onRequestPermissionsResult with every permission granted. The host must also forward
 * onActivityResult, which reads the SDK selector's extra or queries MediaStore for each
 * system-picker URI. pendingType and pendingLimit carry one request across these callbacks, so a
 * second pickup before the result replaces the first.
 */
package com.garbelix.operations.base.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.PhotoSelectorActivity
import com.garbelix.util.LogUtils

/**
 * Lets the user pick pictures (or pictures and videos) for a page: with the SDK's own selector,
 * or with the system's picker when isIntentModel is set. Asks for the gallery permission first.
 */
class PickerManager(private val isIntentModel: Boolean, private val activity: Activity) {

    /**
     * type is TYPE_IMAGE or TYPE_MEDIA as stored at pickup; photoModels is null when the SDK
     * selector's extra is missing or is not a list.
     */
    class PickResult(val type: String, val photoModels: List<PhotoModel>?)

    /**
     * Kept between pickup and the permission and activity results; 9 is only the limit until the
     * first pickup sets one.
     */
    private var pendingType: String? = null
    private var pendingLimit = 9

    fun pickupImage(limit: Int, itemId: String, configuration: String) = pickup(TYPE_IMAGE, limit)

    fun pickupMedia(limit: Int, itemId: String, configuration: String) = pickup(TYPE_MEDIA, limit)

    private fun pickup(type: String, limit: Int) {
        pendingType = type
        pendingLimit = limit
        // Only permissions still missing are requested; when all are already granted the picker
        // starts without a prompt.
        val permissions = permissions(type).filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (permissions.isNotEmpty()) {
            activity.requestPermissions(permissions.toTypedArray(), REQUEST_CODE_PERMISSIONS)
            return
        }
        start()
    }

    /**
     * From API 33 media access is split by kind, so a media pickup needs both the image and video
     * permission; older versions use the single external-storage read.
     */
    private fun permissions(type: String): List<String> = if (Build.VERSION.SDK_INT >= 33) {
        if (type == TYPE_IMAGE) listOf(Manifest.permission.READ_MEDIA_IMAGES)
        else listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun start() {
        // Nothing starts when no pickup has been made.
        val type = pendingType ?: return
        val intent = if (isIntentModel) {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                setType(if (type == TYPE_IMAGE) "image/*" else "*/*")
                if (type == TYPE_MEDIA) putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/mp4"))
                // Multiple selection is offered only when the limit is above one; the limit itself
                // is applied later by take in onActivityResult.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pendingLimit > 1)
            }
        } else {
            PhotoSelectorActivity.createIntent(activity, type == TYPE_MEDIA, pendingLimit)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_PICK)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) return
        // An empty result array, as from a cancelled dialog, counts as a denial, as does any
        // single denied permission; the pickup is then dropped with only a log line.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            start()
        } else {
            LogUtils.w(TAG, "gallery permission denied")
        }
    }

    /**
     * The picked items, or null when the result is not the picker's or the user cancelled.
     */
    @Suppress("UNCHECKED_CAST")
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): PickResult? {
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK || intent == null) return null
        // Falls back to image when no pickup set a type.
        val type = pendingType ?: TYPE_IMAGE
        if (!isIntentModel) {
            return PickResult(type, intent.getSerializableExtra(PhotoSelectorActivity.KEY_PHOTOS) as? List<PhotoModel>)
        }
        val uris = ArrayList<Uri>()
        // Multi-select answers come in clipData; data is used only when clipData gave nothing,
        // which is how a single pick may arrive. With limit 3 and five clip items, the first three
        // are kept.
        intent.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) intent.data?.let { uris.add(it) }
        return PickResult(type, uris.take(pendingLimit).mapNotNull { toPhotoModel(it) })
    }

    private fun toPhotoModel(uri: Uri): PhotoModel? {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED)
        // use closes the cursor. A null cursor or an empty row gives null, which mapNotNull drops
        // from the result.
        activity.contentResolver.query(uri, columns, null, null, null)?.use { c ->
            if (!c.moveToFirst()) return null
            return PhotoModel().apply {
                id = c.getLong(0)
                absoluteFileSystemPath = c.getString(1)
                name = c.getString(2)
                size = c.getLong(3)
                // Any MIME type starting with video becomes video; every other type, including a
                // missing one, becomes image.
                type = if (c.getString(4)?.startsWith("video") == true) "video" else "image"
                dateAdded = c.getString(5)
                this.uri = uri.toString()
            }
        }
        return null
    }

    companion object {
        const val TAG = "PickerManager"
        const val TYPE_IMAGE = "image"
        const val TYPE_MEDIA = "media"
        const val REQUEST_CODE_PICK = 10001
        const val REQUEST_CODE_PERMISSIONS = 10002
    }
}
