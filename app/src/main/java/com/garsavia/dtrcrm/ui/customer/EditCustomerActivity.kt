/*
 * Shows one customer on two ViewPager pages, editable details and communication records, with a
 * bottom bar for submitting and for setting or clearing the next communication date. initView
 * binds the views, and initData reads the optional customer, chat and gochat intent extras, builds
 * both fragments with argument bundles and installs the page listener that swaps the bottom
 * controls. onClick handles every tap: submit pulls a request from the detail fragment and passes
 * it to the presenter's updateCustomer, and the add button opens AddChatActivity for a result that
 * reloads the chat list. selectedDate links the date picker to the submit step, and
 * onRequestSuccess ends the screen with RESULT_OK.
 */
package com.garsavia.dtrcrm.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.callback.number.FragmentListAdapter
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.DatePickerDialog
import app.ui.dialog.OnCompleteCallback
import app.ui.dialog.OnDateSelectedListener
import app.util.ActivityNavigator
import app.util.DateUtil
import app.util.DeviceInfo
import app.util.GsonUtils
import app.util.LogHelper
import app.util.Logger
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.fragment.chat.ChatDetsilFragment
import com.garsavia.dtrcrm.fragment.chat.ChatListFragment
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.widget.TimeView
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar

import java.util.Date

class EditCustomerActivity : BaseMvpActivity<MvpView, CustomerPresenter<MvpView>>(), View.OnClickListener {

