/*
 * Shows a paged customer list that can be narrowed by keyword, by four tag filters and by two
 * radio groups, and lets the user delete a customer, set a next-contact date or open the edit
 * screen. initView binds the views. initData then places the condition panel, builds the filters
 * and asks TagPresenter for the tag list; building the filters already sends the first search.
 * Every search goes through requestCustomers, which reads the live filter state plus the shared
 * pageIndex and keyword and calls CustomerPresenter. Replies from either presenter come back in
 * onRequestSuccess or onRequestError, keyed by a type string, where pageIndex decides whether
 * customers is replaced or extended.
 */
package com.garsavia.dtrcrm.ui.customer

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.callback.action.OnClickCallback
import app.callback.number.OnIntSelectedListener
import app.net.ApiError
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.ui.dialog.OnStringSelectedListener
import app.ui.dialog.SelectDialog
import app.util.ActivityNavigator
import lib.common.core.util.AnimationUtil
import app.util.DateUtil
import app.util.DeviceInfo
import app.util.GlideUtil
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.CustomerAdapter
import com.garsavia.dtrcrm.adapter.CustomerItemListener
import com.garsavia.dtrcrm.adapter.SearchTagAdapter
import com.garsavia.dtrcrm.adapter.SearchTagCallback
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.event.Event
import com.garsavia.dtrcrm.tag.TagPresenter
import com.garsavia.dtrcrm.util.DictMapper
import com.garsavia.dtrcrm.widget.SearchCallback
import com.garsavia.dtrcrm.widget.SearchEditText
import com.garsavia.dtrcrm.widget.TagView
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.OnPullListener
import com.garsavia.framework.widget.RadioCallBack
import com.garsavia.framework.widget.RadioGroup
import com.garsavia.framework.widget.XRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is the click listener for the search icon and for the panel's submit and reset
 * buttons; TagPresenter is its main presenter, while CustomerPresenter is held in a field.
 */
class CustomerSearchActivity : BaseMvpActivity<MvpView, TagPresenter<MvpView>>(), View.OnClickListener {
    /**
     * One adapter per tag filter; initFilters replaces all four with new instances, so
     * onFilterChanged and requestCustomers read selections from whichever set was built last.
     */
    private lateinit var rankAdapter: SearchTagAdapter
    private lateinit var relationshipAdapter: SearchTagAdapter
    private lateinit var chatStatusAdapter: SearchTagAdapter
    private lateinit var tagAdapter: SearchTagAdapter
    lateinit var bottomLayout: RelativeLayout
    lateinit var searchImage: ImageView
    lateinit var searchContainLayout: LinearLayout
    /**
     * Request code used when opening EditCustomerActivity; onActivityResult reloads only for this
     * code.
     */
    private  val REQUEST_CODE = 1
    /**
     * Tag records from the last "tagList" reply; it is empty until then, so findTagId returns -1
     * for every name before tags load.
     */
    private var tagBeans: List<TagBean> = ArrayList()
    /**
     * The same list instance is handed to tagAdapter in initFilters and refilled in place in
     * onRequestSuccess, so the constructor argument and the later setTags call refer to one list.
     */
    private var tagNames = ArrayList<String>()
    /**
     * This presenter is attached in getLayoutId and detached in onDestroy. Replies from both
     * presenters arrive in onRequestSuccess and onRequestError.
     */
    var customerPresenter: CustomerPresenter<MvpView> = CustomerPresenter()
    /**
     * Scans tagBeans in order and returns the id of the first tag whose name equals tagName.
     * Example: with tags A (id 3) and B (id 7), "B" gives 7 and "C" gives -1.
     */
    fun findTagId(tagName: String): Int {
        tagBeans.forEach {
            if (TextUtils.equals(tagName, it.name)) return it.id
        }
        return -1
    }

    /**
     * Attaches customerPresenter here as a side effect of supplying the layout id; onDestroy
     * detaches it.
     */
    override fun getLayoutId(): Int {
        customerPresenter.attachView(this)
        return R.layout.activity_customer_search
    }

