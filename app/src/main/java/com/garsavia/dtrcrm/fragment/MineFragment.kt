/*
 * Runs the user's profile page, showing avatar, nickname, VIP state and expiry, a web-access link
 * and customer and communication counts for this month, last month and in total. initData and
 * refreshData ask ProfilePresenter for user info and the summary, and each result comes back
 * through onRequestSuccess keyed by a ProfileKeys string that picks which views to update.
 * Changing the avatar is a chain of steps: storage permission (request code 2), then the image
 * picker (188), then a square crop into avatarPath (189), then compression and upload, then
 * updateProfile with the returned file url, whose success reloads user info. Nickname edits go
 * through TagDialog and the same updateProfile call. initView must fill the lateinit views before
 * any result arrives, or the first write to them throws.
 */
package com.garsavia.dtrcrm.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.image.ImageUtil
import app.image.PermissionCallback
import app.net.ApiError
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.OnCompleteCallback
import app.util.ActivityNavigator
import app.util.DateUtil
import app.util.DeviceInfo
import app.util.GlideUtil
import app.util.Logger
import app.util.PermissionUtil
import app.util.ValueUtil
import app.util.WeChatHelper
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.User
import com.garsavia.dtrcrm.bean.mine.SummaryBean
import com.garsavia.dtrcrm.dialog.TagCallback
import com.garsavia.dtrcrm.dialog.TagDialog
import com.garsavia.dtrcrm.profile.ProfileKeys
import com.garsavia.dtrcrm.profile.ProfilePresenter
import com.garsavia.dtrcrm.ui.CommonWebViewActivity
import com.garsavia.dtrcrm.ui.FeedBackActivity
import com.garsavia.dtrcrm.ui.login.ChangePwdActivity
import com.garsavia.dtrcrm.ui.vip.VipActivity
import com.garsavia.dtrcrm.util.ClipboardHelper
import com.garsavia.framework.base.BaseApplication
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CricleView
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * The fragment is both the MVP view that receives presenter results and the click listener for
 * every tappable view on the page.
 */
class MineFragment : BaseMvpFragment<MvpView, ProfilePresenter<MvpView>>(), View.OnClickListener {

    lateinit var mTvAppName: TextView
    lateinit var mRlFeedback: RelativeLayout
    lateinit var mRlLogout: RelativeLayout
    lateinit var mRlChangePwd: RelativeLayout
    lateinit var mImAvatar: CricleView
    lateinit var mImMember: ImageView
    lateinit var mRlShare: RelativeLayout
    lateinit var mTvCurrentMonthNewMember: TextView
    lateinit var mTvCurrentMonthCustomer: TextView
    lateinit var mTvCurrentMonthChat: TextView
    lateinit var mTvLastMonthNewMember: TextView
    lateinit var mTvLastMonthCustomer: TextView
    lateinit var mTvLastMonthChat: TextView
    lateinit var mTvOpenVip: TextView
    lateinit var mTvTotalChat: TextView
    lateinit var mTvTotalCustomer: TextView
    lateinit var mTvEndTime: TextView
    lateinit var mTvName: TextView
    lateinit var mTvPc: TextView
    lateinit var mViewLinePc: View
    lateinit var mTvAgreement: TextView
    lateinit var mTvPrivate: TextView

    lateinit var mTvRenew: TextView
    lateinit var mRlRenew: RelativeLayout
    lateinit var mRlOpenVip: RelativeLayout

