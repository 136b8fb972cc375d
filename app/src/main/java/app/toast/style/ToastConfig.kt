/*
 * Base style that fixes centred gravity, zero offsets and constant top and bottom padding. It
 * gives subclasses dp-to-pixel and sp-to-pixel conversion based on the context's display metrics.
 */
package app.toast.style

import android.content.Context
import android.util.TypedValue
import android.view.Gravity

/**
 *
 * Toast 公共配置
 *
 */
abstract class ToastConfig(private val mContext: Context) : ToastStyle {
    override val paddingTop: Int = 5
    override val paddingBottom: Int = 30
    override val gravity: Int = Gravity.CENTER
    override val yOffset: Int = 0

    override val xOffset: Int = 0

    /**
     * dp转px
     *
     * @param dp dp
     */
    protected fun dpToPx(dp: Float): Int {
        val scale = mContext.getResources().getDisplayMetrics()
        // toInt truncates rather than rounds, so 5 dp at density 1.5 comes to 7.5 and yields 7.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, scale).toInt()
    }

    /**
     * sp转px
     *
     * @param sp sp
     */
    protected fun spToPx(sp: Float): Int {
        val scale = mContext.getResources().getDisplayMetrics()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, scale).toInt()
    }
}
