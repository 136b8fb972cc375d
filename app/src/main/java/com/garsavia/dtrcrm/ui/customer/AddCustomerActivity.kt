/*
 * Provides the screen for creating a customer. A ChatDetsilFragment placed in frameLayout holds
 * the form fields, and a RecyclerView lists chat records gathered by launching AddChatActivity for
 * a result. The toolbar's right button submits: the request is built from the fragment, validated,
 * and sent through CustomerPresenter.addCustomer together with the adapter's chat records.
 * chatList is the one list shared by the activity and the adapter. initView and initFragment must
 * run before onClick or onActivityResult, since those handlers use the adapter, the toolbar and
 * the fragment.
 */
package com.garsavia.dtrcrm.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ApiError
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.util.ActivityNavigator
import app.util.GsonUtils
import app.util.ListUtils
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.ConsumerChatDeleteListener
import com.garsavia.dtrcrm.adapter.CustomerChatAdapter
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerRequest
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.fragment.chat.ChatDetsilFragment
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.ui.vip.VipActivity
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar

class AddCustomerActivity : BaseMvpActivity<MvpView, CustomerPresenter<MvpView>>(), View.OnClickListener {



    /**
     * Request code passed when starting AddChatActivity; onActivityResult compares against it to
     * recognise the returned chat record.
     */
    private val addChatRequestCode:Int = 1
    lateinit var rcvChatRecord: RecyclerView
    lateinit var consumerChatAdapter: CustomerChatAdapter

    /**
     * The same instance is handed to the adapter in initView, so every add or remove here must be
     * followed by setData or refreshData to update the list on screen.
     */
    val chatList: ArrayList<ChatBean> = ArrayList()
    lateinit var tvAddChat: TextView
    lateinit var toolbar: CustomToolBar
    /**
     * Assigned in initFragment; the submit branch of onClick reads the form through its
     * buildRequest.
     */
    lateinit var chatDetsilFragment: ChatDetsilFragment


    /**
     * Reacts only to failures of the addCustomer call. It re-enables the submit button that
     * onClick disabled, so the user can try again.
     */
    override fun onRequestError(url: String?, error: ApiError?) {
        super.onRequestError(url, error)
        if (TextUtils.equals(url,ApiConstants.addCustomer)){
            toolbar.setRightClickEnable(true)
            // Only error code "99" opens the dialog, and confirming it navigates to VipActivity;
            // any other code just leaves the button enabled.
            if (TextUtils.equals(error!!.code,"99")){
                //提示开通会员
                val confirmDialog = ConfirmDialog(this)
                confirmDialog.setContent(error.msg)
                confirmDialog.setCommonCallback(object :OnCompleteCallback{
                    override fun onComplete() {
                        ActivityNavigator.getInstance().startActivity(this@AddCustomerActivity,VipActivity::class.java)
                    }

                })
                confirmDialog.show()
            }
        }
    }
    /**
     * On addCustomer success, it returns RESULT_OK to whichever activity started this one for a
     * result, then closes the screen.
     */
    override fun onRequestSuccess(url: String?, response: Any?) {
        super.onRequestSuccess(url, response)
        if (TextUtils.equals(url,ApiConstants.addCustomer)){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_customer
    }

    /**
     * Fills frameLayout with a new form fragment, which is the instance that submit later reads.
     */
    override fun initFragment() {
        super.initFragment()
        val transaction = supportFragmentManager.beginTransaction()
        chatDetsilFragment = ChatDetsilFragment()
        transaction.replace(R.id.frameLayout,chatDetsilFragment)
        transaction.commit()
    }

    /**
     * Any result with this request code and non-empty data is accepted; resultCode itself is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addChatRequestCode && !ValueUtil.isEmpty(data)){
            //添加聊天记录
            val chatBean: ChatBean? = data!!.getParcelableExtra("chat")
            chatList.add(chatBean!!)
            consumerChatAdapter.setData(chatList)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_addChat -> {
                val bundle = Bundle()
                // Flag passed to AddChatActivity in the launch bundle.
                bundle.putBoolean("from_consume", true)
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this, AddChatActivity::class.java, bundle,addChatRequestCode)
            }
            R.id.tv_right_btn -> {
                // Each check below logs and returns early, so nothing is sent. For example, a
                // level of "0" stops the submit before relationship is checked.
                val customerRequest: CustomerRequest = chatDetsilFragment.buildRequest()!!
                if (ValueUtil.isEmpty(customerRequest.name)){
                    LogHelper.log("请输入名字")
                    return
                }
                if (TextUtils.equals(customerRequest.level,"0")){
                    LogHelper.log("请选择等级")
                    return
                }
                if (TextUtils.equals(customerRequest.relationship,"0")){
                    LogHelper.log("请选择关系")
                    return
                }
                if (TextUtils.equals(customerRequest.chatStatus,"0")){
                    LogHelper.log("请选择沟通状态")
                    return
                }
                // Stays disabled while the request is in flight to block a second submit; the
                // button is re-enabled by onRequestError, and success finishes the activity
                // instead.
                toolbar.setRightClickEnable(false)
                // listPath is sent as a JSON string, and the chat records are taken from the
                // adapter's current data.
                getPresenter().addCustomer(customerRequest.name!!,customerRequest.sex!!,customerRequest.age!!,customerRequest.level!!,customerRequest.potentialOperators!!,customerRequest.relationship!!,customerRequest.chatStatus!!,customerRequest.is_Join!!,customerRequest.member_pm!!,customerRequest.join_time!!,GsonUtils.toJson(customerRequest.listPath),customerRequest.remark!!,consumerChatAdapter.getData(),customerRequest.tags)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }



    override fun initView() {
        super.initView()

        rcvChatRecord = findViewById(R.id.rcv_chat_record)
        rcvChatRecord.layoutManager = LinearLayoutManager(this)
        consumerChatAdapter = CustomerChatAdapter(R.layout.item_cosumer_chat,chatList)
        rcvChatRecord.adapter = consumerChatAdapter

        tvAddChat = findViewById(R.id.tv_addChat)
        tvAddChat.setOnClickListener(this)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setRightTitle(getString(R.string.submit))
        toolbar.setRightTitleColor(resources.getColor(R.color.white))
        toolbar.setRightTitleTextSize(resources.getDimensionPixelOffset(R.dimen.font_14sp))
        toolbar.setRightTitleBackground(R.drawable.shape_solid_b176c5_14_radius)
        // Registers this activity as the click listener for the right title; submission happens in
        // onClick's tv_right_btn branch.
        toolbar.setRightTvTitleClick(this)

        // Deleting asks for confirmation first; the row at position leaves chatList only once the
        // dialog is confirmed, and then the adapter is refreshed.
        consumerChatAdapter.setCustomerCallback(object:ConsumerChatDeleteListener{
            override fun onDelete(position: Int) {
                val confirmDialog = ConfirmDialog(this@AddCustomerActivity)
                confirmDialog.setContent("是否删除该沟通记录")
                confirmDialog.setCommonCallback(object :OnCompleteCallback{
                    override fun onComplete() {
                        ListUtils.removeAt(chatList,position)
                        consumerChatAdapter.refreshData()
                    }

                })
                confirmDialog.show()
            }

        })
    }

    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter()
    }
}
