/*
 * Home screen that shows five customer lists in a ViewPager beneath a HomeLayout tab strip.
 * initView binds the views and click handlers, then initData builds one HomeItemFragment per
 * title, each given a "state" argument, and keeps tabs and pages in step in both directions. When
 * AddCustomerActivity returns RESULT_OK, the last page is shown and refreshed; the search icon
 * opens CustomerSearchActivity. Views fetched through findCachedViewById stay in viewCache until
 * onDestroyView clears it.
 */
package com.garsavia.dtrcrm.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.callback.number.FragmentListAdapter
import app.util.ActivityNavigator
import app.util.DeviceInfo
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.ui.customer.AddCustomerActivity
import com.garsavia.dtrcrm.ui.customer.CustomerSearchActivity
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.HomeLayout
import com.garsavia.framework.widget.OnTabClickListener

class HomeFragment : BaseMvpFragment<MvpView, MvpPresenter<MvpView>>(), View.OnClickListener {
    override fun onRequestSuccess(key: String?, data: Any?) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    private lateinit var mHomeLayout: HomeLayout
    lateinit var mTvAdd: TextView
    lateinit var mViewPager: ViewPager
    lateinit var mImSearch: ImageView
    lateinit var mRlHomeTitle: RelativeLayout
    private val requestCode = 0x01
    private val fragments = ArrayList<HomeItemFragment>()
    private val titles = ArrayList<String>()

    override fun initData() {
        super.initData()
        // Needs initView to have assigned mRlHomeTitle and mHomeLayout first. The status bar
        // height is added to the existing top padding, which pushes the title bar below the status
        // bar.
        mRlHomeTitle.setPadding(mRlHomeTitle.paddingLeft, mRlHomeTitle.paddingTop + DeviceInfo.getStatusBarHeight(), mRlHomeTitle.paddingRight, mRlHomeTitle.paddingBottom)

        // 初始化标题和 Fragment
        titles.add("今天沟通")
        titles.add("明天沟通")
        titles.add("4天未沟通")
        titles.add("7天未沟通")
        titles.add("全部")

        mHomeLayout.setData(titles)
        mHomeLayout.setTabClick(object : OnTabClickListener {
            // Tab taps move the pager, and the page listener below moves the highlight back, so
            // either control keeps the other in step.
            override fun onTabClick(position: Int) {
                val viewPager = findCachedViewById(R.id.viewPager) as ViewPager
                viewPager.setCurrentItem(position) // 高亮显示跟随 ViewPager 切换
            }
        })

        // Each title maps to its state argument: indexes 0 and 1 fall to the else branch and get
        // "1" and "2", "4天未沟通" gets "5", "7天未沟通" gets "3" and "全部" gets "0".
        for (i in 0 until titles.size) {
            val title = ListUtils.getItem(titles, i)
            val item = HomeItemFragment()
            val bundle = Bundle()
            val state = when {
                TextUtils.equals("全部", title) -> "0"
                TextUtils.equals("4天未沟通", title) -> "5"
                TextUtils.equals("7天未沟通", title) -> "3"
                else -> (i + 1).toString()
            }
            bundle.putString("state", state)
            item.setArguments(bundle)
            fragments.add(item)
        }

        val adapter = FragmentListAdapter(childFragmentManager, fragments)

        val viewPager = findCachedViewById(R.id.viewPager) as ViewPager
        viewPager.setAdapter(adapter)

        // With the limit equal to the page count (5), every page stays created, so switching tabs
        // does not recreate a page fragment's view.
        viewPager.setOffscreenPageLimit(titles.size)

        // 给 ViewPager 设置滑动监听器
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // 当 ViewPager 滑动时更新 HomeLayout 高亮
                mHomeLayout.setIndex(position)
            }
        })
    }

    override fun initView(view: View?) {
        super.initView(view)
        mHomeLayout = view!!.findViewById(R.id.homeLayout)
        mTvAdd = view.findViewById(R.id.tv_add)
        mTvAdd.setOnClickListener(this)
        mViewPager = view.findViewById(R.id.viewPager)
        val tvHomeTitle: TextView = view.findViewById(R.id.tv_home_title)
        mImSearch = view.findViewById(R.id.im_search)
        mImSearch.setOnClickListener(this)
        mRlHomeTitle = view.findViewById(R.id.rl_home_title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The last index, titles.size - 1 = 4, is the "全部" page with state "0". It is selected,
        // and its fragment is refreshed if ListUtils.getItem returns one.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            mViewPager.setCurrentItem(titles.size - 1)
            val item = ListUtils.getItem(fragments, titles.size - 1)
            if (!ValueUtil.isEmpty(item)) {
                item.refresh()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_add -> {
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this,
                        AddCustomerActivity::class.java, null,requestCode)
            }
            R.id.im_search -> {
                ActivityNavigator.getInstance().startActivity(context!!, CustomerSearchActivity::class.java)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache when the view is torn down keeps it from handing back views of the
        // destroyed hierarchy once the view is recreated.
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

    // 先查缓存，未命中时从根视图查找并缓存；根视图不存在时返回 null
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            // When getView() is null, for example before the view is created or after it is
            // destroyed, nothing is cached, so a later call can still look up the real view.
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Calls refresh on each page fragment in fragments, skipping any that ValueUtil.isEmpty
     * reports as empty.
     */
    fun refreshItems(){
        for (item in fragments){
            if (!ValueUtil.isEmpty(item)) {
                item.refresh()

            }
        }

    }
}
