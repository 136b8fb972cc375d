/*
 * Shows all customers in a list, lets the user narrow it by name, and returns the tapped customer
 * to the caller as an activity result. initData wires the adapter to the shared customers list and
 * asks the presenter for every customer. A reply to the allCustomer request fills the list, while
 * an error keeps whatever is already loaded. Searching filters the loaded list locally, and a pull
 * to refresh reloads from the server only when the search box is empty. Paging stays off: page is
 * only ever set to 1, and load more is disabled after every reply.
 */
package com.garsavia.dtrcrm.ui.chat

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import app.callback.number.OnIntSelectedListener
import app.net.ApiError
import app.util.ListUtils
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.CustomerNameAdapter
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.widget.SearchCallback
import com.garsavia.dtrcrm.widget.SearchEditText
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.OnPullListener
import com.garsavia.framework.widget.XRecyclerView

class CustomerListActivity : BaseMvpActivity<MvpView, CustomerPresenter<MvpView>>() {


    lateinit var rcvCustomer: XRecyclerView
    lateinit var etSearch: SearchEditText
    private var page = 1
    var adapter: CustomerNameAdapter? = null
    /**
     * Holds the full loaded set; filtering builds separate lists from it and never removes entries
     * from it.
     */
    private val customers: ArrayList<CustomerBean> = ArrayList()

    fun setPage(page: Int) {
        this.page = page
    }

    override fun onRequestError(request: String?, error: ApiError?) {
        super.onRequestError(request, error)
        if (TextUtils.equals(request, ApiConstants.allCustomer)) {
            // A failed request keeps the customers already loaded; the empty state shows only when
            // none were.
            rcvCustomer.reset()
            rcvCustomer.setCanLoadMore(false)
            rcvCustomer.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
        }
    }

    override fun onRequestSuccess(request: String?, data: Any?) {
        super.onRequestSuccess(request, data)
        if (TextUtils.equals(request, ApiConstants.allCustomer)) {
            // Page 1 clears the list first, so a refresh replaces entries instead of duplicating
            // them. The data must be a List of CustomerBean.
            if (page == 1) {
                customers.clear()
            }
            val data = data as List<CustomerBean>
            rcvCustomer.reset()
            customers.addAll(data)
            adapter!!.setData(customers)
            rcvCustomer.setCanLoadMore(false)
            rcvCustomer.showEmptyState(ValueUtil.isEmpty(customers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_list
    }

    override fun initData() {
        super.initData()
        rcvCustomer.setLayouManger(LinearLayoutManager(this))
        adapter = CustomerNameAdapter(R.layout.item_customer_name, customers)
        rcvCustomer.setAdapter(adapter)
        adapter!!.setClickCallback(object : OnIntSelectedListener {
            override fun onSelected(position: Int) {
                // Reads from the adapter's current data, which may be a filtered list, so the
                // position matches the row the user sees. The customer goes under the key customer
                // only when found; otherwise an intent without it still returns RESULT_OK.
                val customer = ListUtils.getItem<CustomerBean>(adapter!!.getData(), position)
                val intent  = Intent()
                if (!ValueUtil.isEmpty(customer)){
                    intent.putExtra("customer",customer)
                }
                this@CustomerListActivity.setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })

        loadData()

        rcvCustomer.setPullCallBack(object : OnPullListener{
            override fun onRefresh() {
                // An empty search reloads from the server; otherwise the refresh only filters the
                // loaded customers again with the current text.
                val searchValue = etSearch.text.toString()
                if (ValueUtil.isEmpty(searchValue)){
                    setPage(1)
                    loadData()
                }else{
                    filterCustomers(searchValue)
                }
            }

            override fun onLoadMore() {

            }
        })



    }



    override fun initView() {
        super.initView()
        rcvCustomer = findViewById(R.id.rcv_customer)
        etSearch = findViewById(R.id.et_search)

        etSearch.setSearchCallback(object : SearchCallback {
            override fun onSearch(value: String) {
                filterCustomers(value)
            }
        })
    }

    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter()
    }

    fun loadData() {
        getPresenter().loadAllCustomers()
    }

    /**
     * Keeps customers whose real_name contains the value as a case-sensitive substring: with names
     * ab and bc, the value b keeps both and the value a keeps only ab. An empty value passes the
     * customers list itself, so every loaded entry is shown.
     */
    fun filterCustomers(value: String) {
        var filterCustomers: ArrayList<CustomerBean> = ArrayList()

        if (ValueUtil.isEmpty(value)) {
            filterCustomers = customers
        } else {
            for (cb in customers) {
                if (cb.real_name!!.contains(value)) {
                    filterCustomers.add(cb)
                }
            }
        }
        // Only the adapter's data changes while customers keeps every loaded entry, so clearing
        // the search brings back the full list.
        adapter!!.setData(filterCustomers)
        rcvCustomer.showEmptyState(ValueUtil.isEmpty(filterCustomers), R.mipmap.ic_empty_nodata, R.string.common_nodata)
        rcvCustomer.setCanLoadMore(false)
        rcvCustomer.reset()
    }


}
