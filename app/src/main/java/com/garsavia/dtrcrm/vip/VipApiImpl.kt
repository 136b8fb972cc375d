/*
 * Implements VipKeys.VipApi by asking ApiManager for a CustomerService on every call and
 * forwarding to it. getOrder turns its id into the pay_type string, so getOrder(2) posts a map
 * holding pay_type = "2".
 */
package com.garsavia.dtrcrm.vip

import com.garsavia.dtrcrm.bean.vip.OrderBean
import com.garsavia.dtrcrm.bean.vip.VipBean
import com.garsavia.dtrcrm.network.ApiManager
import com.garsavia.dtrcrm.network.CustomerService
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class VipApiImpl : VipKeys.VipApi {
    override fun listVips(): Observable<BaseResponse<List<VipBean>>> {
        return ApiManager.getInstance().createService(CustomerService::class.java).getVipList()
    }

    /**
     * id is the pay type: 1 Alipay, 2 WeChat.
     */
    override fun getOrder(id: Int): Observable<BaseResponse<OrderBean>> {
        val params: MutableMap<String, String> = HashMap()
        params["pay_type"] = id.toString()
        return ApiManager.getInstance().createService(CustomerService::class.java).createOrder(params)
    }
}