    override fun initView() {
        super.initView()
        mToolbar = findViewById(R.id.toolbar)
        mVp = findViewById<ViewPager>(R.id.viewPager)
        mTvAdd = findViewById(R.id.tv_add)
        mTvAdd.setOnClickListener(this)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener(this)
        mTvNextTime = findViewById(R.id.tv_next_time)
        mTvCancelChat = findViewById(R.id.tv_cancel_chat)
        mTvCancelChat.setOnClickListener(this)
        mRlNextTime = findViewById(R.id.rl_next_time)
        mRlNextTime.setOnClickListener(this)
        mLlSubmit = findViewById(R.id.ll_submit)
        mLlNextChat = findViewById(R.id.ll_next_chat)
        mLlDetailMsg = findViewById(R.id.ll_detail_message)
        mTvDetailMsg = findViewById(R.id.tv_detail_message)
        mLineDetailMsg = findViewById(R.id.line_detail_message)
        mLlChatRecord = findViewById(R.id.ll_chat_record)
        mTvChatRecord = findViewById(R.id.tv_chat_record)
        mLineChatRecord = findViewById(R.id.line_chat_record)
        mTvChatNum = findViewById(R.id.tv_chat_num)

        // The cast throws ClassCastException unless the parent of ll_submit is a RelativeLayout.
        val layoutParams: RelativeLayout.LayoutParams =
            mLlSubmit.getLayoutParams() as RelativeLayout.LayoutParams
        // Puts the bar's top edge one dime_64dp above the screen bottom. For example, a 1920px
        // screen with that dimension at 192px gives a topMargin of 1728.
        layoutParams.topMargin =
            DeviceInfo.getScreenHeight() - getResources().getDimensionPixelOffset(R.dimen.dime_64dp)
        mLlSubmit.setLayoutParams(layoutParams)
    }

    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter<MvpView>()
    }

    /**
     * A pos of 0 highlights the detail tab and any other value highlights the chat record tab.
     * INVISIBLE keeps the hidden underline's space, so the tab row does not shift.
     */
    fun setTabSelected(pos: Int) {
        if (pos == 0) {
            mTvDetailMsg.setTextColor(getResources().getColor(R.color.text_1b));
            val tpDetailMsg: TextPaint = mTvDetailMsg.getPaint()
            tpDetailMsg.setFakeBoldText(true);
            mLineDetailMsg.setVisibility(View.VISIBLE)
            mTvChatRecord.setTextColor(getResources().getColor(R.color.color_62))
            val tpChatRecord: TextPaint = mTvChatRecord.getPaint()
            tpChatRecord.setFakeBoldText(false);
            mLineChatRecord.setVisibility(View.INVISIBLE)
        } else {
            mTvDetailMsg.setTextColor(getResources().getColor(R.color.color_62));
            val tp: TextPaint = mTvDetailMsg.getPaint()
            tp.setFakeBoldText(false);
            mLineDetailMsg.setVisibility(View.INVISIBLE)
            mTvChatRecord.setTextColor(getResources().getColor(R.color.text_1b))
            val tpChatRecord: TextPaint = mTvChatRecord.getPaint()
            tpChatRecord.setFakeBoldText(true);
            mLineChatRecord.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Concatenating with an empty string turns the Int into text, because setText(Int) would look
     * up a string resource instead.
     */
    fun setChatNum(num: Int) {
        mTvChatNum.setText("" + num)
    }

    fun setNextTime(time: Date) {
        // Today's date is formatted and parsed again, so it holds only what formatDate keeps, and
        // the day count compares like with like.
        val currDate: Date = DateUtil.getInstance().parseDate(DateUtil.getInstance().formatDate(Date()))
        // Stored before the label is built, so a past date can still be submitted.
        selectedDate = time
        // A negative count gets the red expired label, a positive one gets the day count (3 shows
        // the date followed by "[3天后]"), and zero gets the today label.
        val day = DateUtil.getInstance().daysBetween(time, currDate)
        if (day < 0) {
            mTvNextTime.setTextColor(getResources().getColor(R.color.red));
            mTvNextTime.setText(DateUtil.getInstance().formatDate(time) + "[已过期]")
        } else {
            mTvNextTime.setTextColor(getResources().getColor(R.color.tab_select));
            if (day > 0) {
                mTvNextTime.setText(
                    DateUtil.getInstance().formatDate(time) + "[" + "$day" + "天后]"
                )
                return
            }
            mTvNextTime.setText(DateUtil.getInstance().formatDate(time) + "[今天]")
        }
    }


    /**
     * Only the setNextChat and updateCustomer keys reach setResult and finish. The setNextChat
     * branch logs first and then falls through, and any other key returns early.
     */
    override fun onRequestSuccess(key: String?, result: Any?) {
        super.onRequestSuccess(key, result)
        if (TextUtils.equals(key, ApiConstants.setNextChat)) {
            LogHelper.log("取消成功")
        } else if (!TextUtils.equals(key, ApiConstants.updateCustomer)) {
            return
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_customer
    }

    override fun initData() {
        super.initData()
        // Runs before the adapter is set, so the tab styling matches page 0, which the pager shows
        // first.
        setTabSelected(0)
        val fragments = ArrayList<Fragment>()
        // All three extras are optional. customerBean and chatBean stay null when they are
        // missing, and the null checks below guard against that.
        if (!ValueUtil.isEmpty(getIntent())) {
            if (getIntent().hasExtra("customer")) {
                customerBean = getIntent().getParcelableExtra<CustomerBean>("customer")
            }
            if (getIntent().hasExtra("chat")) {
                chatBean = getIntent().getParcelableExtra<ChatBean>("chat")
            }
            if (getIntent().hasExtra("gochat")) {
                goChat = getIntent().getBooleanExtra("gochat", false);
            }

        }
        if (!ValueUtil.isEmpty(customerBean)) {
            var count: Int = customerBean!!.communication_count
            mTvChatNum.setText(count.toString())
            // If next_communicate_at is empty, the label is cleared and selectedDate stays null,
            // so submit sends an empty next time.
            if (!ValueUtil.isEmpty(customerBean!!.next_communicate_at)) {
                setNextTime(
                    DateUtil.getInstance().parseDate(customerBean!!.next_communicate_at!!)
                )
            }else{
                mTvNextTime.setText("")
            }
        }
        mLlChatRecord.setOnClickListener(this)
        mLlDetailMsg.setOnClickListener(this)
        detailFragment = ChatDetsilFragment()
        val bundle = Bundle()
        // The detail fragment can receive both the whole customer and a customer_id taken from the
        // chat.
        if (!ValueUtil.isEmpty(customerBean)) {
            bundle.putParcelable("customer", customerBean)
        }
        if (!ValueUtil.isEmpty(chatBean)) {
            bundle.putString("customer_id", chatBean!!.customer_id)
        }
        detailFragment!!.setArguments(bundle)
        fragments.add(detailFragment!!)

        chatListFragment = ChatListFragment();
        val chatbundle = Bundle()
        if (!ValueUtil.isEmpty(chatBean)) {
            chatbundle.putString("customer_id", chatBean!!.customer_id)
        }
        // Written after the chat's id, so when both extras are present the customer's own id wins.
        if (!ValueUtil.isEmpty(customerBean)) {
            chatbundle.putString("customer_id", customerBean!!.id.toString())
        }
        chatListFragment!!.setArguments(chatbundle)
        fragments.add(chatListFragment!!)
        mVp.setAdapter(FragmentListAdapter(getSupportFragmentManager(), fragments))

        mVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Page 1 swaps the submit bar and next-chat row for the add button. Page 0 restores
            // them.
            override fun onPageSelected(position: Int) {
                setTabSelected(position)
                // Asks the pager to be measured and laid out again after the page changes.
                mVp.requestLayout()
                Logger.logTaggedMessage("AutoHeightViewPager", "onPageSelected")
                if (position == 1) {
                    mLlSubmit.setVisibility(View.GONE)
                    mTvAdd.setVisibility(View.VISIBLE)
                    mLlNextChat.setVisibility(View.GONE)
                } else {
                    mTvAdd.setVisibility(View.GONE)
                    mLlSubmit.setVisibility(View.VISIBLE)
                    mLlNextChat.setVisibility(View.VISIBLE)
                }
            }

        })
        // Opening from a chat, or with gochat true, jumps to the records page once the first
        // layout pass is done.
        if (!ValueUtil.isEmpty(chatBean) || goChat) {
            // Passes this activity as the toolbar's back click listener. The iv_back branch of
            // onClick then sets RESULT_OK and finishes.
            mToolbar.setBackClick(this);
            mVp.getViewTreeObserver().addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Logger.logTaggedMessage("AutoHeightViewPager", "onGlobalLayout");
                    // The listener removes itself first, so later layout passes do not force page
                    // 1 again. setCurrentItem fires onPageSelected, which updates the tabs and
                    // bottom controls.
                    mVp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mVp.setCurrentItem(1);
                }

            })
            Logger.logTaggedMessage("AutoHeightViewPager", "onPageSelected")
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.logMessage("onActivityResult");
        // Matches the code used to launch AddChatActivity. The chat list reloads only when a
        // record was saved with RESULT_OK. chatListFragment is set in initData, which runs before
        // any result can arrive.
        if (requestCode == requstCode && resultCode == RESULT_OK) {
            chatListFragment!!.reloadChats()
        }
    }

    override fun onBackPressed() {
        // RESULT_OK is returned only when the screen was opened with a chat extra.
        if (!ValueUtil.isEmpty(chatBean)) {
            setResult(RESULT_OK)
        }
        super.onBackPressed()
        finish()
    }

    override fun onClick(v: View?) {
        // The click handler assumes it is never given a null view.
        if (v!!.getId() == R.id.tv_add) {
            val bundle = Bundle()
            // Reloads the customer from the detail fragment, so AddChatActivity receives the
            // fields as currently edited.
            customerBean = detailFragment!!.customer
            if (!ValueUtil.isEmpty(customerBean)) {
                bundle.putParcelable("customer", customerBean)
            }
            ActivityNavigator.getInstance().startActivityForResultWithBundle(
                this,
                AddChatActivity::class.java,
                bundle,
                requstCode
            )
        } else if (v.getId() == R.id.tv_submit) {
            // Submit quietly does nothing when there is no detail fragment, no customer, or
            // buildRequest gives back an empty result.
            if (ValueUtil.isEmpty(detailFragment)) return;
            val data = detailFragment!!.buildRequest();
            var nextTime: String = "";
            customerBean = detailFragment!!.customer;
            if (ValueUtil.isEmpty(customerBean)) return;
            if (!ValueUtil.isEmpty(data)) {
                // nextTime stays an empty string unless the label shows text and a date was parsed
                // or picked, which sends an empty next communication time.
                if (!ValueUtil.isEmpty(mTvNextTime.getText()) && !ValueUtil.isEmpty(
                        selectedDate
                    )
                ) {
                    nextTime = DateUtil.getInstance().formatDate(selectedDate!!);
                }
                // The customer id is sent as text, and listPath is serialized to JSON with
                // GsonUtils.
                getPresenter().updateCustomer(
                    customerBean!!.id.toString(),
                    data!!.name, data.sex,
                    data.age,
                    data.level, data.potentialOperators,
                    data.relationship,
                    data.chatStatus, data.is_Join, data.member_pm,
                    data.join_time, GsonUtils.toJson(data.listPath),
                    data.remark, nextTime, data.tags
                )
            }
        } else if (v.getId() == R.id.tv_cancel_chat) {
            // Needs a customer id. After confirmation it asks the presenter to set the next
            // communication time to an empty string.
            if (ValueUtil.isEmpty(customerBean)) return;
            val dialog = ConfirmDialog(this);
            dialog.setContent("确定删除？");
            dialog.setCommonCallback(object : OnCompleteCallback {
                override fun onComplete() {
                    presenter.updateNextCommunicateAt(customerBean!!.id.toString(), "")
                }

            })
            dialog.show()

        } else if (v.getId() == R.id.rl_next_time) {

            val dateDialog = DatePickerDialog(this)
            // The picker is seeded with the label's current text, which can include the bracketed
            // suffix that setNextTime adds.
            dateDialog.setDate(mTvNextTime.getText());
            dateDialog.setCallback(object : OnDateSelectedListener {
                override fun onDateSet(date: Date) {
                    // A picked date goes through setNextTime, which refreshes the label and sets
                    // selectedDate for the next submit.
                    setNextTime(date);
                }

            })
            dateDialog.show()

        } else if (v.getId() == R.id.ll_detail_message) {
            mVp.setCurrentItem(0)
        } else if (v.getId() == R.id.ll_chat_record) {
            mVp.setCurrentItem(1)
        } else if (v.getId() == R.id.iv_back) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Shared by the AddChatActivity launch and the check in onActivityResult, so both must use the
     * same value.
     */
    private val requstCode: Int = 1;

    init {
        // the handler instance is created but not kept
        MessageHandler()
    }

    lateinit var mToolbar: CustomToolBar;
    lateinit var mVp: ViewPager

    lateinit var mLlDetailMsg: LinearLayout

    lateinit var mTvDetailMsg: TextView

    lateinit var mLineDetailMsg: View

    lateinit var mLlChatRecord: LinearLayout

    lateinit var mTvChatRecord: TextView

    lateinit var mTvChatNum: TextView
    var customerBean: CustomerBean? = null
    var chatBean: ChatBean? = null

    private var detailFragment: ChatDetsilFragment? = null

    private var chatListFragment: ChatListFragment? = null

    lateinit var mLineChatRecord: View

    lateinit var mLlNextChat: LinearLayout

    lateinit var mTvNextTime: TimeView

    lateinit var mTvCancelChat: TextView;

    lateinit var mRlNextTime: RelativeLayout


    lateinit var mLlSubmit: LinearLayout

    lateinit var mTvAdd: TextView

    lateinit var mTvSubmit: TextView


    /**
     * Set only through setNextTime. It stays null until a stored date is parsed or the user picks
     * one.
     */
    private var selectedDate: Date? = null
    /**
     * Read only in initData, where true sends the pager to the records page even without a chat
     * extra.
     */
    private var goChat = false;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it.
     * handleMessage only delegates to the base class.
     */
    class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

}
