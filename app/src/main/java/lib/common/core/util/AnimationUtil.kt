/*
 * Builds an alpha or horizontal-translation ObjectAnimator for a view and hands it to one shared
 * starter. The starter sets the duration, attaches the optional end callback and starts the
 * animation.
 */
package lib.common.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import app.callback.action.OnClickCallback

/**
 * 属性动画：从 from 到 to，duration 毫秒；结束时回调 callback
 */
object AnimationUtil {

    @JvmStatic
    fun animateAlpha(view: View, from: Float, to: Float, duration: Int, callback: OnClickCallback?) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), duration, callback)
    }

    @JvmStatic
    fun animateTranslationX(view: View, from: Float, to: Float, duration: Int, callback: OnClickCallback?) {
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to), duration, callback)
    }

    private fun start(animator: ObjectAnimator, duration: Int, callback: OnClickCallback?) {
        animator.duration = duration.toLong()
        if (callback != null) {
            animator.addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also follows a cancel, so the callback runs either way; for
                // example, animateAlpha(v, 0f, 1f, 300, cb) calls cb after 300 ms.
                override fun onAnimationEnd(animation: Animator) {
                    callback.onClick()
                }
            })
        }
        animator.start()
    }
}
