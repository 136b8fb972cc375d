/*
 * Pairs the profile request interface with the string keys that ProfilePresenter passes to the
 * view. The view uses these keys to tell which request a success or error belongs to. The named
 * companion holds the keys, and ProfileApiImpl implements the nested interface.
 */
package com.garsavia.dtrcrm.profile

import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.User
import com.garsavia.dtrcrm.bean.mine.SummaryBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class ProfileKeys {
    /**
     * Callers read the keys as ProfileKeys.feedbackKey and so on through this named companion.
     * profileKey tags the results of updateProfile.
     */
    companion object ProfileKeyAccessor {
        val feedbackKey = "feedback"
        val profileKey = "profile"
        val summaryKey = "summary"
        val uploadFileKey = "upload_file"
        val userInfoKey = "user_info"


    }

    interface ProfileApi {
        fun getUserInfo(): Observable<BaseResponse<User>>
        fun getSummary(): Observable<BaseResponse<SummaryBean>>
        fun updateProfile(nickName: String, avatar: String): Observable<BaseResponse<Any>>
        fun uploadFile(path: String): Observable<BaseResponse<FileBean>>
        fun submitFeedback(content: String): Observable<BaseResponse<Any>>

    }
}
