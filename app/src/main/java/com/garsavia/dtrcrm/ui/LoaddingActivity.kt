/*
 * Shows a full-screen splash and waits 800 ms. It then opens the phone-verification login screen
 * when no session token is stored, or the main screen otherwise. It finishes itself so Back does
 * not return here.
 */
package com.garsavia.dtrcrm.ui

import android.os.Handler
import android.os.Message
import app.util.ActivityNavigator
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.dtrcrm.ui.login.PhoneVerifyLoginActivity
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView

class LoaddingActivity : BaseMvpActivity<MvpView, MvpPresenter<MvpView>>() {

    private val delayHandler = MessageHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_loadding
    }

    override fun initData() {
        super.initData()
        delayHandler.postDelayed({
            // The token is read when the delay fires, not when the screen opens.
            val cls = if (ValueUtil.isEmpty(SessionPrefs.getToken())){
                PhoneVerifyLoginActivity::class.java
            }else{
                MainActivity::class.java
            }
            ActivityNavigator.getInstance().startActivity(this@LoaddingActivity, cls)
            finish()

        }, 800)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending runnable so a destroyed splash never starts the next screen.
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun initView() {
        super.initView()
        setFullScreen()
    }

    override fun createPresenter(): MvpPresenter<MvpView> {
        return MvpPresenter()
    }

    /**
     * Adds nothing to Handler; the no-argument constructor ties it to the Looper of the thread
     * that creates the activity.
     */
    private class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }
}
