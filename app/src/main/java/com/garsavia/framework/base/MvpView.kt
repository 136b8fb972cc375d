/*
 * Callbacks that presenters use to toggle a loading indicator and to deliver keyed request results
 * or errors.
 */
package com.garsavia.framework.base

import app.net.ApiError

/**
 * MVP 视图：请求结果按 key 回到视图
 */
interface MvpView {
    fun showLoading()

    fun hideLoading()

    fun onRequestSuccess(key: String?, data: Any?)

    fun onRequestError(key: String?, error: ApiError?)
}