    /**
     * Request code for VipActivity; when that activity returns RESULT_OK, onActivityResult reloads
     * user info so the badge, rows and expiry reflect the new VIP state.
     */
    var vipRequestCode = 1
    /**
     * Last user loaded under userInfoKey, null until the first one arrives; the change-password,
     * copy-link and nickname handlers read it.
     */
    var user: User? = null
    /**
     * Crop destination, kept in fields because it is chosen when the picker result (188) arrives
     * but read again when the crop result (189) arrives in a later onActivityResult call.
     */
    private var avatarUri: Uri? = null
    var avatarPath = ""
    private fun openImagePicker() {
        // 188 must match the gallery branch in onActivityResult, which is where the picked image
        // is handled.
        ImageUtil.getInstance().pickImage(this, 188)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * An upload failure arrives here rather than in onRequestSuccess, so the loading dialog must be
     * closed here or it stays up.
     */
    override fun onRequestError(what: String?, error: ApiError?) {
        super.onRequestError(what, error)
        if (TextUtils.equals(what, ProfileKeys.uploadFileKey)){
            //上传失败
            hideLoading()
        }
    }


    override fun initData() {
        super.initData()
        // The two requests are independent, and their results may arrive in either order, each
        // handled by its own branch.
        presenter.fetchUserInfo()
        presenter.fetchSummary()
        // Prefixes the device version name with "V" for the footer label.
        mTvAppName.text = "V${DeviceInfo.getVersionName()}"
    }

    override fun onRequestSuccess(what: String?, data: Any?) {
        if (TextUtils.equals(what, ProfileKeys.userInfoKey)) {
            user = data as User
            // An empty user leaves every view as it was from the previous load.
            if (ValueUtil.isEmpty(user)) return
            GlideUtil.getInstance().loadUrlWithPlaceholder(user!!.avatar,mImAvatar,R.mipmap.ic_avatar)
            // With a web url the link text and its divider are shown; otherwise both are hidden,
            // so a link from an earlier load does not stay on screen.
            if (!ValueUtil.isEmpty(user!!.web_url)){
                mTvPc.text = "电脑端访问 ${user!!.web_url}"
                mTvPc.visibility = View.VISIBLE
                mViewLinePc.visibility = View.VISIBLE
            }else{
                mTvPc.visibility = View.GONE
                mViewLinePc.visibility = View.GONE
            }
            // Fallback display name used when the nickname is empty.
            if (ValueUtil.isEmpty(user!!.nickname)){
                mTvName.text = "小多宝宝"
            }else{
                mTvName.text = user!!.nickname
            }
            // Level 0 shows the open-VIP row and level 1 the renew row; any other level leaves the
            // badge and both rows untouched.
            if(user!!.vip_level==0){
                //普通会员
                mImMember.setBackgroundResource(R.mipmap.ic_ordinary_member)
                mRlRenew.visibility = View.GONE
                mRlOpenVip.visibility = View.VISIBLE
            }else if(user!!.vip_level==1) {
                mRlRenew.visibility = View.VISIBLE
                mRlOpenVip.visibility = View.GONE
                mImMember.setBackgroundResource(R.mipmap.ic_vip_member)
                // Expire status 1 draws the end time in gray; every other value draws it red.
                if (user!!.member_expire_status==1){
                    mTvEndTime.setTextColor(resources.getColor(R.color.text_B4B7BD))
                }else{
                    mTvEndTime.setTextColor(resources.getColor(R.color.red))
                }
            }
            var vip_end_at = user!!.vip_end_at
            // Without an end time the method stops here, so the expiry label keeps whatever text
            // it had before.
            if (ValueUtil.isEmpty(vip_end_at)) return
            // The server string is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown in
            // DateUtil's default date format.
            val orderDate =
                DateUtil.getInstance().parseDateWithPattern(vip_end_at, "yyyy-MM-dd HH:mm:ss")
            mTvEndTime.text = DateUtil.getInstance().formatDate(orderDate)
        }else if (TextUtils.equals(what, ProfileKeys.uploadFileKey)) {
            // Upload success is the middle step of the avatar chain: the returned url goes to
            // updateProfile as its second argument, the avatar slot, while the nickname edit
            // passes its value as the first.
            var bean = data as FileBean
            presenter.updateProfile("",bean.url)
        }else if (TextUtils.equals(what, ProfileKeys.profileKey)){
            //资料更新后刷新
            presenter.fetchUserInfo()
            // Closes the loading dialog opened when compression started, after the profile update
            // succeeds.
            hideLoading()
        }else if (TextUtils.equals(what, ProfileKeys.summaryKey)){
            // Each count is written through a string template, so numbers appear as plain decimal
            // text.
            val bean = data as SummaryBean
            mTvCurrentMonthNewMember.text = "${bean.this_month_new_customer_count}"
            mTvCurrentMonthCustomer.text = "${bean.this_month_communicated_customer_count}"
            mTvCurrentMonthChat.text = "${bean.this_month_new_communication_count}"
            mTvLastMonthNewMember.text = "${bean.last_month_new_customer_count}"
            mTvLastMonthCustomer.text = "${bean.last_month_communicated_customer_count}"
            mTvLastMonthChat.text = "${bean.last_month_new_communication_count}"
            mTvTotalChat.text = "${bean.total_communication_count}"
            mTvTotalCustomer.text = "${bean.total_customer_count}"
        }
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The root view must be non-null here; every lateinit view below is looked up from it.
        mTvAppName = rootView!!.findViewById(R.id.tv_appName)
        mViewLinePc = rootView.findViewById(R.id.line_pc)
        mTvEndTime = rootView.findViewById(R.id.tv_endTime)
        mImMember = rootView.findViewById(R.id.im_member)
        mImMember.setOnClickListener(this)
        mRlFeedback = rootView.findViewById(R.id.rl_feedback)
        mRlFeedback.setOnClickListener(this)
        mRlLogout = rootView.findViewById(R.id.rl_logout)
        mRlLogout.setOnClickListener(this)
        mRlChangePwd = rootView.findViewById(R.id.rl_change_pwd)
        mRlChangePwd.setOnClickListener(this)
        mImAvatar = rootView.findViewById(R.id.im_avatar)
        mRlShare = rootView.findViewById(R.id.rl_share)
        mRlShare.setOnClickListener(this)
        mImAvatar.setOnClickListener(this)
        mTvTotalChat = rootView.findViewById(R.id.tv_total_chat)
        mTvTotalCustomer = rootView.findViewById(R.id.tv_total_customer)
        mTvCurrentMonthNewMember = rootView.findViewById(R.id.tv_current_newMember)
        mTvCurrentMonthCustomer = rootView.findViewById(R.id.tv_current_customer)
        mTvCurrentMonthChat = rootView.findViewById(R.id.tv_current_chat)
        mTvLastMonthNewMember = rootView.findViewById(R.id.tv_last_newMember)
        mTvLastMonthCustomer = rootView.findViewById(R.id.tv_last_customer)
        mTvLastMonthChat = rootView.findViewById(R.id.tv_last_chat)
        mTvOpenVip = rootView.findViewById(R.id.tv_openVip)
        mTvOpenVip.setOnClickListener(this)
        mImAvatar.setOnClickListener(this)
        mTvRenew = rootView.findViewById(R.id.tv_renew)
        mTvRenew.setOnClickListener(this)
        mRlRenew = rootView.findViewById(R.id.rl_vip_renew)
        mRlOpenVip = rootView.findViewById(R.id.rl_vip_open)
        mTvPc = rootView.findViewById(R.id.tv_pc)
        mTvPc.setOnClickListener(this)
        mTvAgreement = rootView.findViewById(R.id.tv_agreement)
        mTvPrivate = rootView.findViewById(R.id.tv_private)
        mTvAgreement.setOnClickListener(this)
        mTvPrivate.setOnClickListener(this)
        mTvName = rootView.findViewById(R.id.tv_name)
        mTvName.setOnClickListener(this)

    }

    override fun refreshData() {
        super.refreshData()
        presenter.fetchUserInfo()
        presenter.fetchSummary()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload; a cancelled VIP flow leaves the page as it is.
        if (requestCode == vipRequestCode) {
            if (resultCode == RESULT_OK) {
                presenter.fetchUserInfo()
            }
        } else if (requestCode == 188) {
            //图库返回
            if (resultCode == RESULT_OK) {
                // Missing intent data or an unresolvable path ends the avatar chain silently, with
                // no message to the user.
                if (ValueUtil.isEmpty(data)) return
                val path = ImageUtil.getInstance().getPathFromIntent(data!!)
                if (ValueUtil.isEmpty(path)) return
                // The crop output gets a new file name in ImageUtil's image directory, built from
                // the current time in milliseconds, so repeated crops produce separate files.
                avatarPath = ImageUtil.getInstance().imageDir + System.currentTimeMillis() + ".png"
                avatarUri =  Uri.fromFile(File( avatarPath))
                //进入裁剪页面
                var options = UCrop.Options()
                //是否隐藏底部容器，默认显示
                options.setHideBottomControls(true)
                options.setStatusBarColor(resources.getColor(R.color.white))
                // Crops the picked content Uri into avatarUri at a 1:1 ratio with the bottom
                // controls hidden, and the result returns here under request code 189.
                val uCrop = UCrop.of(data.getData()!!, avatarUri!!)
                    .withAspectRatio(1.0f, 1.0f) //设置裁剪比例
                    .withOptions(options)
                uCrop.start(context!!,this,189)
            }
        }else if (requestCode == 189) {
            //裁剪返回
            if (resultCode == RESULT_OK) {
                // Compresses the single cropped file: onGranted opens the loading dialog, onDenied
                // closes it, and onPermissionsDenied receives the compressed paths, of which only
                // the first is uploaded.
                var list = ArrayList<String>()
                list.add(avatarPath)
                ImageUtil.getInstance().compressImages(list, object : PermissionCallback {
                    override fun onGranted() {
                        showLoading()
                    }

                    override fun onDenied() {
                        hideLoading()
                    }

                    override fun onPermissionsDenied(listPath: List<String>) {
                        hideLoading()
                        if (ValueUtil.isEmpty(listPath)) return
                        //抓取压缩后的图片路径
                        var compressPath: String = listPath[0]
                        Logger.logMessage("${compressPath}devuser")
                        // The upload result returns through onRequestSuccess or onRequestError
                        // under uploadFileKey.
                        presenter.uploadFile(compressPath)
                    }
                })
            }
        }
    }

    override fun onClick(v: View?) {
        // Dispatches on view id, and a null view throws here.
        when(v!!.id){
            R.id.rl_feedback ->{
                //意见反馈
                ActivityNavigator.getInstance().startActivity(context!!,FeedBackActivity::class.java)
            }
            R.id.rl_logout ->{
                //退出登录
                var confirmDialog = ConfirmDialog(context!!)
                confirmDialog.setContent("是否退出登录")
                // The logout runs only when the user confirms in the dialog.
                confirmDialog.setCommonCallback(LogoutConfirmListener())
                confirmDialog.show()

            }
            R.id.rl_change_pwd ->{
                //修改密码
                var bundle = Bundle()
                // The mobile number is added only once a user has loaded; otherwise
                // ChangePwdActivity gets an empty bundle.
                if(!ValueUtil.isEmpty(user))bundle.putString("mobile",user!!.mobile)
                ActivityNavigator.getInstance().startActivityWithBundle(context!!,ChangePwdActivity::class.java,bundle)
            }
            R.id.rl_share ->{//分享
                // Shares a fixed web page through WeChat, using the app name as the title and the
                // launcher icon as the thumbnail.
                WeChatHelper.getInstance().shareWebpageFromUrl(getString(R.string.app_name),"香遇美好，快乐办公！小多CRM助您轻松完成客户管理、客户跟进","http://share.example/app",R.mipmap.ic_launcher,0)
            }
            R.id.im_avatar ->{
                // Opens the picker at once when requestStoragePermission returns true; otherwise
                // the picker opens later from onRequestPermissionsResult under request code 2.
                if (PermissionUtil.getInstance().requestStoragePermission(this,2)){
                    openImagePicker()
                }
            }
            // The badge, the open-VIP text and the renew text all open VipActivity for a result
            // under vipRequestCode.
            R.id.tv_openVip,R.id.im_member,R.id.tv_renew ->{
                //开通vip
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this,VipActivity::class.java,null,vipRequestCode)
            }
            R.id.tv_pc ->{
                if(!ValueUtil.isEmpty(user)){
                    // Copies the user's web url when a user has loaded, even if the link row is
                    // currently hidden.
                    ClipboardHelper.copyToClipboard(user!!.web_url)
                }
            }
            R.id.tv_agreement ->{
                var bundle = Bundle()
                // The web page title is taken from the label text of the view that was tapped.
                bundle.putString("url",getString(R.string.url_agreement))
                bundle.putString("title",mTvAgreement.text.toString())
                ActivityNavigator.getInstance().startActivityWithBundle(context!!,CommonWebViewActivity::class.java,bundle)
            }
            R.id.tv_private ->{
                var bundle = Bundle()
                bundle.putString("url",getString(R.string.url_service))
                bundle.putString("title",mTvPrivate.text.toString())
                ActivityNavigator.getInstance().startActivityWithBundle(context!!,CommonWebViewActivity::class.java,bundle)
            }
            R.id.tv_name ->{
                // Opens the dialog in "change" mode, prefilled with the current nickname or an
                // empty string; the value the dialog returns through onAdd becomes the new
                // nickname.
                var tag =
                    TagDialog(
                        context!!,
                        "change"
                    )
                tag.setContent(user?.nickname ?: "")
                tag.setCallback(object : TagCallback {
                    override fun onAdd(tag: String) {
                        presenter.updateProfile(tag,"")
                    }
                    override fun onDelete(id: String) {

                    }

                    override fun onEdit(id: String, tag: String) {

                    }

                })
                tag.show()
            }
        }
    }

