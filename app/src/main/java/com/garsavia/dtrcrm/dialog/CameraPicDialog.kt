/*
 * Bottom-anchored, screen-wide sheet offering album, camera and cancel choices, which forwards
 * album and camera taps to a ChatView set through setCameraPicCallback. initView binds the three
 * text views and registers the dialog as their click listener. onClick routes each tap by view id
 * and then dismisses.
 */
package com.garsavia.dtrcrm.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.util.DeviceInfo
import com.garsavia.dtrcrm.R
import com.garsavia.framework.base.BaseDialog

class CameraPicDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    lateinit var mTvCancel: TextView
    lateinit var mTvAlbum: TextView
    lateinit var mTvCamera: TextView

    lateinit var mCameraPicCallback: ChatView

    override fun getLayoutId(): Int {
        return R.layout.dialog_camera_pic
    }

    override fun initView() {
        super.initView()
        // Bottom gravity plus a width equal to the device screen width makes the dialog span the
        // screen along its lower edge.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.attributes.width = DeviceInfo.getScreenWidth()
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvCancel.setOnClickListener(this)

        mTvAlbum = findViewById(R.id.tv_album)
        mTvAlbum.setOnClickListener(this)

        mTvCamera = findViewById(R.id.tv_camera)
        mTvCamera.setOnClickListener(this)
    }

    fun setCameraPicCallback(cameraPicCallback: ChatView) {
        mCameraPicCallback = cameraPicCallback
    }

    override fun onClick(v: View?) {
        // A click from any view other than the three known ids returns early and leaves the dialog
        // open.
        when (v!!.id) {
            R.id.tv_album ->{//相册
                // With no callback set, album and camera taps just close the dialog.
                if(this::mCameraPicCallback.isInitialized){
                    mCameraPicCallback.openAlbum()
                }
            }
            R.id.tv_camera -> {//拍照
                if(this::mCameraPicCallback.isInitialized){
                    mCameraPicCallback.openCamera()
                }
            }
            R.id.tv_cancel ->{}
            else -> return
        }
        dismiss()
    }
}
