/*
 * Builds the customer and communication-record requests of the CRM app and hands them to
 * CustomerService, returning each call's Observable of BaseResponse to the caller unchanged. Each
 * method gets the service from ApiManager and, apart from the three single-argument calls, writes
 * its arguments into a map keyed by the server's field names. List values such as images,
 * communications and tag ids are turned into JSON text first, while searchCustomers passes its
 * list filters as lists. No state is held between calls, so the methods do not depend on one
 * another or on call order.
 */
package com.garsavia.dtrcrm.customer.data

import app.util.GsonUtils
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.network.ApiManager
import com.garsavia.dtrcrm.network.CustomerService
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

/**
 * Has no fields; each method asks ApiManager for the CustomerService itself instead of keeping
 * one.
 */
class CustomerRepositoryImpl : ApiConstants.ApiService {
    /**
     * Takes no paging or filters, so the whole list arrives in one response, unlike
     * searchCustomers, which pages.
     */
    override fun listCustomers(): Observable<BaseResponse<List<CustomerBean>>> {
        return ApiManager.getInstance().createService(CustomerService::class.java).getCustomerList()
    }

    /**
     * The page is passed through untouched on both branches, so an empty id with page 2 becomes
     * getAllChatList(2).
     */
    override fun listChats(
        id: String,
        page: Int
    ): Observable<BaseResponse<ListData<ChatBean>>> {
        // without a customer id the chats of all customers are loaded
        if(ValueUtil.isEmpty(id))
            return ApiManager.getInstance().createService(CustomerService::class.java).getAllChatList(page)
        else
            return ApiManager.getInstance().createService(CustomerService::class.java).getChatList(id, page)
    }

    override fun getCustomer(id: String): Observable<BaseResponse<CustomerBean>> {
        return ApiManager.getInstance().createService(CustomerService::class.java).getCustomerInfo(id)
    }