    override fun createPresenter() = TagPresenter<MvpView>()

    /**
     * Uses views bound in initView; any lateinit view still unset when it is read here would
     * throw.
     */
    override fun initData() {
        super.initData()
        EventBus.getDefault().register(this)
        // Start and end are both the screen width with duration 0, so the condition panel jumps
        // straight to a translationX of one screen width; onClick later compares translationX with
        // 0 to pick the direction of the toggle.
        AnimationUtil.animateTranslationX(searchConditionLayout, DeviceInfo.getScreenWidth().toFloat(),
            DeviceInfo.getScreenWidth().toFloat(), 0, null)
        AnimationUtil.animateAlpha(searchContainLayout, 1f, 0f, 0, null)
        // initFilters ends in onFilterChanged, so this call also sends the first search for page
        // 1.
        initFilters()
        // The adapter receives the customers list itself; onRequestSuccess fills that list and
        // passes it again through setData.
        customerAdapter = CustomerAdapter(R.layout.item_home, customers)
        customerAdapter.setCallback(object : CustomerItemListener {
            // Deletion runs only from the dialog's confirm callback; the deleteCustomer reply then
            // reloads from page 1 in onRequestSuccess.
            override fun onDeleteClick(position: Int) {
                val customerBean = ListUtils.getItem(customers, position)
                if (ValueUtil.isEmpty(customerBean)) return
                ConfirmDialog(this@CustomerSearchActivity).apply {
                    setContent("删除该客户将连同该客户的沟通记录一起删除，是否确定删除？")
                    setCommonCallback(object : OnCompleteCallback {
                        override fun onComplete() {
                            customerPresenter.deleteCustomer(customerBean!!.id.toString())
                        }
                    })
                }.show()
            }

            // Offers the actions from the array_customer_handle string array; the chosen text is
            // mapped back to its position in that array by matching the string.
            override fun onMoreClick(position: Int) {
                val customerBean = ListUtils.getItem(customers, position)
                if (ValueUtil.isEmpty(customerBean)) return
                val array = resources.getStringArray(R.array.array_customer_handle)
                val handles = ListUtils.toArrayList(array)
                SelectDialog(this@CustomerSearchActivity).apply {
                    show()
                    setItems(handles)
                    setCallback(object : OnStringSelectedListener {
                        override fun onStringSelected(handle: String) {
                            val index = ListUtils.indexOfItem(handles, handle)
                            var id = ""
                            var nextDate = ""
                            // Position 0 sends the customer's id with tomorrow's date, and
                            // position 1 sends the id with an empty date. Position 2 opens the
                            // edit screen and returns without a request, and any other position
                            // returns.
                            when (index) {
                                0 -> {
                                    id = customerBean.id.toString()
                                    nextDate = DateUtil.getInstance().tomorrowDate
                                }
                                1 -> {
                                    id = customerBean.id.toString()
                                }
                                // When SessionPrefs reports a first detail view, a one-button
                                // dialog appears, and only its confirm resets the flag and opens
                                // the editor; otherwise the editor opens at once.
                                2 -> {
                                    //编辑客户详情
                                    if (SessionPrefs.getFirstSeeDetail()) {
                                        ConfirmDialog(this@CustomerSearchActivity).apply {
                                            setContent("点击列表中任意区域都可以查看详情")
                                            hideCancel()
                                            show()
                                            setCommonCallback(object : OnCompleteCallback {
                                                override fun onComplete() {
                                                    SessionPrefs.resetFirstSeeDetail()
                                                    openCustomerEdit(position)
                                                }
                                            })
                                        }

                                    } else {
                                        openCustomerEdit(position)
                                    }
                                    return
                                }
                                else -> return
                            }
                            // The setNextChat reply triggers a list reload in onRequestSuccess.
                            customerPresenter.updateNextCommunicateAt(id, nextDate)
                        }
                    })
                }
            }
        })
        // A tap anywhere on a row also opens the editor for that position.
        customerAdapter.setClickCallback(object : OnIntSelectedListener {
            override fun onSelected(position: Int) {
                openCustomerEdit(position)
            }
        })
        customerRecyclerView.setAdapter(customerAdapter)
        // The tag reply fills tagNames and tagAdapter; until it arrives, the tag filter has
        // nothing to select.
        getPresenter().loadTags()
        customerRecyclerView.setPullCallBack(object : OnPullListener {
            override fun onRefresh() {
                // Page 1 makes onRequestSuccess replace the list instead of appending to it.
                pageIndex = 1
                requestCustomers()
            }

            override fun onLoadMore() {
                // requestCustomers sends whatever pageIndex currently holds; filters, search and
                // reloads set it back to 1 first.
                pageIndex++
                requestCustomers()
            }
        })
    }

