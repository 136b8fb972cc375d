/*
 * Loads images into an ImageView with Glide, from a resource id or a URL, optionally with a
 * placeholder. Each load gets the application context from BaseApplication and does nothing when
 * ValueUtil.isEmpty reports it empty. Apart from the lazily created singleton there is no shared
 * state.
 */
package app.util

import android.widget.ImageView
import com.garsavia.framework.base.BaseApplication

/**
 * Loads use the application context, so requests are not paused or cleared with an Activity or
 * Fragment lifecycle.
 */
class GlideUtil {
    companion object {
        private var instance: GlideUtil? = null
        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): GlideUtil {
            return instance ?: GlideUtil().also { instance = it }
        }
    }

    fun loadResource(resid: Int, imageView: ImageView) {
        val context = BaseApplication.getContext()
        // With no context the view keeps its current image and no error is reported.
        if (ValueUtil.isEmpty(context)) {
            return
        }
        com.bumptech.glide.Glide.with(context)
            .load(resid)
            .into(imageView)
    }

    fun loadUrl(url: String, imageView: ImageView) {
        val context = BaseApplication.getContext()
        if (ValueUtil.isEmpty(context)) {
            return
        }
        com.bumptech.glide.Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * resId is shown until the URL has loaded.
     */
    fun loadUrlWithPlaceholder(url: String, imageView: ImageView, resId: Int) {
        val context = BaseApplication.getContext()
        if (ValueUtil.isEmpty(context)) {
            return
        }
        val options = com.bumptech.glide.request.RequestOptions()
            .placeholder(resId)
        com.bumptech.glide.Glide.with(context)
            .load(url)
            .apply(options).into(imageView)
    }
}
