/*
 * Runs the VIP purchase screen. initData shows a loader and asks the presenter for VIP plans, and
 * onRequestSuccess fills the price, duration and buy-button texts from the first plan. Tapping a
 * payment row switches payType and the selection marks, and tapping buy asks the presenter for an
 * order of that type. The returned order either starts an Alipay payment on a worker thread, whose
 * result comes back through payHandler, or sends a WeChat payment. An Alipay success status, or
 * any new intent, sets RESULT_OK and closes the screen.
 */
package com.garsavia.dtrcrm.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.LogHelper
import app.util.WeChatHelper
import app.util.ListUtils
import app.util.ValueUtil
import com.alipay.sdk.app.PayTask
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.vip.OrderBean
import com.garsavia.dtrcrm.bean.vip.PayResult
import com.garsavia.dtrcrm.bean.vip.VipBean
import com.garsavia.dtrcrm.vip.VipKeys
import com.garsavia.dtrcrm.vip.VipPresenter
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView

/**
 * 会员中心
 */
class VipActivity : BaseMvpActivity<MvpView, VipPresenter<MvpView>>(), View.OnClickListener {

    /**
     * Message.what tag that payHandler checks to recognise an Alipay result posted by the worker
     * thread.
     */
    val payMessageWhat = 0x01

    /**
     * 价格
     */
    lateinit var mTvVipPrice: TextView

    /**
     * 有效期
     */
    lateinit var mTvVipDuring: TextView

    /**
     * 微信支付
     */
    lateinit var mRlWxPay: RelativeLayout

    /**
     * 微信选中
     */
    lateinit var mImWxSelect: ImageView

    /**
     * 阿里支付
     */
    lateinit var mRlAliPay: RelativeLayout

    /**
     * 阿里选中
     */
    lateinit var mImAliSelect: ImageView

    /**
     * 后退
     */
    lateinit var mImBack: ImageView

    /**
     * 购买
     */
    lateinit var mTvBuy: TextView

    /**
     * 支付类型 1为阿里支付 2为微信支付
     */
    private var payType = 0x02

    override fun onRequestSuccess(requestKey: String?, data: Any?) {
        super.onRequestSuccess(requestKey, data)
        // Requests are told apart by key, and data is cast without a check, so a key paired with
        // another data type throws ClassCastException.
        if (TextUtils.equals(requestKey, VipKeys.getVipListKey())) {
            val vips = data as List<VipBean>
            // Only the first plan is shown; an empty list leaves the texts as laid out.
            if (ListUtils.size(vips) > 0) {
                val vipBean = ListUtils.getItem(vips, 0)
                mTvVipPrice.text = vipBean.price.toString() + "元"
                // Duration is divided by 365 for the year label, so a duration of 730 shows two
                // years.
                mTvVipDuring.text = "VIP会员有效期${vipBean.duration / 365}年"
                mTvBuy.text = "立即开通 ${vipBean.price}/年"
            }
        } else if (TextUtils.equals(requestKey, VipKeys.getOrderKey())) {
            val orderBean = data as OrderBean
            // A non-empty body takes the Alipay path even if prepayid is also set; WeChat is tried
            // only when body is empty.
            if (!ValueUtil.isEmpty(orderBean.body)) {
                // 如果是阿里支付
                Runnable {
                    // run is Kotlin's scope function below, so this there is the Runnable, which
                    // starts on a new thread; payV2 blocks until the Alipay flow ends, so it must
                    // stay off the main thread.
                    val payTask = PayTask(this)
                    // 调用支付接口，获取支付结果
                    val result = payTask.payV2(orderBean.body, true)
                    val message = Message()
                    message.what = payMessageWhat
                    message.obj = result
                    // The result map returns to the main thread through payHandler, because the
                    // views and finish belong to that thread.
                    payHandler.sendMessage(message)
                }.run {
                    Thread(this).start()
                }
            } else if (!ValueUtil.isEmpty(orderBean.prepayid)) {
                // 微信支付
                WeChatHelper.getInstance().sendWeChatPay(
                        orderBean.appid, orderBean.partnerid, orderBean.noncestr,
                        orderBean.prepayid, orderBean.sign, orderBean.timestamp)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun initData() {
        super.initData()
        showLoading()
        // 加载vip列表
        presenter.loadVips()
    }

    override fun onClick(v: View?) {
        // Buy sends the currently selected payType, which stays WeChat (0x02) until the Alipay row
        // is tapped.
        if (v!!.id == R.id.tv_buy) {
            presenter.loadOrder(payType)
        } else if (v.id == R.id.rl_pay_wx) {
            // Selecting a row swaps the two stroke drawables and the check icons, so exactly one
            // method appears chosen and matches payType.
            mRlWxPay.setBackgroundResource(R.drawable.shape_stroke_cca774_4_radius)
            mRlAliPay.setBackgroundResource(R.drawable.shape_stroke_dcdcdc_4_radius)
            payType = 0x02
            mImWxSelect.visibility = View.VISIBLE
            mImAliSelect.visibility = View.GONE
        } else if (v.id == R.id.rl_pay_ali) {
            mRlAliPay.setBackgroundResource(R.drawable.shape_stroke_cca774_4_radius)
            mRlWxPay.setBackgroundResource(R.drawable.shape_stroke_dcdcdc_4_radius)
            payType = 0x01
            mImAliSelect.visibility = View.VISIBLE
            mImWxSelect.visibility = View.GONE
        } else if (v.id == R.id.im_back) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Any intent delivered to this running instance counts as completion: the caller gets
        // RESULT_OK and the screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun initView() {
        super.initView()
        // These views are lateinit, so they must be bound here before any request result or click
        // uses them.
        mTvVipPrice = findViewById(R.id.tv_price)
        mTvVipDuring = findViewById(R.id.tv_during)
        mRlWxPay = findViewById(R.id.rl_pay_wx)
        mRlAliPay = findViewById(R.id.rl_pay_ali)
        mImWxSelect = findViewById(R.id.im_wx_select)
        mImAliSelect = findViewById(R.id.im_ali_select)
        mImBack = findViewById(R.id.im_back)
        mTvBuy = findViewById(R.id.tv_buy)

        mTvBuy.setOnClickListener(this)
        mRlWxPay.setOnClickListener(this)
        mRlAliPay.setOnClickListener(this)
        mImBack.setOnClickListener(this)
    }

    override fun createPresenter(): VipPresenter<MvpView> = VipPresenter()

    /**
     * 支付回调
     */
    val payHandler = object : Handler() {
        // The Handler is built with the no-argument constructor while the activity is constructed,
        // so it handles messages on the main thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == payMessageWhat) {
                val aliPayBean = msg.obj as Map<String?, String?>
                val payResult = PayResult(aliPayBean)
                // 同步返回的结果信息，不能为空
                val resultInfo = payResult.result!!
                val resultStatus = payResult.resultStatus!!
                // Only status "9000" closes the screen with RESULT_OK; any other status is just
                // logged and the screen stays open.
                if (TextUtils.equals(resultStatus, "9000")) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    LogHelper.log("支付失败")
                }
            }
        }
    }
}