    lateinit var customerRecyclerView: XRecyclerView
    lateinit var submitButton: TextView
    lateinit var resetButton: TextView
    lateinit var customerAdapter: CustomerAdapter
    lateinit var searchConditionLayout: RelativeLayout
    lateinit var searchEditText: SearchEditText
    lateinit var memberRadioGroup: RadioGroup
    lateinit var potentialCustomerRadioGroup: RadioGroup
    lateinit var rankTagView: TagView
    lateinit var relationshipTagView: TagView
    lateinit var chatStatusTagView: TagView
    lateinit var tagView: TagView
    /**
     * Passes the row's CustomerBean as the "customer" parcelable and waits for a result under
     * REQUEST_CODE.
     */
    fun openCustomerEdit(position: Int) {
        val bundle = Bundle()
        val customerBean = ListUtils.getItem(customers, position)
        bundle.putParcelable("customer", customerBean)
        ActivityNavigator.getInstance()
            .startActivityForResultWithBundle(this, EditCustomerActivity::class.java, bundle, REQUEST_CODE)
    }

    /**
     * A RESULT_OK from the editor reloads page 1 so edits show in the list; other results leave
     * the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    pageIndex = 1
                    requestCustomers()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.im_search -> {
                hideKeyBoard(searchEditText)
                // A translationX of 0 picks showSearchCondition and any other value picks
                // hideSearchCondition, so repeated taps alternate between the two.
                if (searchConditionLayout.translationX == 0f) {
                    showSearchCondition()
                } else {
                    hideSearchCondition()
                }
            }
            // Submit sends no request of its own, since each filter change has already searched
            // through onFilterChanged.
            R.id.tv_submit -> {
                showSearchCondition()
                hideKeyBoard(searchEditText)
            }
            // Reset rebuilds every filter with new adapters and puts both radio groups back on
            // their first option, which also runs a new search.
            R.id.tv_reset -> {
                initFilters()
                hideKeyBoard(searchEditText)
            }
        }
    }

    /**
     * Builds the four tag filters from string arrays and tagNames and fills both radio groups.
     * Every adapter and radio callback goes to onFilterChanged, so any change searches again at
     * once.
     */
    fun initFilters() {
        val array = resources.getStringArray(R.array.array_rank)
        val rank = ListUtils.toArrayList(array)
        rankAdapter = SearchTagAdapter(this, rank)
        rankAdapter.setTagCallback(object : SearchTagCallback {
            override fun onTagSelected(selectTag: MutableList<String>) {
               onFilterChanged()
            }
        })
        rankTagView.setAdapter(rankAdapter)

        val relationshipArray = resources.getStringArray(R.array.array_relationship)
        val relationship = ListUtils.toArrayList(relationshipArray)
        relationshipAdapter = SearchTagAdapter(this, relationship)
        relationshipAdapter.setTagCallback(object : SearchTagCallback {
            override fun onTagSelected(selectTag: MutableList<String>) {
                onFilterChanged()
            }
        })
        relationshipTagView.setAdapter(relationshipAdapter)

        val chatStatusArray = resources.getStringArray(R.array.array_chat_status)
        val chatStatus = ListUtils.toArrayList(chatStatusArray)
        chatStatusAdapter = SearchTagAdapter(this, chatStatus)
        chatStatusAdapter.setTagCallback(object : SearchTagCallback {
            override fun onTagSelected(selectTag: MutableList<String>) {
                onFilterChanged()
            }
        })
        chatStatusTagView.setAdapter(chatStatusAdapter)

        tagAdapter = SearchTagAdapter(this, tagNames)
        tagAdapter.setTagCallback(object : SearchTagCallback {
            override fun onTagSelected(selectTag: MutableList<String>) {
                onFilterChanged()
            }
        })
        tagView.setAdapter(tagAdapter)


        //客户筛选
        val customer = ArrayList<String>()
        // Both radio groups share this three-item list; its first item is the value
        // onFilterChanged treats as unfiltered, and requestCustomers converts each selection
        // through yesNoToCode.
        customer.add("全部")
        customer.add("是")
        customer.add("否")
        memberRadioGroup.setData(customer)
        memberRadioGroup.setSelect("全部")
        memberRadioGroup.setRadioCallBack(object : RadioCallBack {
            override fun onRadioSelected(value: String) {
                onFilterChanged()
            }
        })
        potentialCustomerRadioGroup.setData(customer)
        potentialCustomerRadioGroup.setSelect("全部")
        potentialCustomerRadioGroup.setRadioCallBack(object : RadioCallBack {
            override fun onRadioSelected(value: String) {
                onFilterChanged()
            }
        })

        // Runs once after the wiring, so the icon state matches the reset filters and the list
        // reloads with them.
        onFilterChanged()
    }


