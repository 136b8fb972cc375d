/*
 * Shows a paged list of chat records, limited to one customer when a "customer_id" argument is
 * given. initData builds the adapter and its callbacks and sends the first load. The presenter
 * answers asynchronously through onRequestSuccess and onRequestError, which are matched by request
 * tag. The page field drives paging: onRefresh sets it to 1, onLoadMore increments it, and a
 * page-1 response replaces the list while later pages are appended. Edits, row taps and confirmed
 * deletes all end in reloadChats, which starts again from page 1.
 */
package com.garsavia.dtrcrm.fragment.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.number.OnIntSelectedListener
import app.net.ApiError
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.util.ActivityNavigator
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.ChatAdapter
import com.garsavia.dtrcrm.adapter.ChatItemListener
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.OnPullListener
import com.garsavia.framework.widget.XRecyclerView

class ChatListFragment : BaseMvpFragment<MvpView, CustomerPresenter<MvpView>>(), OnPullListener
{
    // Assigned in initView and used by initData and both request handlers, so initView has to run
    // before any of them touch it.
    lateinit var chatListRecycler:XRecyclerView
    private lateinit var adapter: ChatAdapter
    private var viewCache:HashMap<Int,View>? = null
    // Holds every page loaded so far and is the list handed to the adapter; the search filter
    // leaves it untouched.
    private val chatList:ArrayList<ChatBean> = arrayListOf()
    // Stays empty when no customer was passed, and loadChats then requests with an empty id.
    private var customerId = ""
    // A 1-based page number sent with each load request.
    private var page:Int = 1

    override fun onRefresh() {
        page = 1
        loadChats()
    }

    // Because page is no longer 1, the response is appended to chatList instead of replacing it.
    override fun onLoadMore() {
        page ++
        loadChats()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_chat
    }

    override fun onRequestError(requestTag: String?, error: ApiError?)
    {
        super.onRequestError(requestTag, error)
        // Only the list request is handled here; a failed delete goes only to the base handler.
        if(TextUtils.equals(requestTag, ApiConstants.chatList))
        {
            // A failed first page empties the list, while a failed later page keeps the rows
            // already shown and stops further paging.
            if(page == 1) chatList.clear()
            adapter.setData(chatList)
            updateEmptyView(chatList)
            chatListRecycler.reset()
            chatListRecycler.setCanLoadMore(false)
        }
    }

    override fun initData() {
        super.initData()
        // Arguments are optional, and a missing customer_id key leaves customerId empty.
        if(!ValueUtil.isEmpty(arguments))
        {
            if(arguments!!.containsKey("customer_id"))
            {
                customerId = arguments!!.getString("customer_id") ?: ""
            }
        }

        chatListRecycler.setLayouManger(LinearLayoutManager(context))
        adapter = ChatAdapter(R.layout.item_chat, chatList)
        if(!ValueUtil.isEmpty(customerId))
        {
            // Called only when the fragment is scoped to a single customer.
            adapter.hideOtherChat()
        }
        adapter.setChatCallback(object : ChatItemListener {
            override fun onDelete(position: Int) {
                val dialog = ConfirmDialog(context!!)
                dialog.setContent("是否删除该沟通记录")
                dialog.setCommonCallback(object : OnCompleteCallback {
                    override fun onComplete() {
                        // The row is looked up by position when the user confirms, not when delete
                        // is tapped. The delete is sent only if a non-empty bean is found, and its
                        // id is force-unwrapped.
                        val bean = ListUtils.getItem(getChatList(), position)
                        if(!ValueUtil.isEmpty(bean)){
                            presenter.deleteChat(bean!!.id!!)
                        }
                    }
                })
                dialog.show()

            }

            override fun onEdit(position: Int) {
                // EditCustomerActivity opens even if no bean is found, in which case the bundle
                // has no "chat" entry.
                var bundle =Bundle()
                val bean = ListUtils.getItem(getChatList(), position)
                if(!ValueUtil.isEmpty(bean)){
                    bundle.putParcelable("chat",bean )
                }
                // Request code 1 is matched in onActivityResult.
                ActivityNavigator.getInstance().startActivityForResultWithBundle(
                    this@ChatListFragment,
                    EditCustomerActivity::class.java,
                    bundle,
                    1
                )
            }
        })
        chatListRecycler.setAdapter(adapter)
        // A row tap opens AddChatActivity with request code 2, and only when a bean exists at that
        // position.
        adapter.setClickCallback(object : OnIntSelectedListener{
            override fun onSelected(position: Int) {
                val bean = ListUtils.getItem(getChatList(), position)
                if(!ValueUtil.isEmpty(bean)){
                    var bundle = Bundle()
                    bundle.putParcelable("chat", bean)
                    ActivityNavigator.getInstance().startActivityForResultWithBundle(
                        this@ChatListFragment,
                        AddChatActivity::class.java,
                        bundle,
                        2
                    )
                }
            }
        })
        // The first load runs with page 1, and the pull callback is registered right after it.
        loadChats()
        chatListRecycler.setPullCallBack(this)
    }

