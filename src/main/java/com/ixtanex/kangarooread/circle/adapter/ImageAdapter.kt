/*
 * Manages an editable grid of up to maxImageCount picked images plus a trailing add-placeholder
 * tile. addImage and delImage keep the placeholder after every photo, so a position in data
 * matches the same position in realData. Tapping the placeholder opens the image chooser with the
 * remaining quota under resultCode. Tapping a photo previews realData.
 */
package com.ixtanex.kangarooread.circle.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper

class ImageAdapter(resultCode: Int) :
    CommonAdapter<String>(R.layout.item_upload_image_v2, mutableListOf()) {

    val defaultImage = "res://com.ixtanex.kangarooread/${R.mipmap.ic_image_add}"
    private val maxImageCount = 9

    /**
     * Rebuilt on every access as a new list of data without the placeholder.
     */
    val realData: MutableList<String>
        get() = data.filter { it != defaultImage }.toMutableList()

    init {
        setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.iv_delete) {
                delImage(data[i])
            }
        }
        setOnItemClickListener { _, _, i ->
            if (data[i] == defaultImage) {
                Constants.showChooseImagesActivity(
                    mContext as android.app.Activity, maxImageCount - realData.size, false, resultCode
                )
            } else {
                IntentHelper.showImagePreviewActivity(mContext, realData, i)
            }
        }
    }

    fun delImage(image: String) {
        val i = data.indexOf(image)
        if (i != -1) {
            remove(i)
        }
        // Appends the placeholder after a removal if none is present.
        if (!data.contains(defaultImage))
            addData(data.size, defaultImage)
    }

    fun addImage(image: String) {
        // With 3 photos plus the placeholder (size 4), 5 < 9, so the image is inserted at index 3
        // and the placeholder moves to index 4. If no placeholder exists, the image goes to the
        // front.
        if (data.size + 1 < maxImageCount) {
            val index = data.indexOf(defaultImage)
            addData(if (index == -1) 0 else index, image)
        } else if (data.size + 1 == maxImageCount) {
            val index = data.indexOf(defaultImage)
            if (index != -1) {
                remove(index)
            }
            addData(image)
        }
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // The delete icon shows only for local paths, not for resource or http URIs.
            helper.setGone(R.id.iv_delete, !it.startsWith("res") && !it.startsWith("http"))
            if (it.startsWith("res")) {
                helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it)
            } else if (it.startsWith("http")) {
                helper.getView<SimpleDraweeView>(R.id.image).setImageURI(item)
            } else {
                // Plain paths are treated as local files.
                helper.getView<SimpleDraweeView>(R.id.image).setImageURI("file://$item")
            }
            helper.addOnClickListener(R.id.iv_delete)
        }
    }

}
