/*
 * Loads the VIP list and single orders through a VipKeys.VipApi and reports each result to the
 * attached MvpView. Each load method checks for an attached view, builds the request observable
 * from the api and passes it to execute with a callback. The callback hides loading, then passes
 * the data or error on under the matching VipKeys key.
 */
package com.garsavia.dtrcrm.vip

import app.net.ApiError
import app.net.ResultCallback
import com.garsavia.dtrcrm.bean.vip.OrderBean
import com.garsavia.dtrcrm.bean.vip.VipBean
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.response.BaseResponse

/**
 * Keys come from VipKeys, so views compare against the same constants.
 */
class VipPresenter<T:Any> : MvpPresenter<MvpView>() {
    
    /**
     * Every presenter creates its own VipApiImpl.
     */
    private val api: VipKeys.VipApi = VipApiImpl()

    fun loadVips() {
        // With no view attached, the method returns at once, so no request is built and no
        // callback fires.
        if (!isViewAttached()) return

        val observable = api.listVips()
        execute(observable, object : ResultCallback<BaseResponse<List<VipBean>>> {
            override fun onSuccess(response: BaseResponse<List<VipBean>>?) {
                view.hideLoading()
                view.onRequestSuccess(VipKeys.getVipListKey(), response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError(VipKeys.getVipListKey(), error)
            }
        })
    }

    /**
     * The id is forwarded unchanged. Success and error are both reported under the order key.
     */
    fun loadOrder(id: Int) {
        if (!isViewAttached()) return

        val observable = api.getOrder(id)
        execute(observable, object : ResultCallback<BaseResponse<OrderBean>> {
            override fun onSuccess(response: BaseResponse<OrderBean>?) {
                // The loading indicator is hidden first, so it is already gone when the view
                // handles the order data.
                view.hideLoading()
                view.onRequestSuccess(VipKeys.getOrderKey(), response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError(VipKeys.getOrderKey(), error)
            }
        })
    }
}
