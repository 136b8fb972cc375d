/*
 * Copies two map entries once at construction, and a missing key leaves null.
 */
package com.garsavia.dtrcrm.bean.vip

/**
 * Alipay's payV2 result map, read by key.
 */
class PayResult(rawResult: Map<String?, String?>) {
    var resultStatus: String? = rawResult["resultStatus"]
    var result: String? = rawResult["result"]
}
