package app.toast.style

import android.content.Context

/**
 * Default style values, with sizes given in dp or sp and converted to pixels once, when the config
 * is constructed. A null context throws immediately because of the !! assertion.
 */
open class DefaultToastConfig(context: Context?) : ToastConfig(context!!) {
    override val iconSize: Int = dpToPx(8f)
    override val backgroundColor: Int = 0x88000000.toInt()
    override val textColor: Int = 0xEEFFFFFF.toInt()
    override val textSize: Float = spToPx(14f).toFloat()
    override val iconMarginEnd: Int = dpToPx(24f)
    override val paddingHorizontal = dpToPx(16f)
    override val paddingVertical: Int = dpToPx(24f)
    override val cornerRadius: Int = dpToPx(16f)
}
