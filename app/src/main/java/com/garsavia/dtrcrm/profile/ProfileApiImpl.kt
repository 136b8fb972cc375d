/*
 * Implements ProfileApi on top of the CustomerService from ApiManager, covering user info,
 * summary, profile update, file upload and feedback. Methods that take arguments pack them into a
 * string map before the call. ProfilePresenter subscribes to the returned Observables through
 * execute.
 */
package com.garsavia.dtrcrm.profile

import app.image.ImageUtil
import app.util.ValueUtil
import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.User
import com.garsavia.dtrcrm.bean.mine.SummaryBean
import com.garsavia.dtrcrm.network.ApiManager
import com.garsavia.dtrcrm.network.CustomerService
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class ProfileApiImpl : ProfileKeys.ProfileApi {
    override fun getUserInfo(): Observable<BaseResponse<User>> {
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).getUserInfo()
    }

    override fun getSummary(): Observable<BaseResponse<SummaryBean>> {
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).getSummary()
    }

    override fun updateProfile(nickName: String, avatar: String): Observable<BaseResponse<Any>> {
        val params: MutableMap<String, String> = HashMap()
        // Empty fields are left out of the map, so an empty avatar updates only the nickname. With
        // both empty, the request is still sent, with an empty map.
        if (!ValueUtil.isEmpty(nickName)) {
            params["nickname"] = nickName
        }
        if (!ValueUtil.isEmpty(avatar)) {
            params["avatar"] = avatar
        }
        return ApiManager.getInstance()
            .createService(CustomerService::class.java).updateProfile(params)
    }

    override fun uploadFile(path: String): Observable<BaseResponse<FileBean>> {
        val params: MutableMap<String, String> = HashMap()
        // The Base64 string is computed right here, when uploadFile is called, not when the
        // Observable is subscribed. The encoded file travels as a plain form field.
        params["base64"] = ImageUtil.getInstance().encodeToBase64(path);
        return ApiManager.getInstance()
            .createService(CustomerService::class.java)
            .uploadFile(
                params
            );
    }

    override fun submitFeedback(content: String): Observable<BaseResponse<Any>> {
        val params: MutableMap<String, String> = HashMap()
        // Content is sent as given, with no empty check, unlike in updateProfile.
        params["content"] = content;
        return ApiManager.getInstance()
            .createService(CustomerService::class.java)
            .submitFeedback(
                params
            );
    }
}
