/*
 * Receives WeChat payment results. initWxApi passes the launching intent to the WeChat API, which
 * calls back into onResp. Only pay responses are handled: success opens VipActivity, and every
 * result closes this screen.
 */
package com.garsavia.dtrcrm.wxapi

import app.util.ActivityNavigator
import app.util.LogHelper
import app.util.Logger

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.ui.vip.VipActivity
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : BaseMvpActivity<MvpView, MvpPresenter<MvpView>>(), IWXAPIEventHandler {
    override fun getLayoutId() = R.layout.pay_result
    override fun createPresenter() = MvpPresenter<MvpView>()

    override fun initWxApi() {
        super.initWxApi()
        // handleIntent reads the intent and calls onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp?) {
        Logger.logMessage(baseResp!!.type.toString() + baseResp.errCode)
        // Responses of other types return here, which leaves the activity open.
        if (baseResp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // Any code other than success is a failed payment: the screen says so and closes.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK ->{
                ActivityNavigator.getInstance().startActivity(this, VipActivity::class.java)
                finish()
            }
            else -> {
                LogHelper.log("支付失败")
                finish()
            }
        }

    }

}
