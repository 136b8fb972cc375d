/*
 * Holds the string keys for VIP list and order results, exposed through companion getters, plus a
 * nested interface declaring the two reactive VIP requests.
 */
package com.garsavia.dtrcrm.vip

import com.garsavia.dtrcrm.bean.vip.OrderBean
import com.garsavia.dtrcrm.bean.vip.VipBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class VipKeys {
    companion object {
        private const val VIP_LIST_KEY = "vip_list"
        private const val ORDER_KEY = "order"

        fun getVipListKey(): String = VIP_LIST_KEY
        fun getOrderKey(): String = ORDER_KEY
    }

    interface VipApi {
        fun listVips(): Observable<BaseResponse<List<VipBean>>>
        fun getOrder(id: Int): Observable<BaseResponse<OrderBean>>
    }
}
