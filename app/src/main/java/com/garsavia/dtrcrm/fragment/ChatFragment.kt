/*
 * Hosts the chat list screen: initView pads the title below the status bar, places a new
 * ChatListFragment in the child container, and wires up the search box and the add button. Typed
 * search text goes to that child's filterChats, the add button opens AddChatActivity with
 * REQUEST_ADD, and refreshList lets callers make the child reload its chats.
 */
package com.garsavia.dtrcrm.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.util.ActivityNavigator
import app.util.DeviceInfo
import app.util.Logger
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.fragment.chat.ChatListFragment
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.widget.SearchCallback
import com.garsavia.dtrcrm.widget.SearchEditText
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView

class ChatFragment : BaseMvpFragment<MvpView, MvpPresenter<MvpView>>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_chat

    private val REQUEST_ADD = 1
    
    lateinit var mTvAdd: TextView
    lateinit var mEtSearch: SearchEditText
    lateinit var mTvTitle : TextView
    private var chatListFragment: ChatListFragment? = null

    override fun initView(view: View?) {
        super.initView(view)
        // Horizontal padding is set to 0 and the status bar height is added to the layout's top
        // padding, so running this twice would add the height twice.
        mTvTitle = view!!.findViewById(R.id.tv_chat_title)
        mTvTitle.setPadding(0, mTvTitle.paddingTop + DeviceInfo.getStatusBarHeight(), 0, mTvTitle.paddingBottom)
        mTvAdd = view.findViewById(R.id.tv_add)
        mTvAdd.setOnClickListener(this)
        val transaction = childFragmentManager.beginTransaction()
        // chatListFragment is assigned here, before the search callback is registered below, so
        // the non-null assertion in onSearch finds it set.
        chatListFragment = ChatListFragment()
        transaction.replace(R.id.frameLayout, chatListFragment!!)
        transaction.commit()
        mEtSearch = view.findViewById(R.id.et_search)
        mEtSearch.setSearchCallback(object : SearchCallback {
            override fun onSearch(value: String) {
                Logger.logMessage(value)
                getChatListFragment()!!.filterChats(value)
            }

        })
    }

    fun getChatListFragment(): ChatListFragment? {
        return chatListFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD) {
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_add -> {
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this,
                        AddChatActivity::class.java, null, REQUEST_ADD)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun createPresenter(): MvpPresenter<MvpView> {
        return MvpPresenter()
    }

    // 视图缓存
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun refreshList(){
        // Reloads only when ValueUtil.isEmpty reports the child as present; before initView runs,
        // the field is still null.
        if (!ValueUtil.isEmpty(chatListFragment)) {
            chatListFragment!!.reloadChats()
        }

    }
}
