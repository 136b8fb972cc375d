/*
 * Hosts three tab pages in one container and switches between them by showing or hiding fragments.
 * The fragments are tagged with the tab titles and created the first time they are needed. Each
 * tab click resets every tab's icon and color to normal, highlights its own tab, then calls
 * switchFragment. initData does the same for the home tab after it stores the fragment manager, so
 * the views bound in initView must exist first. initData also registers this activity for EventBus
 * messages and asks the presenter for an update check, whose check_app reply may open an update
 * dialog.
 */
package com.garsavia.dtrcrm.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.util.Logger
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.dtrcrm.event.Event
import com.garsavia.dtrcrm.account.AccountPresenter
import com.garsavia.dtrcrm.fragment.ChatFragment
import com.garsavia.dtrcrm.fragment.HomeFragment
import com.garsavia.dtrcrm.fragment.MineFragment
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMvpActivity<MvpView, AccountPresenter<MvpView>>() {

    /**
     * Assigned in initData, and switchFragment and onGetMessage both read it, so neither may run
     * before initData.
     */
    lateinit var fragmentManager: FragmentManager

    lateinit var imTabHome: ImageView
    lateinit  var imTabChat: ImageView
    lateinit var imTabMine: ImageView
    lateinit var tvTabHome: TextView
    lateinit  var tvTabChat: TextView
    lateinit  var tvTabMine: TextView

    /**
     * The three titles also serve as fragment tags, so switchFragment and onGetMessage find
     * fragments by them; changing one changes which stored fragment gets matched.
     */
    private val titleHome="首页"
    private val titleChat="沟通"
    private val titleMine="我的"

    // 显示对应tag的Fragment，不存在则创建并添加
    private fun switchFragment(title: String) {
        val transaction  = fragmentManager.beginTransaction()
        var fragment  =fragmentManager.findFragmentByTag( title)
        val fragments: List<Fragment> = fragmentManager.fragments
        // If a fragment already has this tag, show it and hide every other fragment the manager
        // holds, comparing by identity so only that exact instance stays visible.
        if (!ValueUtil.isEmpty(fragment)){
            for ( fg in fragments) {
                if (fg===fragment){
                    transaction.show(fragment!!)
                }else{
                    transaction.hide( fg)
                }
            }
        }else{
            // If no fragment has this tag, hide all existing fragments and create one for the
            // title; the title must be one of the three constants for a fragment to be created.
            for ( fg in fragments) {
                transaction.hide( fg)
            }

            if ( TextUtils.equals( title,  titleHome)){
                fragment  =HomeFragment()
            }else if ( TextUtils.equals( title,  titleChat)){
                fragment  =ChatFragment()
            }else if ( TextUtils.equals( title, titleMine)){
                fragment  =MineFragment()
            }

            // Adding it under the title as its tag means a later call with the same title takes
            // the show path instead of creating a second copy.
            transaction.add(R.id.contain,fragment!!,title)
        }

        transaction.commit()



    }

    fun chatClick(view: View) {
        resetTabs()
        imTabChat.setBackgroundResource(R.mipmap.ic_tab_chat_select)
        tvTabChat.setTextColor(resources.getColor(R.color.text_tab_select))

        switchFragment(titleChat)

    }

    fun homeClick(view: View) {
        resetTabs()
        imTabHome.setBackgroundResource(R.mipmap.ic_tab_home_select)
        tvTabHome.setTextColor(resources.getColor(R.color.text_tab_select))

        switchFragment(titleHome)

    }

    override fun onRequestSuccess( request: String?,  data: Any?) {
        super.onRequestSuccess(request, data)
        // Only the check_app reply is handled here, and its data must be an UpdateBean for the
        // cast to succeed.
        if (TextUtils.equals( request,  "check_app")){
            val updateBean = data as UpdateBean

            // Any update value other than 1 shows nothing.
            if (updateBean.update == 1) {// 更新APP
                val confirmDialog = ConfirmDialog(this)
                // Because the dialog is not cancelable, back presses and outside touches do not
                // close it; the key listener returns false, so key events go on to default
                // handling.
                confirmDialog.setCancelable(false)
                confirmDialog.setOnKeyListener(NoDismissKeyListener())
                confirmDialog.setContent(updateBean.change_log)
                //是否有强制更新
                val is_must = updateBean.is_must  // 强制更新
                // When is_must is 1, only the confirm action remains, so the only way out of the
                // dialog is toward the update link.
                if (is_must == 1)
                    confirmDialog.hideCancel()
                // Confirming hands the update url to ACTION_VIEW, so whichever app handles that
                // link opens it.
                confirmDialog.setCommonCallback(object : OnCompleteCallback {
                    override fun onComplete() {
                        //地址
                        val update_url = updateBean.url
                        //打开浏览器
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val content_url = Uri.parse(update_url)
                        intent.data = content_url
                        startActivity(intent)
                    }
                })
                confirmDialog.show()

            }

        }
    }

    //不消费任何按键事件
    internal class NoDismissKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return false
        }
    }



    fun mineClick(view: View) {
        resetTabs()
        imTabMine.setBackgroundResource(R.mipmap.ic_tab_mine_select)
        tvTabMine.setTextColor(resources.getColor(R.color.text_tab_select))
        switchFragment(titleMine)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        super.initData()
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this)
        initStatusBar()
        fragmentManager  = supportFragmentManager

        // Repeats the steps of homeClick so the home tab starts out selected and shown.
        resetTabs()
        imTabHome.setBackgroundResource(R.mipmap.ic_tab_home_select)
        tvTabHome.setTextColor(resources.getColor(R.color.text_tab_select))
        switchFragment(titleHome)

        // 检查更新
        getPresenter().checkUpdate()


    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Delivered on the main thread, where fragment and view work must run. Any Event refreshes
     * whichever of the home and chat fragments have already been created; the mine fragment is
     * never refreshed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: Event) {
        Logger.logMessage("调用刷新")
        val homeFragment  = fragmentManager.findFragmentByTag(titleHome)
        val chatFragment  = fragmentManager.findFragmentByTag(titleChat)
        if (!ValueUtil.isEmpty(homeFragment)) {
            if (homeFragment is HomeFragment) {
               homeFragment.refreshItems()
            }
        }
        if (!ValueUtil.isEmpty(chatFragment)) {
            if (chatFragment is ChatFragment) {
               chatFragment.refreshList()
            }
        }


    }

    override fun initView() {
        super.initView()
        imTabHome = findViewById(R.id.im_tab_home)
        imTabChat = findViewById(R.id.im_tab_chat)
        imTabMine = findViewById(R.id.im_tab_mine)

        tvTabHome = findViewById(R.id.tv_tab_home)
        tvTabChat  = findViewById(R.id.tv_tab_chat)
        tvTabMine = findViewById(R.id.tv_tab_mine)
    }

    /**
     * Returns all three tabs to their normal icon and text color; each caller then highlights one
     * tab.
     */
    fun resetTabs() {
        imTabHome.setBackgroundResource(R.mipmap.ic_tab_home_normal)
        imTabChat.setBackgroundResource(R.mipmap.ic_tab_chat_normal)
        imTabMine.setBackgroundResource(R.mipmap.ic_tab_mine_normal)

        tvTabHome.setTextColor(resources.getColor(R.color.text_tab_normal))
        tvTabChat.setTextColor(resources.getColor(R.color.text_tab_normal))
        tvTabMine.setTextColor(resources.getColor(R.color.text_tab_normal))
    }

    override fun createPresenter(): AccountPresenter<MvpView> {
        return AccountPresenter()
    }


}
