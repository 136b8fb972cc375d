/*
 * Read-only values a toast view is built from; implementations only supply getters, and colors are
 * plain ints.
 */
package app.toast.style

/**
 * Toast 样式（尺寸均为像素）
 */
interface ToastStyle {
    val gravity: Int
    val xOffset: Int
    val yOffset: Int
    val backgroundColor: Int
    val textColor: Int
    val textSize: Float
    val cornerRadius: Int
    val paddingHorizontal: Int
    val paddingVertical: Int
    val paddingTop: Int
    val paddingBottom: Int
    val iconSize: Int
    val iconMarginEnd: Int
}