    override fun onRequestSuccess(requestTag: String?, data: Any?) {
        super.onRequestSuccess(requestTag, data)
        if(TextUtils.equals(requestTag, ApiConstants.chatList))
        {
            if(page == 1) chatList.clear()
            // An unchecked cast, so the data for this tag must be a ListData of ChatBean.
            var data = data as ListData<ChatBean>
            if(!ValueUtil.isEmpty(data))
            {
                val act = activity
                // When the host is EditCustomerActivity, the server total is passed back to it.
                if(!ValueUtil.isEmpty(act) && act is EditCustomerActivity){
                    act.setChatNum(data.total)
                }

                chatList.addAll(data.data)
                adapter.setData(chatList)
                chatListRecycler.reset()
                // Paging continues while the loaded count is below the total. For example, with a
                // total of 25 and pages of 10, paging stays on after page 2 (20 < 25) and turns
                // off after page 3 (25 = 25).
                if (ListUtils.size(chatList) < data.total) {
                    chatListRecycler.setCanLoadMore(true)
                } else {
                    chatListRecycler.setCanLoadMore(false)
                }
                updateEmptyView(chatList)
            }
        }
        else if(TextUtils.equals(requestTag, ApiConstants.deleteChat)){
            // After a successful delete the list is fetched again from page 1.
            reloadChats()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        chatListRecycler = view!!.findViewById(R.id.rcv_chat_list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results returned with RESULT_OK for request codes 1 or 2 trigger a reload;
        // cancelled results are ignored.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK ||
            requestCode == 1 && resultCode == Activity.RESULT_OK ){
            reloadChats()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache(){
        viewCache?.clear()
    }

    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter()
    }
    // Returns the adapter's current data, which after filterChats is the filtered list, so
    // callback positions index into what is actually displayed.
    fun getChatList(): List<ChatBean> {
        return adapter.getData()
    }
    fun loadChats() {
        if(!ValueUtil.isEmpty(customerId)){
            presenter.loadChats(customerId, page)
        }
        else{
            presenter.loadChats("", page)
        }
    }
    // The backing list is emptied right away, before the page-1 response arrives.
    fun reloadChats() {
        chatList.clear()
        page = 1
        loadChats()
    }
    // Matches a case-sensitive substring of the customer's real_name, and real_name is
    // force-unwrapped. chatList itself is unchanged, so a reload restores the full set.
    fun filterChats(keyword:String){
        var list = arrayListOf<ChatBean>()
        chatList.forEach {
            if(!ValueUtil.isEmpty(it))
            {
                if(!ValueUtil.isEmpty(it.customer))
                {
                    if(it.customer!!.real_name!!.contains(keyword)){
                        list.add(it)
                    }
                }
            }
            adapter.updateList(list)
            updateEmptyView(list)
        }

    }
    fun updateEmptyView(list:List<ChatBean>){
        // Shows the no-chat icon and text when the given list is empty.
        chatListRecycler.showEmptyState(ValueUtil.isEmpty(list), R.mipmap.ic_no_chat, R.string.common_nochat)
    }
}