    /**
     * The times are stored as given, with no formatting here. The images are sent as JSON text, so
     * ["a.jpg","b.jpg"] goes out as that string and an empty list as "[]".
     */
    override fun addChat(
        id: String,
        content: String,
        feedback: String,
        recipe: String,
        time: String,
        nextTime: String,
        channel: String,
        images: List<String>
    ): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["customer_id"] = id
        map["content"] = content
        map["feedback"] = feedback
        map["recipe"] = recipe
        map["communicated_at"] = time
        map["next_communicate_at"] = nextTime
        map["channel"] = channel
        map["images"] = GsonUtils.toJson(images)
        return ApiManager.getInstance().createService(CustomerService::class.java).addCommunication(map)
    }

    /**
     * Sends only two fields, the given id and the new next_communicate_at, so no other part of the
     * record is carried in this request.
     */
    override fun setNextChat(
        id: String,
        next_communicate_at: String
    ): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["id"] = id
        map["next_communicate_at"] = next_communicate_at
        return ApiManager.getInstance().createService(CustomerService::class.java).setNextCommunicateAt(map)
    }

    /**
     * Every argument is written even when it is blank, so the server receives the full set of
     * values. The keys differ from the parameter names: name goes under real_name, sex under
     * gender and age under birthday.
     */
    override fun updateCustomer(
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
    ): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["id"] = id
        map["real_name"] = name
        map["gender"] = sex
        map["birthday"] = age
        map["level"] = level
        map["is_potential_merchant"] = is_potential_merchant
        map["relation"] = relation
        map["communication_status"] = communication_status
        map["is_member"] = is_member
        map["member_pv"] = member_pv
        map["be_member_at"] = be_member_at
        map["first_buy_images"] = first_buy_images
        map["remark"] = remark
        map["next_communicate_at"] = next_communicate_at
        // tags are sent as a JSON array of tag ids
        if (!ValueUtil.isEmpty(tags)) {
            // Only the id of each TagBean is kept. For tags with ids 3 and 7 the list becomes [3,
            // 7] and is sent as the text "[3,7]".
            var ts = ArrayList<Int>()
            var len = ListUtils.size(tags)
            for (i in 0 until len) {
                ts.add(ListUtils.getItem(tags, i).id)
            }
            map["tags"] = GsonUtils.toJson(ts)
        } else {
            // The key is still written as "[]" here, unlike searchCustomers, which leaves an empty
            // filter out.
            map["tags"] = GsonUtils.toJson(ArrayList<Int>())
        }
        return ApiManager.getInstance().createService(CustomerService::class.java).editCustomerInfo(map)
    }

    override fun searchCustomers(
        page: Int,
        type: String,
        real_name: String,
        communication_status: List<String>,
        level: List<String>,
        relation: List<String>,
        is_member: String,
        is_potential_merchant: String,
        tags: List<String>
    ): Observable<BaseResponse<ListData<CustomerBean>>> {
        // Values are typed Any because the list filters are put in as lists, not as JSON strings
        // like the tags in updateCustomer. An empty filter is left out entirely, so the request carries
        // no condition for it.
        val map = HashMap<String, Any>()
        // Page is the only entry written unconditionally, as text, so page 1 is sent as "1".
        map["page"] = page.toString()
        if (!ValueUtil.isEmpty(type)) {
            map["type"] = type
        }
        if (!ValueUtil.isEmpty(real_name)) {
            map["real_name"] = real_name
        }
        if (!ValueUtil.isEmpty(communication_status)) {
            map["communication_status"] = communication_status
        }
        if (!ValueUtil.isEmpty(level)) {
            map["level"] = level
        }
        if (!ValueUtil.isEmpty(relation)) {
            map["relation"] = relation
        }
        if (!ValueUtil.isEmpty(is_member)) {
            map["is_member"] = is_member
        }
        if (!ValueUtil.isEmpty(is_potential_merchant)) {
            map["is_potential_merchant"] = is_potential_merchant
        }
        if (!ValueUtil.isEmpty(tags)) {
            map["tags"] = tags
        }
        return ApiManager.getInstance().createService(CustomerService::class.java).searchCustomerList(map)
    }

    /**
     * Sends just the id; this and deleteChat build the same one-key map and differ only in the
     * endpoint called.
     */
    override fun deleteCustomer(id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["id"] = id
        return ApiManager.getInstance().createService(CustomerService::class.java).removeCustomer(map)
    }

    override fun deleteChat(chatId: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["id"] = chatId
        return ApiManager.getInstance().createService(CustomerService::class.java).removeCommunication(map)
    }
    /**
     * Uses the same keys as addChat and adds id for the record being edited, so customer_id,
     * content and the images JSON are all sent again with every edit.
     */
    override fun updateChat(
        chatId: String,
        id: String,
        content: String,
        feedback: String,
        recipe: String,
        time: String,
        nextTime: String,
        channel: String,
        images: List<String>
    ): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["customer_id"] = id
        map["content"] = content
        map["feedback"] = feedback
        map["recipe"] = recipe
        map["communicated_at"] = time
        map["next_communicate_at"] = nextTime
        map["channel"] = channel
        map["id"] = chatId
        map["images"] = GsonUtils.toJson(images)
        return ApiManager.getInstance().createService(CustomerService::class.java).editCommunication(map)
    }

    /**
     * No id key is written because the customer is new, and next_communicate_at is not sent here,
     * unlike in updateCustomer.
     */
    override fun addCustomer(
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
    ): Observable<BaseResponse<Any>> {
        val map = HashMap<String, String>()
        map["real_name"] = name
        map["gender"] = sex
        map["birthday"] = age
        map["level"] = level
        map["is_potential_merchant"] = is_potential_merchant
        map["relation"] = relation
        map["communication_status"] = communication_status
        map["is_member"] = is_member
        map["member_pv"] = member_pv
        map["be_member_at"] = be_member_at
        map["first_buy_images"] = first_buy_images
        map["remark"] = remark
        // The chat list is serialized whole as a JSON array of ChatBean objects, so the
        // communication records travel in the same request as the customer; an empty list is sent
        // as "[]".
        map["communications"] = GsonUtils.toJson(communications)
        // tags are sent as a JSON array of tag ids
        if (!ValueUtil.isEmpty(tags)) {
            // Builds the same id-only JSON array as updateCustomer, so both requests send tags in
            // one format.
            var ts = ArrayList<Int>()
            var len = ListUtils.size(tags)
            for (i in 0 until len) {
                ts.add(ListUtils.getItem(tags, i).id)
            }
            map["tags"] = GsonUtils.toJson(ts)
        } else {
            // Keeps the tags key present with "[]" when no tag is chosen, matching updateCustomer.
            map["tags"] = GsonUtils.toJson(ArrayList<Int>())
        }
        return ApiManager.getInstance().createService(CustomerService::class.java).addCustomerInfo(map)
    }
}
