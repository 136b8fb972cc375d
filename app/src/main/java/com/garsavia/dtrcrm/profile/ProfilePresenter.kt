/*
 * Connects profile screens to ProfileApi. Each public method returns early when no view is
 * attached, otherwise starts a request through execute. The outcome reaches the view via
 * onRequestSuccess or onRequestError, tagged with a ProfileKeys key so one view can handle all
 * five requests. Only response.data is forwarded, not the whole BaseResponse. Feedback and profile
 * updates show a loading state first and hide it in both callbacks.
 */
package com.garsavia.dtrcrm.profile

import app.net.ApiError
import app.net.ResultCallback
import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.User
import com.garsavia.dtrcrm.bean.mine.SummaryBean
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.response.BaseResponse

class ProfilePresenter<T> : MvpPresenter<MvpView>() {

    /**
     * Created together with the presenter; all five methods issue their requests through this
     * field.
     */
    private var api: ProfileKeys.ProfileApi = ProfileApiImpl();


    fun submitFeedback(content: String) {
        // With no view attached, nothing happens: no request and no loading state. The callbacks
        // later use view without checking again.
        if (!isViewAttached()) {
            return;
        }
        // The loading state is hidden in both onError and onSuccess, so it clears whichever way
        // the call ends.
        view.showLoading();
        execute(
            api.submitFeedback(content),
            object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading();
                    view.onRequestError(ProfileKeys.feedbackKey, error);
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading();
                    view.onRequestSuccess(ProfileKeys.feedbackKey, response.data);
                }

            })
    }

    /**
     * No loading state is shown or hidden here; only the result is forwarded, under summaryKey.
     */
    fun fetchSummary() {
        if (!isViewAttached()) {
            return;
        }
        execute(
            api.getSummary(),
            object : ResultCallback<BaseResponse<SummaryBean>> {
                override fun onError(error: ApiError) {
                    view.onRequestError(ProfileKeys.summaryKey, error);
                }

                override fun onSuccess(response: BaseResponse<SummaryBean>) {
                    view.onRequestSuccess(ProfileKeys.summaryKey, response.data);
                }

            })
    }

    fun fetchUserInfo() {
        if (!isViewAttached()) {
            return;
        }
        execute(
            api.getUserInfo(),
            object : ResultCallback<BaseResponse<User>> {
                override fun onError(error: ApiError) {
                    // hideLoading runs even though this method shows no loading state. A loading
                    // state started by another call, such as updateProfile, is therefore cleared
                    // when the user info result arrives.
                    view.hideLoading();
                    view.onRequestError(ProfileKeys.userInfoKey, error);
                }

                override fun onSuccess(response: BaseResponse<User>) {
                    view.hideLoading();
                    view.onRequestSuccess(ProfileKeys.userInfoKey, response.data);
                }

            })
    }

    /**
     * The arguments go straight through to the API, which leaves empty ones out of the request.
     */
    fun updateProfile(nickName: String, avatar: String) {
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        execute(
            api.updateProfile(nickName, avatar),
            object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading();
                    view.onRequestError(ProfileKeys.profileKey, error);
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading();
                    view.onRequestSuccess(ProfileKeys.profileKey, response.data);
                }

            })
    }

    fun uploadFile(path: String) {
        if (!isViewAttached()) {
            return;
        }
        // No loading state is shown; the Base64 encoding inside api.uploadFile runs here, on the
        // caller's thread, before execute is reached.
        execute(
            api.uploadFile(path),
            object : ResultCallback<BaseResponse<FileBean>> {
                override fun onError(error: ApiError) {
                    view.onRequestError(ProfileKeys.uploadFileKey, error);
                }

                // The FileBean returned by the upload is passed to the view under uploadFileKey.
                override fun onSuccess(response: BaseResponse<FileBean>) {
                    view.onRequestSuccess(ProfileKeys.uploadFileKey, response.data);
                }

            })
    }
}
