/*
 * Pairs each path with the id at the same position into PhotoModel entries and opens
 * MixedPreviewActivity with them as the serialized "photos" extra.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity

import java.io.Serializable

class ImageViewer {

    companion object {

        fun show(activity: Activity, paths: ArrayList<String>, ids: ArrayList<Long>) {
            val bundle = Bundle()
            val list = mutableListOf<PhotoModel>()
            var i = 0
            paths.forEach {
                val photoModel = PhotoModel()
                photoModel.absoluteFileSystemPath = it
                // The counter i walks ids in step with paths, so ids needs at least as many
                // entries as paths or this throws IndexOutOfBoundsException.
                photoModel.id = ids[i]
                list.add(photoModel)
                i++
            }
            bundle.putSerializable("photos", list as Serializable)
            val intent = Intent()
            intent.setClass(activity, MixedPreviewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

}