    /**
     * Passes startX 0 and endX the screen width, and shade alpha values 0.7 and 0, over 250 ms;
     * hideSearchCondition passes the same pairs the other way round. Callers use it when
     * translationX is 0, after submit and after a search.
     */
    fun showSearchCondition() {
        val alphaStart = 0f
        val alpha = 0.7f
        AnimationUtil.animateAlpha(searchContainLayout, alpha, alphaStart, 250, null)
        val startX = 0f
        val endX = DeviceInfo.getScreenWidth().toFloat()
        AnimationUtil.animateTranslationX(searchConditionLayout, startX, endX, 250, object : OnClickCallback {
            override fun onClick() {}
        })
    }

    /**
     * Mirror of showSearchCondition over 250 ms; onClick calls it when translationX is anything
     * other than 0.
     */
    fun hideSearchCondition() {
        val alphaStart = 0f
        val alphaEnd = 0.7f
        AnimationUtil.animateAlpha(searchContainLayout, alphaStart, alphaEnd, 250, null)
        val startX = DeviceInfo.getScreenWidth().toFloat()
        val endX = 0f
        AnimationUtil.animateTranslationX(searchConditionLayout, startX, endX, 250, object : OnClickCallback {
            override fun onClick() {}
        })

    }

    /**
     * Every filter callback lands here; it restarts at page 1, styles the search icon and searches
     * again.
     */
    fun onFilterChanged() {
        pageIndex = 1
        val customMember = memberRadioGroup.mSelectString
        val potentialCustomer = potentialCustomerRadioGroup.mSelectString
        // The icon gets the normal look only when both radio groups are on their first option and
        // all four adapters have no selected tags; any other filter state gets the highlighted
        // background and icon. Both branches then show loading and search in the same way.
        if (TextUtils.equals(customMember, "全部") && TextUtils.equals(potentialCustomer, "全部")
            && ValueUtil.isEmpty(rankAdapter.selectedTags)
            && ValueUtil.isEmpty(relationshipAdapter.selectedTags)
            && ValueUtil.isEmpty(chatStatusAdapter.selectedTags) && ValueUtil.isEmpty(tagAdapter.selectedTags)) {
            searchImage.setBackgroundResource(R.drawable.shape_solide_white_8_radius)
            GlideUtil.getInstance().loadResource(R.mipmap.ic_search_secession_normal, searchImage)

            showLoading()
            requestCustomers()
        } else {
            searchImage.setBackgroundResource(R.drawable.shape_solid_b176c5_8_radius)
            GlideUtil.getInstance().loadResource(R.mipmap.ic_search_secession_select, searchImage)

            showLoading()
            requestCustomers()
        }
    }


