/*
 * Holds string keys for chat-record and customer operations and declares the ApiService contract
 * for listing, searching, reading, creating, editing and deleting customers and their chat
 * records. The companion keeps each key private and exposes it through a read-only getter, so
 * callers can read the value but cannot reassign it. Every ApiService method returns an Observable
 * of BaseResponse, so each result arrives through an RxJava subscription. The interface holds no
 * state of its own.
 */
package com.garsavia.dtrcrm.customer.data

import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class ApiConstants {
    /**
     * Companion members are reached through the class name, for example ApiConstants.chatList,
     * without creating an instance.
     */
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

        /**
         * Unlike searchCustomers, this takes no page and yields a plain List rather than ListData.
         */
        fun listCustomers(): Observable<BaseResponse<List<CustomerBean>>>
        /**
         * Results come one page at a time for a single customer, so the caller has to request
         * further pages by passing a higher page value.
         */
        fun listChats(customerId: String,page:Int): Observable<BaseResponse<ListData<ChatBean>>>
        fun getCustomer(customerId: String): Observable<BaseResponse<CustomerBean>>

        /**
         * time and nextTime are plain strings, so the caller decides their format; images is a
         * list of strings sent together in one call.
         */
        fun addChat(
            id: String,
            content: String,
            feedback: String,
            recipe: String,
            time: String,
            nextTime: String,
            channel: String,
            images: List<String>
        ): Observable<BaseResponse<Any>>

        /**
         * Sets only the next contact time for one customer, with no need to send the full
         * updateCustomer field set.
         */
        fun setNextChat(customerId:String,nextChatTime:String): Observable<BaseResponse<Any>>

        /**
         * Every scalar field is a String, including age and the yes/no style flags, while tags go
         * as TagBean objects; searchCustomers, by contrast, takes tags as strings.
         */
        fun updateCustomer(
            id: String,
            name: String,
            sex: String,
            age: String,
            level: String,
            is_potential_merchant: String,
            relation: String,
            communication_status: String,
            is_member: String,
            member_pv: String,
            be_member_at: String,
            first_buy_images: String,
            remark: String,
            next_communicate_at: String,
            tags: List<TagBean>
        ): Observable<BaseResponse<Any>>

        fun deleteCustomer(
            customerId: String,
        ): Observable<BaseResponse<Any>>

        /**
         * Like the other mutating calls, this declares BaseResponse<Any>, so no typed payload is
         * promised to the caller.
         */
        fun deleteChat(chatId: String): Observable<BaseResponse<Any>>

        /**
         * The filters are lists, so several statuses, levels, relations or tags can be sent in one
         * call. page selects which result page is returned.
         */
        fun searchCustomers(
            page: Int,
            type: String,
            real_name: String,
            communication_status: List<String>,
            level: List<String>,
            relation: List<String>,
            is_member: String,
            is_potential_merchant: String,
            tags: List<String>
        ): Observable<BaseResponse<ListData<CustomerBean>>>

        /**
         * Takes the same fields in the same order as addChat, led by chatId.
         */
        fun updateChat(
            chatId: String,
            id: String,
            content: String,
            feedback: String,
            recipe: String,
            time: String,
            nextTime: String,
            channel: String,
            images: List<String>
        ): Observable<BaseResponse<Any>>

        /**
         * Unlike updateCustomer, this takes no id and no next contact, and the communications
         * list before tags.
         */
        fun addCustomer(
            name: String,
            sex: String,
            age: String,
            level: String,
            is_potential_merchant: String,
            relation: String,
            communication_status: String,
            is_member: String,
            member_pv: String,
            be_member_at: String,
            first_buy_images: String,
            remark: String,
            communications: List<ChatBean>,
            tags: List<TagBean>
        ): Observable<BaseResponse<Any>>

    }

}
