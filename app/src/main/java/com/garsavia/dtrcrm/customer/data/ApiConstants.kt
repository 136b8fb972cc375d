package com.garsavia.dtrcrm.customer.data

import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

/**
 * The companion holds the endpoint keys, and each public getter returns its private constant
 * unchanged.
 */
class ApiConstants {
    companion object {
        // 聊天记录相关
        private val CHAT_LIST = "chat_list"
        private val ADD_CHAT = "add_chat"
        private val UPDATE_CHAT = "update_chat"
        private val DELETE_CHAT = "delete_chat"

        // 客户管理相关
        private val CUSTOMER_LIST = "customer_list"
        private val ADD_CUSTOMER = "add_customer"
        private val UPDATE_CUSTOMER = "update_customer"
        private val DELETE_CUSTOMER = "delete_customer"
        private val CUSTOMER_INFO = "customer_info"
        /**
         * Unlike the other keys, this one is camelCase. Keep it exactly as spelled.
         */
        private val SET_NEXT_CHAT = "setNextChat"
        private val ALL_CUSTOMER = "all_customer"

        // 聊天记录相关 getter
        val chatList: String get() = CHAT_LIST
        val addChat: String get() = ADD_CHAT
        val updateChat: String get() = UPDATE_CHAT
        val deleteChat: String get() = DELETE_CHAT

        // 客户管理相关 getter
        val customerList: String get() = CUSTOMER_LIST
        val addCustomer: String get() = ADD_CUSTOMER
        val updateCustomer: String get() = UPDATE_CUSTOMER
        val deleteCustomer: String get() = DELETE_CUSTOMER
        val customerInfo: String get() = CUSTOMER_INFO
        val setNextChat: String get() = SET_NEXT_CHAT
        val allCustomer: String get() = ALL_CUSTOMER
    }

    /**
     * Every method's result type wraps a BaseResponse in Observable. Paged calls take a page number and
     * carry ListData.
     */
    interface ApiService {

        fun listCustomers(): Observable<BaseResponse<List<CustomerBean>>>
        fun listChats(customerId: String,page:Int): Observable<BaseResponse<ListData<ChatBean>>>
        fun getCustomer(customerId: String): Observable<BaseResponse<CustomerBean>>

        fun addCustomer(
            name: String,
            phone: String,
            wechat: String,
            qq: String,
            sex: String,
            birthday: String,
            remark: String,
            tagIds: List<String>
        ): Observable<BaseResponse<Any>>

        fun setNextChat(customerId:String,nextChatTime:String): Observable<BaseResponse<Any>>

        /**
         * Images go in eight fixed slots, image1 to image8, with one string per slot, followed by
         * the tags list.
         */
        fun addChat(
            customerId: String,
            chatType: String,
            chatTime: String,
            content: String,
            nextChatTime: String,
            remark: String,
            image1: String,
            image2: String,
            image3: String,
            image4: String,
            image5: String,
            image6: String,
            image7: String,
            image8: String,
            tags: List<TagBean>
        ): Observable<BaseResponse<Any>>

        fun deleteCustomer(
            customerId: String,
        ): Observable<BaseResponse<Any>>

        fun deleteChat(chatId: String): Observable<BaseResponse<Any>>

        /**
         * The filters are lists, so several labels, sources, owners or statuses can be sent in one
         * call. page selects which result page is returned.
         */
        fun searchCustomers(
            page: Int,
            keyword: String,
            order: String,
            labels: List<String>,
            sources: List<String>,
            owners: List<String>,
            startDate: String,
            endDate: String,
            statuses: List<String>
        ): Observable<BaseResponse<ListData<CustomerBean>>>

        /**
         * Takes the same fields in the same order as addCustomer, led by customerId.
         */
        fun updateCustomer(
            customerId: String,
            name: String,
            phone: String,
            wechat: String,
            qq: String,
            sex: String,
            birthday: String,
            remark: String,
            tagIds: List<String>
        ): Observable<BaseResponse<Any>>

        /**
         * Unlike addChat, this takes six image slots, no remark, and an extra chats list before
         * tags. Keep the argument order matching these parameters.
         */
        fun updateChat(
            chatId: String,
            customerId: String,
            chatType: String,
            chatTime: String,
            content: String,
            nextChatTime: String,
            image1: String,
            image2: String,
            image3: String,
            image4: String,
            image5: String,
            image6: String,
            chats: List<ChatBean>,
            tags: List<TagBean>
        ): Observable<BaseResponse<Any>>

    }

}
