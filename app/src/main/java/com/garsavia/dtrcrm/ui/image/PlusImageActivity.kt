/*
 * Displays one image chosen from a list passed in by Intent. initView binds the ImageView.
 * initData then takes the entry at the position extra, defaulting to index 0, and loads it through
 * GlideUtil. An entry that ValueUtil.isEmpty reports empty skips the load. The presenter is a bare
 * MvpPresenter, so the screen makes no requests.
 */
package com.garsavia.dtrcrm.ui.image

import android.widget.ImageView
import app.util.GlideUtil
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView

/**
 * Full view of one photo: shows the entry at the "position" extra of the "image_list" extra.
 */
class PlusImageActivity : BaseMvpActivity<MvpView, MvpPresenter<MvpView>>() {
    lateinit var mImImage: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_plus_image
    }

    override fun initView() {
        super.initView()
        mImImage = findViewById(R.id.im_image)
    }

    override fun initData() {
        super.initData()
        val imageList = intent.getStringArrayListExtra("image_list")
        val url = ListUtils.getItem(imageList, intent.getIntExtra("position", 0))
        if (!ValueUtil.isEmpty(url)) {
            // mImImage is lateinit, so initView must have run before this line.
            GlideUtil.getInstance().loadUrl(url!!, mImImage)
        }
    }

    override fun createPresenter(): MvpPresenter<MvpView> {
        return MvpPresenter()
    }
}