    /**
     * Runs the application-wide logout when the confirm dialog completes.
     */
    class LogoutConfirmListener : OnCompleteCallback {
        override fun onComplete() {
            BaseApplication.getContext().logout()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied permission shows the denial tip and returns, whatever the request code; when
        // the tip is empty, nothing is shown.
        if (!PermissionUtil.getInstance().isAllGranted(grantResults)) {
            val tips = PermissionUtil.getInstance()
                .getPermissionDeniedTip(grantResults, permissions, activity!!)
            if (!ValueUtil.isEmpty(tips)) {
                val dialog = ConfirmDialog(context!!)
                dialog.setContent(tips)
                dialog.setCommonCallback(PermissionDeniedListener())
                dialog.show()
            }
            return
        }
        // Request code 2 comes from the avatar tap, so a full grant goes straight on to the
        // picker.
        if (requestCode == 2 && PermissionUtil.getInstance().isAllGranted(grantResults)) {
            openImagePicker()
        }
    }

    /**
     * Completing the denial dialog opens the app's system settings page, where the permission can
     * be granted by hand.
     */
    private class PermissionDeniedListener : OnCompleteCallback {
        override fun onComplete() {
            DeviceInfo.openAppSettings()
        }
    }

    /**
     * Supplies the presenter that sends every request whose result reaches onRequestSuccess and
     * onRequestError.
     */
    override fun createPresenter(): ProfilePresenter<MvpView> {
        return ProfilePresenter()
    }
}
