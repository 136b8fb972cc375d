/*
 * Sends customer and communication-record requests through an ApiService model and delivers each
 * outcome to the attached MvpView. Every public method returns at once when no view is attached.
 * Otherwise it asks the model for a request object and passes it to the inherited execute along
 * with a ResultCallback, whose two branches report either the response data or the ApiError. The
 * add, update and delete methods also post Event("REFLUSH") on the default EventBus after a
 * successful report, so any subscriber to that event learns of the change; the read methods post
 * nothing.
 */
package com.garsavia.dtrcrm.customer.data

import app.net.ApiError
import app.net.ResultCallback
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.customer.data.ApiConstants.ApiService
import com.garsavia.dtrcrm.event.Event
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.response.BaseResponse
import org.greenrobot.eventbus.EventBus

/**
 * Presenter for customer and communication-record screens. Every call reports back through
 * view.onRequestSuccess or view.onRequestError with an ApiConstants key, so one view can tell which request a
 * result belongs to.
 */
class CustomerPresenter<T> : MvpPresenter<MvpView>() {
    /**
     * Declared as the ApiService interface but filled with a CustomerRepositoryImpl at
     * construction. Because it is a var, each method uses whichever instance the field holds when
     * it is called.
     */
    private var model: ApiService =  CustomerRepositoryImpl()


