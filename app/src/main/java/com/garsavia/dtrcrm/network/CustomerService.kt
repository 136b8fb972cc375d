/*
 * Declares each endpoint as a Retrofit method: GETs carry their inputs as query parameters and
 * POSTs as one map body. Every call returns an Observable of BaseResponse with a typed payload.
 * Calling a method only prepares the request; nothing is sent until the Observable is subscribed,
 * and each new subscription sends it again. Lists come back either whole (tags, all customers, VIP
 * plans) or paged inside ListData (customer search and communications).
 */
package com.garsavia.dtrcrm.network

import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.Token
import com.garsavia.dtrcrm.bean.User
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.mine.SummaryBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.dtrcrm.bean.vip.OrderBean
import com.garsavia.dtrcrm.bean.vip.VipBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's endpoints, relative to ApiManager's base URL. Maps go as JSON bodies (without
 * wildcards in their Java types, which Retrofit refuses).
 */
@JvmSuppressWildcards
interface CustomerService {
    // 登录
    @POST("auth/sms")
    fun sendVerifyCode(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * The only auth call that yields a typed payload, a Token.
     */
    @POST("auth/login")
    fun login(@Body params: Map<String, String>): Observable<BaseResponse<Token>>

    @POST("auth/password")
    fun changePassword(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * The token travels in the URL query string next to app_key, not in a body.
     */
    @GET("auth/phone")
    fun getPhoneByToken(@Query("token") token: String, @Query("app_key") appKey: String): Observable<BaseResponse<Any>>

    @GET("app/version")
    fun checkUpdate(): Observable<BaseResponse<UpdateBean>>

    // 我的
    @GET("user/info")
    fun getUserInfo(): Observable<BaseResponse<User>>

    @GET("user/summary")
    fun getSummary(): Observable<BaseResponse<SummaryBean>>

    @POST("user/profile")
    fun updateProfile(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * Upload posts a plain map body like the other writes and is answered with a FileBean.
     */
    @POST("upload")
    fun uploadFile(@Body params: Map<String, String>): Observable<BaseResponse<FileBean>>

    @POST("feedback")
    fun submitFeedback(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    // 标签
    @GET("tags")
    fun getTagList(): Observable<BaseResponse<List<TagBean>>>

    /**
     * Tag add, update and delete all post a string map and return untyped payloads. Only
     * getTagList returns TagBeans.
     */
    @POST("tags/add")
    fun addTag(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("tags/update")
    fun updateTag(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("tags/delete")
    fun deleteTag(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    // 客户
    @GET("customers/all")
    fun getCustomerList(): Observable<BaseResponse<List<CustomerBean>>>

    /**
     * The only endpoint whose body map takes Any values, so its entries need not be strings.
     */
    @POST("customers/search")
    fun searchCustomerList(@Body params: Map<String, Any>): Observable<BaseResponse<ListData<CustomerBean>>>

    /**
     * The id goes as a query parameter, and the payload is one CustomerBean rather than a list.
     */
    @GET("customers/info")
    fun getCustomerInfo(@Query("id") id: String): Observable<BaseResponse<CustomerBean>>

    @POST("customers/add")
    fun addCustomerInfo(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("customers/edit")
    fun editCustomerInfo(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("customers/delete")
    fun removeCustomer(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("customers/next")
    fun setNextCommunicateAt(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    // 沟通记录
    @GET("communications")
    fun getChatList(@Query("customer_id") customerId: String, @Query("page") page: Int): Observable<BaseResponse<ListData<ChatBean>>>

    /**
     * Uses the same path as getChatList and differs only by leaving out customer_id. page is sent
     * as its decimal string.
     */
    @GET("communications")
    fun getAllChatList(@Query("page") page: Int): Observable<BaseResponse<ListData<ChatBean>>>

    @POST("communications/add")
    fun addCommunication(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("communications/edit")
    fun editCommunication(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    @POST("communications/delete")
    fun removeCommunication(@Body params: Map<String, String>): Observable<BaseResponse<Any>>

    // 会员
    @GET("vip/plans")
    fun getVipList(): Observable<BaseResponse<List<VipBean>>>

    /**
     * VipApiImpl fills this map with a single pay_type entry.
     */
    @POST("vip/order")
    fun createOrder(@Body params: Map<String, String>): Observable<BaseResponse<OrderBean>>
}
