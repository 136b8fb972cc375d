/*
 * Drives the account screens by forwarding requests and relaying their results. Each public method
 * checks that a view is attached, shows loading, passes the call from AccountApi to the inherited
 * execute, and reports the outcome through onRequestSuccess or onRequestError with its tag. The
 * api field is the only state and is set to AccountApiImpl. Login also stores the returned access
 * token in SessionPrefs before the view hears of the result.
 */
package com.garsavia.dtrcrm.account

import app.net.ApiError
import app.net.ResultCallback
import app.util.ValueUtil
import com.garsavia.dtrcrm.bean.Token
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.response.BaseResponse

/**
 * Forwards account requests to AccountApi and reports each result to the attached view, tagged
 * with a fixed string per request (for example "login"), so one onRequestSuccess/onRequestError
 * pair serves every request.
 */
class AccountPresenter<T> : MvpPresenter<MvpView>() {

    /**
     * Every request method builds its call from this field. AccountApiImpl returns each call
     * without subscribing, so execute receives it unstarted.
     */
    private var api: AccountApi = AccountApiImpl();

    fun changePassword(mobile: String, code: String, password: String) {
        // Returning early when no view is attached means no request is made and no callback fires.
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        execute(
            api.changePassword(mobile, code, password),
            object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.onRequestError("change_pwd", error);
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.onRequestSuccess("change_pwd", response.data);
                }

            })
    }

    fun checkUpdate() {
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        // As in fetchPhone and requestVerifyCode, loading is hidden on both outcomes before the
        // view is told, so the view's handlers run with the indicator already gone.
        execute(
            api.checkUpdate(),
            object : ResultCallback<BaseResponse<UpdateBean>> {
                override fun onError(error: ApiError) {
                    view.hideLoading();
                    view.onRequestError("check_app", error);
                }

                override fun onSuccess(response: BaseResponse<UpdateBean>) {
                    view.hideLoading();
                    view.onRequestSuccess("check_app", response.data);
                }

            })
    }

    fun fetchPhone(token: String) {
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        // AccountApiImpl adds its fixed app key next to the token, so callers supply only the
        // token.
        execute(
            api.fetchPhone(token),
            object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading();
                    // Tags are passed verbatim, including the "getPHone" spelling; any code
                    // comparing against it must use the same string.
                    view.onRequestError("getPHone", error);
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading();
                    view.onRequestSuccess("getPHone", response.data);
                }

            })
    }

    fun login(
        phone: String,
        verifyCode: String,
        type: String,
        password: String,
    ) {
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        // AccountApiImpl sends password and code only when they are not empty. A caller picks
        // password or verify-code sign-in by passing an empty string for the other.
        execute(
            api.login(phone, verifyCode, type, password),
            object : ResultCallback<BaseResponse<Token>> {
                override fun onError(error: ApiError) {
                    view.onRequestError("login", error);
                }

                override fun onSuccess(response: BaseResponse<Token>) {
                    // Keep the access token for later requests
                    if (!ValueUtil.isEmpty(response.data) && !ValueUtil.isEmpty(response.data.access_token)) {
                        SessionPrefs.setToken(response.data.access_token);
                    }
                    // The view is notified after the token is saved, so its login handler can
                    // already read it from SessionPrefs. It is also notified when no token came
                    // back, with response.data exactly as received.
                    view.onRequestSuccess("login", response.data);
                }

            })
    }

    fun requestVerifyCode(phone: String, type: String) {
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        // Phone and type reach the server as the mobile and type fields, the same names login
        // sends.
        execute(
            api.requestVerifyCode(phone, type),
            object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading();
                    view.onRequestError("verifycode", error);
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading();
                    view.onRequestSuccess("verifycode", response.data);
                }

            })

    }
}
