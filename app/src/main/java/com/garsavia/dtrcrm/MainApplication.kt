/*
 * Application that sets up screen-density adaptation, Umeng and JPush on creation and keeps the
 * font scale at the default. On logout it deletes the JPush alias, finishes all activities, clears
 * the stored token and opens the phone verification login screen.
 */
package com.garsavia.dtrcrm

import android.content.res.Configuration
import android.content.res.Resources
import app.util.ActivityNavigator
import app.util.ActivityUtil
import cn.jpush.android.api.JPushInterface
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.dtrcrm.ui.login.PhoneVerifyLoginActivity
import com.garsavia.framework.base.BaseApplication
import com.umeng.commonsdk.UMConfigure
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig

class MainApplication : BaseApplication() {


    override fun logout() {
        super.logout()
        JPushInterface.deleteAlias(this@MainApplication, 1)
        ActivityUtil.getInstance().finishAll()
        SessionPrefs.setToken("")
        ActivityNavigator.getInstance().startActivityWithFlags(
            this@MainApplication,
            PhoneVerifyLoginActivity::class.java, null, true
        )
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Any font scale other than 1 is reset by loading a default Configuration into the shared
        // Resources, so the system font-size setting does not resize text. The check limits this
        // to calls made after the scale has changed.
        if (res.configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun onCreate() {
        super.onCreate()
        val config = AutoSizeConfig.getInstance()
        // AutoSize leaves font scale out of its density calculation, which matches the fixed scale
        // that getResources enforces.
        config.isExcludeFontScale = true
        AutoSize.initCompatMultiProcess(this)
        AutoSizeConfig.getInstance().isCustomFragment = true //是否为 Fragment 注入独立 density


        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "Umeng",
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        JPushInterface.init(this)


    }
}