    /***
     * 获取所有客户
     */
    fun loadAllCustomers() {
        // Returning before showLoading means a detached presenter neither starts a request nor
        // leaves an indicator showing. Every method in the class opens with this same guard.
        if (!isViewAttached()) return
        // Both callbacks below call hideLoading, so each outcome closes the indicator this line
        // opens.
        view.showLoading()
        val subscription = model.listCustomers()
        execute(subscription, object : ResultCallback<BaseResponse<List<CustomerBean>>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    // The allCustomer key lets the view tell this failure apart from the other
                    // requests that share onRequestError.
                    view.onRequestError(ApiConstants.allCustomer, error)
                }

                override fun onSuccess(response: BaseResponse<List<CustomerBean>>) {
                    view.hideLoading()
                    // The data is passed on untouched. Here it is a plain list, not the ListData
                    // page wrapper that searchCustomers returns.
                    view.onRequestSuccess(ApiConstants.allCustomer, response.data)
                }

            })
    }


    /***
     * 搜索客户
     */
    fun searchCustomers(
        page:Int,
        type:String,
        real_name:String,
        communication_status:List<String>,
        level:List<String>,
        relation:List<String>,
        is_member:String,
        is_potential_merchant:String,
        tags:List<String>
    ) {
        if (!isViewAttached()) return
        // The arguments are positional, and several neighbouring ones share the types String or
        // List<String>, so swapping two of them would still compile. Empty filter lists are
        // forwarded as they are; the presenter adds no defaults.
        val subscription = model.searchCustomers(page, type,real_name,communication_status,level,relation, is_member, is_potential_merchant, tags)
        // The result is one ListData<CustomerBean> page, and the view receives it under the
        // customerList key.
        execute(subscription, object : ResultCallback<BaseResponse<ListData<CustomerBean>>> {
                override fun onError(error: ApiError) {
                    // This method never calls showLoading itself, yet both callbacks hide the
                    // indicator, so any indicator shown before the call is closed here.
                    view.hideLoading()
                    view.onRequestError(ApiConstants.customerList, error)
                }

                override fun onSuccess(response: BaseResponse<ListData<CustomerBean>>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.customerList, response.data)
                }

            })
    }

    /***
     * 获取某个客户的所有沟通记录
     * @param id 客户id
     * @param page 页码
     */
    fun loadChats(id:String,page:Int){
        if (!isViewAttached()) return
        // The customer id and page number go to listChats unchanged; the presenter does not check
        // or adjust either one.
        var subscription = model.listChats(id,page)
        // Neither callback touches the loading indicator, so a chat page is reported without any
        // show or hide call around it.
        execute(subscription, object : ResultCallback<BaseResponse<ListData<ChatBean>>> {
                override fun onError(error: ApiError) {
                   view.onRequestError(ApiConstants.chatList,error)
                }
                override fun onSuccess(response: BaseResponse<ListData<ChatBean>>) {
                    view.onRequestSuccess(ApiConstants.chatList,response.data)
                }

            })
    }

    /***
     * 获取客户详情
     * @param id 客户id
     */
    fun loadCustomer(id: String){
        if (!isViewAttached()) return
        // The response carries a single CustomerBean, which the view receives under the
        // customerInfo key.
        var subscription = model.getCustomer(id)
        execute(subscription, object : ResultCallback<BaseResponse<CustomerBean>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.customerInfo,error)
                }

                override fun onSuccess(response: BaseResponse<CustomerBean>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.customerInfo,response.data)
                }

            })
    }

    /***
     * 删除沟通记录
     */
    fun deleteChat(chatId: String){
        if (!isViewAttached()) return
        // No loading indicator is shown or hidden for this delete; only the result report and the
        // event follow.
        var subscription = model.deleteChat(chatId)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.onRequestError(ApiConstants.deleteChat,error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.onRequestSuccess(ApiConstants.deleteChat,response.data)
                    // The event is posted only on success. A delete that fails calls
                    // onRequestError with the deleteChat key and posts nothing.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }
    /***
     * 删除客户
     */
    fun deleteCustomer(customerId: String){
        if (!isViewAttached()) return
        // Deleting a customer follows the same pattern as deleteChat: there is no indicator, and
        // the result is reported under deleteCustomer.
        var subscription = model.deleteCustomer(customerId)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.onRequestError(ApiConstants.deleteCustomer,error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.onRequestSuccess(ApiConstants.deleteCustomer,response.data)
                    // As in deleteChat, only a successful delete posts the event.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }

    /***
     * 设置下次沟通的时间
     */
    fun updateNextCommunicateAt(id: String,next_communicate_at: String) {
        if (!isViewAttached()) return
        view.showLoading()
        // next_communicate_at is passed to setNextChat exactly as the caller wrote it. The
        // presenter does no parsing or format check, so any format rule belongs to the caller or
        // the server.
        var subscription = model.setNextChat(id,next_communicate_at)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.setNextChat,error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.setNextChat,response.data)
                    // As in the other update methods, the "REFLUSH" event follows onRequestSuccess, so
                    // the view sees this result before any work tied to the event.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }


    /***
     * 更新沟通记录
     */
    fun updateChat(chatId: String,id: String,content:String,feedback:String,recipe:String,
                   time:String,nextTime:String,channel: String, image:List<String>){

        if (!isViewAttached()) return
        view.showLoading()
        // chatId and id are both forwarded without being checked against each other. The image
        // list goes to the model as given, including when it is empty.
        var subscription = model.updateChat(chatId,id, content, feedback, recipe, time, nextTime, channel, image)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.updateChat, error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.updateChat, response.data)
                    // Only a successful update posts the event; a failure ends after hideLoading
                    // and onRequestError.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }



    /***
     * 修改客户
     */
    fun updateCustomer(id: String, name: String, sex: String, age: String, level: String, is_potential_merchant: String,
                       relation: String, communication_status: String, is_member: String, member_pv: String,
                       be_member_at: String, first_buy_images: String, remark: String, next_communicate_at: String,
                       tags: List<TagBean>){
        if (!isViewAttached()) return
        view.showLoading()
        // All fifteen values keep the order of this method's parameters. Most of them are Strings,
        // so a reordering would go unnoticed by the compiler. Fields such as age and member_pv
        // stay strings here and are never parsed.
        var subscription = model.updateCustomer(
            id,
            name,
            sex,
            age,
            level,
            is_potential_merchant,
            relation,
            communication_status,
            is_member,
            member_pv,
            be_member_at,
            first_buy_images,
            remark,
            next_communicate_at,
            tags
        )
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.updateCustomer,error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.updateCustomer,response.data)
                    // The event follows the success report, as in the other write methods, and is
                    // not posted on error.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }


    /***
     * 添加客户
     */
    fun addCustomer(name: String, sex: String, age: String, level: String, is_potential_merchant: String,
                    relation: String, communication_status: String, is_member: String, member_pv: String,
                    be_member_at: String, first_buy_images: String, remark: String, communications: List<ChatBean>,
                    tags: List<TagBean>){

        if (!isViewAttached()) return
        view.showLoading()
        // No customer id is supplied. The communications list of ChatBean records and the tags are
        // handed to model.addCustomer in this same call, not sent separately afterwards.
        var subscription = model.addCustomer(name, sex, age, level, is_potential_merchant, relation, communication_status, is_member, member_pv,
                                be_member_at, first_buy_images, remark, communications, tags)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.addCustomer,error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.addCustomer,response.data)
                    // The event is posted after the addCustomer result has reached the view.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }

    /***
     * 新增沟通记录
     */
    fun addChat(id:String,content:String,feedback:String,recipe:String,
              time:String,nextTime:String,channel: String,image: List<String>){
        if (!isViewAttached()) return
        view.showLoading()
        // This takes the same fields as updateChat minus chatId. Here id is the only identifier,
        // and it is forwarded unchanged.
        var subscription = model.addChat(id, content, feedback, recipe, time, nextTime, channel, image)
        execute(subscription, object : ResultCallback<BaseResponse<Any>> {
                override fun onError(error: ApiError) {
                    view.hideLoading()
                    view.onRequestError(ApiConstants.addChat, error)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    view.hideLoading()
                    view.onRequestSuccess(ApiConstants.addChat, response.data)
                    // A successful new record is reported under addChat before the event is
                    // posted.
                    EventBus.getDefault().post(Event("REFLUSH"))
                }

            })
    }
}
