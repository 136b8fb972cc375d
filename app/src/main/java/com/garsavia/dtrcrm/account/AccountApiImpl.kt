/*
 * Builds the account network requests: the update check, the phone lookup by token, verification
 * codes, password change and login. Each method gets a CustomerService from the ApiManager
 * singleton. Where the endpoint takes a form map, the method first fills a HashMap of string
 * fields.
 */
package com.garsavia.dtrcrm.account

import app.util.ValueUtil
import com.garsavia.dtrcrm.bean.Token
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.dtrcrm.network.ApiManager
import com.garsavia.dtrcrm.network.CustomerService
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

/**
 * Each method returns the CustomerService call without subscribing to it; AccountPresenter passes
 * it to execute.
 */
class AccountApiImpl : AccountApi {
    override fun checkUpdate(): Observable<BaseResponse<UpdateBean>> {
        return ApiManager.getInstance().createService(CustomerService::class.java).checkUpdate()
    }

    override fun fetchPhone(token: String): Observable<BaseResponse<Any>> {
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).getPhoneByToken(token, "YOUR_APP_KEY")
    }

    override fun requestVerifyCode(phone: String, type: String): Observable<BaseResponse<Any>> {
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = phone
        params["type"] = type
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).sendVerifyCode(params)
    }

    override fun changePassword(
        mobile: String,
        code: String,
        password: String,
    ): Observable<BaseResponse<Any>> {
        // All three fields are put in unconditionally, unlike in login, so an empty code or
        // password still goes to the server as an empty value.
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = mobile
        params["password"] = password
        params["code"] = code
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).changePassword(params)
    }


    override fun login(
        phone: String,
        verifyCode: String,
        type: String,
        password: String,
    ): Observable<BaseResponse<Token>> {
        // mobile and type are always sent.
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = phone
        params["type"] = type
        // password and code are added only when non-empty, so one method serves both login styles.
        // For example, password "" with verifyCode "1234" sends just mobile, type and code.
        if (!ValueUtil.isEmpty(password)) {
            params["password"] = password
        }
        if (!ValueUtil.isEmpty(verifyCode)) {
            params["code"] = verifyCode
        }
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).login(params)
    }
}
