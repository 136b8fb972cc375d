/*
 * Shows a paged, pull-to-refresh list of customers filtered by a state taken from the fragment
 * arguments, and lets the user edit, delete or reschedule the next communication for each row.
 * Every load goes through loadCustomers, which asks the presenter for the current page; replies
 * come back through onRequestSuccess or onRequestError, told apart by request tag. The page
 * counter and the customers list are shared by the pull callbacks, the row actions and the result
 * handlers: a page-1 reply replaces the list and later pages append to it. A delete, a next-chat
 * update or a successful return from the edit screen all reload from page 1.
 */
package com.garsavia.dtrcrm.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.net.ApiError
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.ui.dialog.OnStringSelectedListener
import app.ui.dialog.SelectDialog
import app.callback.number.OnIntSelectedListener
import app.util.ActivityNavigator
import app.util.DateUtil
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.CustomerAdapter
import com.garsavia.dtrcrm.adapter.CustomerItemListener
import com.garsavia.dtrcrm.bean.ListData
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.OnPullListener
import com.garsavia.framework.widget.XRecyclerView

class HomeItemFragment : BaseMvpFragment<MvpView, CustomerPresenter<MvpView>>() {

    /**
     * Request code for the edit screen; onActivityResult refreshes only when this code comes back
     * with RESULT_OK.
     */
    private val editRequestCode = 1
    lateinit var recyclerView: XRecyclerView
    lateinit var adapter: CustomerAdapter
    /**
     * The adapter is built on this same list instance and gets it again after each load. Rows are
     * cleared only when a page-1 reply arrives, so old rows stay visible while a refresh is
     * pending.
     */
    val customers = arrayListOf<CustomerBean>()
    private var visibleLoaded = false
    var page = 1
    /**
     * Status filter sent with every list request; it stays "0" unless the arguments carry a
     * "state" key.
     */
    private var state = "0"

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_item
    }
    override fun onRequestError(tag: String?, error: ApiError?) {
        super.onRequestError(tag, error)
        if (TextUtils.equals(tag, ApiConstants.customerList)) {
            // A failed first page empties the list. A failed later page steps the counter back, so
            // the next load-more asks for the same page again: if page 3 fails, page returns to 2
            // and onLoadMore raises it to 3.
            if (page == 1) {
                customers.clear()
            }
            if (page > 1) page--
            recyclerView.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
            recyclerView.reset()
        }
    }
    override fun initData() {
        super.initData()
        // The arguments may be absent, and the filter is overridden only when the key exists.
        if (!ValueUtil.isEmpty(arguments) && arguments!!.containsKey("state")) {
            state = arguments!!.getString("state")!!
        }
        // Runs the first load as soon as data setup happens.
        showLoading()
        loadCustomers()
    }

    override fun onRequestSuccess(tag: String?, result: Any?) {
        when (tag) {
            ApiConstants.customerList -> {
                if (page == 1) {
                    customers.clear()
                }
                // The result for this tag is treated as ListData, where data holds the page rows
                // and total the overall count.
                val data = result as ListData<CustomerBean>
                recyclerView.reset()
                customers.addAll(data.data)
                adapter.setData(customers)
                // Load-more stays on while fewer rows are held than the total. With total 45 and
                // 20 rows per page, 40 rows keeps it on and 45 turns it off.
                if (ListUtils.size(customers) < data.total) {
                    recyclerView.setCanLoadMore(true)
                } else {
                    recyclerView.setCanLoadMore(false)
                }
                recyclerView.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
            }
            ApiConstants.deleteCustomer, ApiConstants.setNextChat -> //删除客户或设置下次沟通成功，重新刷新列表
                refresh()
        }
    }
    override fun initView(view: View?) {
        super.initView(view)
        recyclerView = view!!.findViewById(R.id.rcv_home_item)
        recyclerView.setLayouManger(LinearLayoutManager(context))
        adapter = CustomerAdapter(R.layout.item_home, customers)
        adapter.setCallback(ItemActionListener())
        recyclerView.setAdapter(adapter)
        // Tapping a row opens the editor for that position.
        adapter.setClickCallback(object : OnIntSelectedListener {
            override fun onSelected(position: Int) {
                editCustomer(position)
            }
        })
        recyclerView.setPullCallBack(object : OnPullListener {
            override fun onRefresh() {
                page = 1
                loadCustomers()
            }

            // The page is raised before the request; onRequestError lowers it again if the request
            // fails.
            override fun onLoadMore() {
                page++
                loadCustomers()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit leaves the list untouched.
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger.logTaggedMessage("HomeItemFragment", isVisibleToUser.toString())
        if (isVisibleToUser && !visibleLoaded) {
            visibleLoaded = true
        }
    }
    // 点击编辑客户
   fun editCustomer(position: Int) {
        val args = Bundle()
        // Passes the row's customer under the key "customer" and waits for a result with
        // editRequestCode.
        args.putParcelable("customer", ListUtils.getItem(customers, position))
        ActivityNavigator.getInstance().startActivityForResultWithBundle(this,
                EditCustomerActivity::class.java, args, editRequestCode)
    }

    inner class ItemActionListener : CustomerItemListener {
        override fun onDeleteClick(position: Int) {
            val customer = ListUtils.getItem(customers, position)
            // Positions with no customer are ignored.
            if (ValueUtil.isEmpty(customer)) {
                return
            }
            val dialog = ConfirmDialog(context!!)
            dialog.setContent("删除该客户将连同该客户的沟通记录一起删除，是否确定删除？")
            dialog.setCommonCallback(object : OnCompleteCallback {
                override fun onComplete() {
                    // The delete is sent only after the user confirms. Its success reply reaches
                    // onRequestSuccess and reloads the list.
                    getPresenter().deleteCustomer(customer!!.id.toString())
                }
            })
            dialog.show()
        }
        override fun onMoreClick(position: Int) {
            val customer = ListUtils.getItem(customers, position)
            if (ValueUtil.isEmpty(customer)) {
                return
            }
            val dialog = SelectDialog(context!!)
            val items = resources.getStringArray(R.array.array_customer_handle)
            val list = ListUtils.toArrayList(items)
            dialog.show()
            dialog.setItems(list)
            dialog.setCallback(object : OnStringSelectedListener {
                override fun onStringSelected(item: String) {
                    // The action is chosen by the picked string's position in
                    // R.array.array_customer_handle, so changing that array's order changes the
                    // actions: 0 sets tomorrow, 1 clears the next time with an empty string, 2
                    // opens details.
                    val index = ListUtils.indexOfItem(list, item)

                    if (index == 1) {
                        getPresenter().updateNextCommunicateAt(customer.id.toString(), "")
                    } else if (index == 0) {//设置未来沟通时间为 第二日
                        getPresenter().updateNextCommunicateAt(customer.id.toString(), DateUtil.getInstance().tomorrowDate)
                    } else if (index == 2) {
                        // The hint shows only while the first-view flag is set. The flag is reset,
                        // and the editor opened, only when the hint is confirmed.
                        if (SessionPrefs.getFirstSeeDetail()) {
                            //需要弹窗提示
                            val confirmDialog = ConfirmDialog(this@HomeItemFragment.context!!)
                            confirmDialog.setContent("点击列表中任意区域都可以查看详情")
                            confirmDialog.hideCancel()
                            confirmDialog.show()
                            confirmDialog.setCommonCallback(object : OnCompleteCallback {
                                override fun onComplete() {
                                    SessionPrefs.resetFirstSeeDetail()
                                    editCustomer(position)
                                }
                            })
                        } else {
                            editCustomer(position)
                        }
                    }
                }
            })
        }
    }

    /**
     * Restarts paging so the page-1 reply replaces the list.
     */
    fun refresh() {
        page = 1
        loadCustomers()
    }
    fun loadCustomers() {
        // Only page and state vary. The same empty list goes to every list filter, and empty
        // strings go to the text filters.
        val list = arrayListOf<String>()
        // Without a presenter the load is skipped silently.
        if (ValueUtil.isEmpty(getPresenter())) {
            return
        }
        getPresenter().searchCustomers(page, state, "", list, list, list,"","",list)
    }
}
