/*
 * Two no-argument calls, so no image data comes back through them.
 */
package com.garsavia.dtrcrm.dialog

/**
 * CameraPicDialog 的回调：相册或拍照
 */
interface ChatView {
    fun openAlbum()

    fun openCamera()
}