    /**
     * Page sent by requestCustomers; the value 1 also tells onRequestSuccess to replace customers
     * instead of appending to it.
     */
    var pageIndex = 1

    /**
     * Backing list for customerAdapter; it is cleared on page 1 and on a list error, and extended
     * on later pages.
     */
    var customers = ArrayList<CustomerBean>()
    /**
     * Set only by the search box callback, and sent with every later request, including filter
     * changes and reloads.
     */
    var keyword = ""
    /**
     * Builds the query from current state. Each selected rank, chat status and relationship label
     * becomes a code through DictMapper, each selected tag name becomes an id through findTagId,
     * and both radio values go through yesNoToCode. Nothing is cached, so the filters, keyword and
     * pageIndex at call time decide the request.
     */
    fun requestCustomers() {
        val rank = ArrayList<String>()
        rankAdapter.selectedTags.forEach {
            rank.add(DictMapper.converter.importanceToCode(it))
        }
        val chatStatus = ArrayList<String>()
        chatStatusAdapter.selectedTags.forEach {
            chatStatus.add(DictMapper.converter.intentionToCode(it))
        }
        val relationship = ArrayList<String>()
        relationshipAdapter.selectedTags.forEach {
            relationship.add(DictMapper.converter.relationToCode(it))
        }
        val tagIds = ArrayList<String>()
        val tagSelected = tagAdapter.selectedTags
        tagSelected.forEach {
            val id = findTagId(it)
            if (!ValueUtil.isEmpty(id))
                tagIds.add(id.toString())
        }
        val customerMember = memberRadioGroup.mSelectString

        val customMember = DictMapper.converter.yesNoToCode(customerMember)
        val potentialCustomerSelectString = potentialCustomerRadioGroup.mSelectString
        val potentialCustomer = DictMapper.converter.yesNoToCode(potentialCustomerSelectString)
        customerPresenter.searchCustomers(pageIndex, "0", keyword, chatStatus, rank, relationship, customMember, potentialCustomer,
            tagIds)

    }

