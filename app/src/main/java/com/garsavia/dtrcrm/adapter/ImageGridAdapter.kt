/*
 * Shows a grid of image URLs followed by one extra add cell. Filled cells load through GlideUtil,
 * open PlusImageActivity on tap with the whole list and the tapped position, and show a delete
 * button. A tap on that button is reported with its position to the ImageCallback registered
 * through setImageCallback.
 */
package com.garsavia.dtrcrm.adapter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.util.ActivityNavigator
import app.util.GlideUtil
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.ui.image.PlusImageActivity

class ImageGridAdapter(layoutId: Int, mListData: MutableList<String>) :
    BaseRecyclerAdapter<String>(layoutId, mListData) {
    private var imageCallback: ImageCallback? = null

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val imageView: ImageView = holder.getView(R.id.im_image) as ImageView
        val tv_add: ImageView = holder.getView(R.id.tv_add) as ImageView
        val im_del = holder.getView(R.id.im_del)

        val item = ListUtils.getItem(
            getData(),
            position
        )
        // An empty item becomes the add cell, with the image and delete icon hidden. This includes
        // the slot past the end of the data when ListUtils.getItem yields nothing there.
        if (ValueUtil.isEmpty(item)) {
            tv_add.visibility = View.VISIBLE
            im_del.visibility = View.GONE
            imageView.visibility = View.GONE
        } else {
            GlideUtil.getInstance().loadUrl(
                item,
                imageView
            )
            imageView.setOnClickListener {
                val bundle = Bundle()
                bundle.putStringArrayList(
                    "image_list",
                    getData() as ArrayList<String>
                )
                bundle.putInt(
                    "position",
                    position
                )
                ActivityNavigator.getInstance().startActivityWithBundle(
                    mContext,
                    PlusImageActivity::class.java,
                    bundle
                )
            }
            tv_add.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            im_del.visibility = View.VISIBLE
        }

        // The delete listener is attached in both branches. It is hidden on the add cell, so only
        // filled cells can trigger it.
        im_del.setOnClickListener {
            // 图片删除按钮点击回调
            if (!ValueUtil.isEmpty(imageCallback)) {
                imageCallback!!.onDelete(position)
            }
        }
    }

    fun getImageCallback(): ImageCallback? {
        return imageCallback
    }

    fun setImageCallback(imageCallback: ImageCallback) {
        this.imageCallback = imageCallback
    }

    /**
     * Always one more than the data size: 3 URLs give 4 cells, and an empty list gives just the
     * add cell.
     */
    override fun getItemCount(): Int {
        if (ValueUtil.isEmpty(getData())) {
            return 1
        }
        return getData().size + 1
    }
}