    /**
     * Binds views and listeners; initData relies on every lateinit view set here.
     */
    override fun initView() {
        bottomLayout = findViewById(R.id.rl_bottom) as RelativeLayout
        searchImage = findViewById(R.id.im_search) as ImageView
        rankTagView = findViewById(R.id.tagView_rank) as TagView
        relationshipTagView = findViewById(R.id.tagView_relationship) as TagView
        chatStatusTagView = findViewById(R.id.tagView_chat_status) as TagView
        tagView = findViewById(R.id.tagView_tag) as TagView
        memberRadioGroup = findViewById(R.id.rg_member) as RadioGroup
        potentialCustomerRadioGroup = findViewById(R.id.rg_potential_customer) as RadioGroup
        searchContainLayout = findViewById(R.id.ll_search) as LinearLayout
        searchContainLayout = findViewById(R.id.ll_search_shadow) as LinearLayout
        searchImage.setOnClickListener(this)
        customerRecyclerView = findViewById(R.id.rcv_consumer) as XRecyclerView
        customerRecyclerView.setLayouManger(LinearLayoutManager(this))
        submitButton = findViewById(R.id.tv_submit) as TextView
        submitButton.setOnClickListener(this)
        resetButton = findViewById(R.id.tv_reset) as TextView
        resetButton.setOnClickListener(this)
        searchEditText = findViewById(R.id.et_search) as SearchEditText
        // Reads the box's current text rather than the callback value and resets to page 1. It
        // moves the panel with showSearchCondition only when translationX is 0.
        searchEditText.setSearchCallback(object : SearchCallback {
            override fun onSearch(value: String) {
                keyword = searchEditText.text.toString()
                pageIndex = 1
                requestCustomers()
                if (searchConditionLayout.translationX == 0f) {
                    showSearchCondition()
                }
            }
        })
        searchConditionLayout = findViewById(R.id.rl_search_condition) as RelativeLayout
        // A press within 35dp of the screen's left edge calls showSearchCondition. Returning true
        // whenever the shade's alpha is not 0 keeps touches from reaching the views under it.
        searchContainLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    Logger.logMessage("${event.rawX}")
                    if (event.rawX < resources.getDimensionPixelOffset(R.dimen.dime_35dp)) {
                        showSearchCondition()
                    }
                }
                return searchContainLayout.alpha != 0f

            }

        })
        // Runs on the first layout pass, once the panel has a height. Example: an 1800 px panel
        // with 64dp at 192 px gives a topMargin of 1608 px.
        searchConditionLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Positions the bottom bar according to the condition panel's height
                val height = searchConditionLayout.height
                val layoutParams = bottomLayout.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = height - resources.getDimensionPixelOffset(R.dimen.dime_64dp)
                bottomLayout.layoutParams = layoutParams
                // Removing itself keeps the margin from being recomputed on every later layout
                // pass.
                searchConditionLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })

    }

    /**
     * Undoes the EventBus registration made in initData and the attach made in getLayoutId.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        customerPresenter.detachView()
    }

    /**
     * Dispatches on type: "tagList" fills the tag filter, customerList fills the list, and a
     * delete or next-chat reply triggers a reload from page 1.
     */
    override fun onRequestSuccess(type: String?, result: Any?) {
        super.onRequestSuccess(type, result)
        if (TextUtils.equals("tagList", type)) {
            // tagNames is cleared before the check, so an empty reply leaves it empty without
            // calling setTags or refreshViews.
            tagNames.clear()
            tagBeans = result as List<TagBean>
            if (!ValueUtil.isEmpty(tagBeans)) {
                tagBeans.forEach {
                    if (!ValueUtil.isEmpty(it)) {
                        tagNames.add(it.name!!)
                    }
                }
                tagAdapter.setTags(tagNames)
                tagView.refreshViews()
            }
        } else if (TextUtils.equals(ApiConstants.customerList, type)) {
            if (pageIndex == 1) {
                customers.clear()
            }
            val listData = result as ListData<CustomerBean>
            customerRecyclerView.reset()
            customers.addAll(listData.data!!)
            customerAdapter.setData(customers)
            // Load more stays on while fewer rows are held than the reported total. Example: 20
            // rows with a total of 45 enable it; once all 45 rows are held, it is off.
            if (ListUtils.size(customers) < listData.total) {
                customerRecyclerView.setCanLoadMore(true)
            } else {
                customerRecyclerView.setCanLoadMore(false)
            }
            customerRecyclerView.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
        } else if (TextUtils.equals(ApiConstants.deleteCustomer, type) || TextUtils.equals(ApiConstants.setNextChat, type)) {
            pageIndex = 1
            requestCustomers()
        }

    }

    /**
     * Any customerList failure, on any page, empties the list, stops load more and shows the empty
     * state.
     */
    override fun onRequestError(type: String?, error: ApiError?) {
        super.onRequestError(type, error)
        if (TextUtils.equals(ApiConstants.customerList, type)) {
            customers.clear()
            customerRecyclerView.setCanLoadMore(false)
            customerRecyclerView.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
        }
    }

    /**
     * Delivered on the main thread, so requestCustomers can touch views and adapters directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: Event) {
        // Any posted Event reloads the list from page 1 using the current filters.
        pageIndex = 1
        requestCustomers()
    }
}
