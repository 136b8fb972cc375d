/*
 * Provides an editable customer form: fields are filled from a CustomerBean passed in the
 * arguments, or loaded by id through CustomerPresenter, and buildRequest reads them back into a
 * CustomerRequest. Rank, relationship, chat status and dates are picked in dialogs that write
 * display text; DictMapper turns that text into codes and back. Images go openCamera/openAlbum →
 * permission check → takePhoto/pickPhoto (request 188) → onActivityResult, which compresses the
 * file and uploads it through a second presenter, ProfilePresenter, whose reply appends the URL to
 * imageList in onRequestSuccess. Tags are edited in TagActivity under request 3, and photoPath
 * carries the camera file path from takePhoto to onActivityResult.
 */
package com.garsavia.dtrcrm.fragment.chat

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.callback.number.OnIntSelectedListener
import app.image.ImageUtil
import app.image.PermissionCallback
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.DatePickerDialog
import app.ui.dialog.OnCompleteCallback
import app.ui.dialog.OnDateSelectedListener
import app.ui.dialog.OnStringSelectedListener
import app.ui.dialog.SelectDialog
import app.util.ActivityNavigator
import app.util.DateUtil
import app.util.DeviceInfo
import app.util.ListUtils
import app.util.Logger
import app.util.PermissionUtil
import app.util.ValueUtil

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.ImageCallback
import com.garsavia.dtrcrm.adapter.ImageGridAdapter
import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.costomer.CustomerRequest
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.dialog.CameraPicDialog
import com.garsavia.dtrcrm.dialog.ChatView
import com.garsavia.dtrcrm.profile.ProfileKeys
import com.garsavia.dtrcrm.profile.ProfilePresenter
import com.garsavia.dtrcrm.ui.tag.TagActivity
import com.garsavia.dtrcrm.util.DictMapper
import com.garsavia.dtrcrm.widget.TimeView
import com.garsavia.framework.base.BaseMvpFragment
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.recycler.NOScrollGridManager
import com.garsavia.framework.widget.RadioGroup
import com.garsavia.framework.widget.SwitchView

import java.util.Date

class ChatDetsilFragment : BaseMvpFragment<MvpView, CustomerPresenter<MvpView>>(),
    ChatView, View.OnClickListener {
    /**
     * Calls pickPhoto at once when requestStoragePermission returns true; otherwise
     * onRequestPermissionsResult calls pickPhoto under request code 2 once everything is granted.
     */
    override fun openAlbum() {
        if (PermissionUtil.getInstance().requestStoragePermission(this, 2)) {
            pickPhoto()
        }
    }
    /**
     * Same flow as openAlbum but for capture: request code 1 leads to takePhoto in
     * onRequestPermissionsResult.
     */
    override fun openCamera() {
        if (PermissionUtil.getInstance().requestCameraAndStoragePermissions(this, 1)) {
            takePhoto()
        }
    }

    /**
     * Taken from the "customer_id" argument; when non-empty, initData asks the presenter to load
     * the customer, and the reply arrives in onRequestSuccess under ApiConstants.customerInfo.
     */
    private var customerId: String? = null
    /**
     * Set by takePhoto and cleared by pickPhoto; onActivityResult uses a non-empty value instead
     * of the Intent data, so it must be reset before every album pick.
     */
    private var photoPath: String = ""

    /**
     * Separate presenter used only for image uploads; its replies arrive in onRequestSuccess under
     * ProfileKeys.uploadFileKey.
     */
    var profilePresenter: ProfilePresenter<MvpView>? = null

    private var cache: HashMap<String, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Detaches the upload presenter attached in initData; the ?. skips the call when initData
     * never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        profilePresenter?.detachView()
    }
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    /**
     * 权限被拒绝时跳转到应用设置
     */
    class PermissionDeniedListener : OnCompleteCallback {
        /**
         * Used by the ConfirmDialog shown in onRequestPermissionsResult so the user can grant
         * denied permissions in the app settings.
         */
        override fun onComplete() {
            DeviceInfo.openAppSettings()
        }
    }

    override fun createPresenter(): CustomerPresenter<MvpView> {
        return CustomerPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_detail
    }

    /**
     * These lateinit views are bound in initView; touching any of them earlier throws
     * UninitializedPropertyAccessException, which is why initData and fillCustomer must run after
     * initView.
     */
    lateinit var mRcvImage: RecyclerView
    lateinit var mImageAdapter: ImageGridAdapter
    lateinit var mEtName: EditText
    lateinit var mTvBirthday: TimeView
    lateinit var mEtRemark: EditText
    lateinit var mEtMemberPV: EditText
    lateinit var mRadioSex: RadioGroup
    lateinit var mSwitchCustomer: SwitchView
    lateinit var mSwitchWhetheJoin: SwitchView
    lateinit var mRlRank: RelativeLayout
    lateinit var mTvRank: TextView
    lateinit var mRlRelationship: RelativeLayout
    lateinit var mTvRelationship: TextView
    lateinit var mRlChatStatus: RelativeLayout
    lateinit var mTvChatStatus: TextView
    lateinit var mRlJoinTime: RelativeLayout
    lateinit var mTvJoinTime: TimeView
    /**
     * Holds the uploaded image URLs shown by mImageAdapter and sent by buildRequest; fillCustomer
     * may swap in the customer's own list, so every change is followed by mImageAdapter.setData.
     */
    var imageList: ArrayList<String> = arrayListOf()
    lateinit var mLlCreateTime: RelativeLayout
    lateinit var mTvCreateTime: TextView

    lateinit var mRlCustomerTag: RelativeLayout
    lateinit var mTvCustomerTag: TextView
    /**
     * Must stay an ArrayList, because onClick casts it to ArrayList<TagBean> when passing it to
     * TagActivity.
     */
    var tags: MutableList<TagBean> = arrayListOf()

    /**
     * Every clickable row and the birthday text share this fragment as listener, so all of them
     * are dispatched by id in onClick.
     */
    override fun initView(view: View?) {
        super.initView(view)
        mRcvImage = view!!.findViewById(R.id.rcv_image)
        mEtName = view!!.findViewById(R.id.et_name)
        mTvBirthday = view!!.findViewById(R.id.tv_birthday)
        mEtRemark = view!!.findViewById(R.id.et_remark)
        mEtMemberPV = view!!.findViewById(R.id.et_member_pv)
        mRadioSex = view!!.findViewById(R.id.radio_sex)
        mSwitchCustomer = view!!.findViewById(R.id.switch_potential_customer)
        mSwitchWhetheJoin = view!!.findViewById(R.id.switch_whethe_join)
        mRlRank = view!!.findViewById(R.id.rl_rank)
        mTvRank = view!!.findViewById(R.id.tv_rank)
        mRlRelationship = view!!.findViewById(R.id.rl_relationship)
        mTvRelationship = view!!.findViewById(R.id.tv_relationship)
        mRlChatStatus = view!!.findViewById(R.id.rl_chat_status)
        mTvChatStatus = view!!.findViewById(R.id.tv_chat_status)
        mRlJoinTime = view!!.findViewById(R.id.rl_join_time)
        mTvJoinTime = view!!.findViewById(R.id.tv_join_time)
        mRlRank.setOnClickListener(this)
        mRlRelationship.setOnClickListener(this)
        mRlChatStatus.setOnClickListener(this)
        mRlJoinTime.setOnClickListener(this)
        mTvCreateTime = view!!.findViewById(R.id.tv_create_time)
        mLlCreateTime = view!!.findViewById(R.id.rl_create_time)
        mTvCustomerTag = view!!.findViewById(R.id.tv_customer_tag)
        mRlCustomerTag = view!!.findViewById(R.id.rl_customer_tag)
        mRlCustomerTag.setOnClickListener(this)
        mTvBirthday.setOnClickListener(this)
    }

    /**
     * Order matters: the adapter is created before fillCustomer, which calls
     * mImageAdapter.setData, and an argument customer is shown at once while a customer_id load
     * refills the form later.
     */
    override fun initData() {
        super.initData()
        var list: MutableList<String> = arrayListOf()
        list.add("先生")
        list.add("女士")
        mRadioSex.setData(list)
        // Default selection for a new customer; fillCustomer overrides it from the customer's
        // gender code.
        mRadioSex.setSelect("女士")
        if (!ValueUtil.isEmpty(arguments)) {
            if (arguments!!.containsKey("customer")) {
                customer = arguments!!.getParcelable<CustomerBean>("customer")
            }
            if (arguments!!.containsKey("customer_id")) {
                customerId = arguments!!.getString("customer_id")
            }
        }
        // Four columns, the same count updateImageHeight divides by when sizing the grid.
        mRcvImage.layoutManager = NOScrollGridManager(context!!, 4)
        mImageAdapter = ImageGridAdapter(R.layout.item_image, imageList)
        mImageAdapter.setImageCallback(object : ImageCallback{
            override fun onDelete(position: Int) {
                // Removes the image, refreshes the grid and shrinks the height when a row empties.
                ListUtils.removeAt(imageList, position)
                mImageAdapter.setData(imageList)
                updateImageHeight()
            }
        })
        mRcvImage.adapter = mImageAdapter
        fillCustomer(customer)
        if (!ValueUtil.isEmpty(customerId)) {
            presenter.loadCustomer(customerId!!)
        }
        // Created once and captured by the click callback below; its callback is this fragment, so
        // choosing an option calls openCamera or openAlbum.
        val cameraPicDialog = CameraPicDialog(context!!)
        cameraPicDialog.setCameraPicCallback(this)
        // 点击空白位置（添加图片）时弹出拍照/相册选择
        mImageAdapter.setClickCallback(object : OnIntSelectedListener{
            override fun onSelected(position: Int) {
                // Only a slot with no image, such as the add cell, opens the picker; tapping an
                // existing image does nothing here.
                if (ValueUtil.isEmpty(ListUtils.getItem(imageList, position))) {
                    cameraPicDialog.show()
                }
            }

        })
        // Attached to this view so upload replies reach onRequestSuccess with
        // ProfileKeys.uploadFileKey.
        profilePresenter = ProfilePresenter()
        profilePresenter!!.attachView(this)
    }

    /**
     * Sizes the grid to rows = ceil((images + 1) / 4), counting the extra add cell; 3 images give
     * size 4 and 1 row, 4 images give size 5 and 2 rows, each row dime_85dp tall. The cast
     * requires the RecyclerView's parent to be a LinearLayout.
     */
    fun updateImageHeight() {
        var layoutParams = (mRcvImage.layoutParams as LinearLayout.LayoutParams)
        var size = imageList.size + 1
        var remainder = size % 4
        var fullRows = size / 4
        var rows = if (remainder != 0)  (fullRows + 1) else fullRows
        layoutParams.height = rows * resources.getDimensionPixelOffset(R.dimen.dime_85dp)
        mRcvImage.layoutParams = layoutParams
    }

    /**
     * Display texts are mapped back to codes through DictMapper, switch states are sent as their
     * string form, and imageList and tags are passed as the same list objects the fragment keeps
     * editing.
     */
    fun buildRequest(): CustomerRequest {
        return CustomerRequest(
            mEtName.text.toString(),
            DictMapper.importanceToCode(mTvRank.text.toString()),
            DictMapper.relationToCode(mTvRelationship.text.toString()),
            DictMapper.intentionToCode(mTvChatStatus.text.toString()),
            mEtRemark.text.toString(),
            imageList,
            DictMapper.genderToCode(mRadioSex.mSelectString),
            mTvBirthday.getText(),
            "${mSwitchCustomer.mState}",
            mEtMemberPV.text.toString(),
            "${mSwitchWhetheJoin.mState}",
            mTvJoinTime.getText(),
            tags
        )
    }

    /**
     * Set from the "customer" argument or replaced by the customerInfo reply in onRequestSuccess.
     */
    var customer: CustomerBean? = null
    /**
     * With an empty customer only the three picker rows get default texts and the method returns,
     * leaving the other fields untouched. Otherwise gender, level, relation, communication_status
     * and _tags are read with !!, so a null in any of them throws NullPointerException.
     */
    fun fillCustomer(customer: CustomerBean?) {
        if (ValueUtil.isEmpty(customer)) {
            mTvRank.text = "重要"
            mTvRelationship.text = "朋友"
            mTvChatStatus.text = "一般"
            return
        }
        with(customer!!) {
            this@ChatDetsilFragment.mEtName.setText(this.real_name)
            this@ChatDetsilFragment.mTvBirthday.setText(this.birthday)
            this@ChatDetsilFragment.mEtRemark.setText(this.remark)
            this@ChatDetsilFragment.mRadioSex.setSelect(DictMapper.codeToGender(this.gender!!))

            if (!ValueUtil.isEmpty(customer?.is_potential_merchant)) {
                this@ChatDetsilFragment.mSwitchCustomer.state = ValueUtil.parseInt(customer.is_potential_merchant!!)
            }
            this@ChatDetsilFragment.mTvRank.text =
                DictMapper.codeToImportance(this.level!!)
            this@ChatDetsilFragment.mTvRelationship.text =
                DictMapper.codeToRelation(this.relation!!)
            this@ChatDetsilFragment.mTvChatStatus.text =
                DictMapper.codeToIntention(this.communication_status!!)
            if (!ValueUtil.isEmpty(customer?.is_member)) {
                this@ChatDetsilFragment.mSwitchWhetheJoin.state = ValueUtil.parseInt(customer.is_member!!)
            }
            var member_pv = this.member_pv
            if (!ValueUtil.isEmpty(member_pv)) {
                // Drops the "元" suffix so the edit field holds only the number, e.g. "100元"
                // becomes "100".
                this@ChatDetsilFragment.mEtMemberPV.setText(member_pv!!.replace("元", ""))
            }
            this@ChatDetsilFragment.mTvJoinTime.setText(this.be_member_at)
            // The image list is replaced only when the customer has images; otherwise images
            // already in imageList stay.
            if (!ValueUtil.isEmpty(customer?.first_buy_images)) {
                imageList = customer.first_buy_images as ArrayList<String>
                mImageAdapter.setData(imageList)
            }
            // Read from the field rather than the parameter; both callers pass the field, so they
            // hold the same object.
            tags = this@ChatDetsilFragment.customer!!._tags!!
            if (!ValueUtil.isEmpty(tags)) {
                mTvCustomerTag.text = getTagNames()
            }
            updateImageHeight()
            if (!ValueUtil.isEmpty(this@ChatDetsilFragment.customer)) {
                mLlCreateTime.visibility = View.VISIBLE
                // Shows the create_time string resource followed by the customer's
                // created_at_date.
                mTvCreateTime.text = "${resources.getString(R.string.create_time)}:${this@ChatDetsilFragment.customer!!.created_at_date}"
            } else {
                mLlCreateTime.visibility = View.GONE
            }
        }

    }

    /**
     * Each branch opens a dialog whose callback writes only display text; nothing is saved until
     * buildRequest reads the views.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rl_customer_tag -> {
                var bundle = Bundle()
                bundle.putParcelableArrayList("tag", tags as ArrayList<TagBean>)
                if (!ValueUtil.isEmpty(customer)) {
                    bundle.putParcelable("customer", customer)
                }
                // Request code 3 is handled in onActivityResult, which replaces tags with the list
                // returned under "tag".
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this, TagActivity::class.java, bundle, 3)
            }
            R.id.rl_rank -> {
                var dialog = SelectDialog(context!!)
                var arrayToList = ListUtils.toArrayList(resources.getStringArray(R.array.array_rank))
                dialog.show()
                dialog.setItems(arrayToList)
                dialog.callback = object : OnStringSelectedListener {
                    override fun onStringSelected(item: String) {
                        mTvRank.text = item
                    }
                }
            }
            R.id.rl_relationship -> {
                var dialog = SelectDialog(context!!)
                var arrayToList =
                    ListUtils.toArrayList(resources.getStringArray(R.array.array_relationship))
                dialog.show()
                dialog.setItems(arrayToList)
                dialog.callback = object : OnStringSelectedListener {
                    override fun onStringSelected(item: String) {
                        mTvRelationship.text = item
                    }
                }
            }
            R.id.tv_birthday -> {
                var dialog = DatePickerDialog(context!!)
                // Prefills the picker with the current text; the chosen date is written back
                // through DateUtil.formatDate.
                dialog.setDate(mTvBirthday.getText())
                dialog.callback = object : OnDateSelectedListener {
                    override fun onDateSet(date: Date) {
                        mTvBirthday.setText(DateUtil.getInstance().formatDate(date))
                    }
                }
                dialog.show()
            }
            R.id.rl_chat_status -> {
                var dialog = SelectDialog(context!!)
                var arrayToList = ListUtils.toArrayList(resources.getStringArray(R.array.array_chat_status))
                dialog.show()
                dialog.setItems(arrayToList)
                dialog.callback = object : OnStringSelectedListener {
                    override fun onStringSelected(item: String) {
                        mTvChatStatus.text = item
                    }
                }
            }
            R.id.rl_join_time -> {
                var dialog = DatePickerDialog(context!!)
                dialog.setDate(mTvJoinTime.getText())
                dialog.callback = object : OnDateSelectedListener {
                    override fun onDateSet(date: Date) {
                        // Join time is set through TimeView.setTime with the Date itself, unlike
                        // birthday, which is formatted first.
                        mTvJoinTime.setTime(date)
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * Request 188 comes from takePhoto or pickPhoto; request 3 comes from TagActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.logMessage("${requestCode}---${resultCode}")
        if (requestCode == 188 && resultCode == AppCompatActivity.RESULT_OK) {
            //处理选择结果
            val photos: MutableList<String> = ArrayList<String>()
            val photoPath: String
            // A camera path stored by takePhoto wins; for album picks the path is read from the
            // Intent, and missing data or an empty path ends the method without uploading.
            if (!ValueUtil.isEmpty(this.photoPath)) {
                photoPath = this.photoPath
            } else {
                if (ValueUtil.isEmpty(data)) {
                    return
                }
                photoPath = ImageUtil.getInstance().getPathFromIntent(data!!)
                if (photoPath.equals("")) {
                    return
                }
            }
            photos.add(photoPath)
            // The callback names are used as ImageUtil defines them: onGranted shows the loading
            // view, onDenied hides it, and onPermissionsDenied receives the compressed paths, of
            // which only the first is uploaded, matching the single photo added above.
            ImageUtil.getInstance().compressImages(photos, object : PermissionCallback {
                override fun onGranted() {
                    showLoading()
                }

                override fun onDenied() {
                    hideLoading()
                }

                override fun onPermissionsDenied(listPath: List<String>) {
                    if (!ValueUtil.isEmpty(listPath)) {
                        profilePresenter!!.uploadFile(listPath.get(0))
                    }
                }

            })
        } else if (requestCode == 3 && resultCode == AppCompatActivity.RESULT_OK && !ValueUtil.isEmpty(data)) {
            if (data!!.hasExtra("tag")) {
                //处理选择结果
                tags = data.getParcelableArrayListExtra<TagBean>("tag")!!
                mTvCustomerTag.text = getTagNames()
            }
        }
    }

    /**
     * Handles two replies: an upload result from ProfilePresenter and the customer loaded by
     * CustomerPresenter.
     */
    override fun onRequestSuccess(key: String?, value: Any?) {
        super.onRequestSuccess(key, value)
        if (TextUtils.equals(key, ProfileKeys.uploadFileKey)) {
            // Hides the loading view shown when compression started, then appends the new URL and
            // regrows the grid.
            hideLoading()
            val fileBean: FileBean = value as FileBean
            if (!ValueUtil.isEmpty(fileBean)) {
                imageList.add(fileBean.url)
                mImageAdapter.setData(imageList)
            }
            updateImageHeight()
        } else if (TextUtils.equals(key, ApiConstants.customerInfo)) {
            // Replaces any argument customer, and fillCustomer overwrites the form fields with the
            // server values.
            customer = value as CustomerBean
            fillCustomer(customer)
        }
    }

    /**
     * 获取标签名称使用';'隔开
     */
    fun getTagNames(): String {
        // Each name is followed by ';', so tags A and B give "A;B;" and an empty list gives "".
        var size = ListUtils.size(tags)
        var tagNames = ""
        for (i in 0 until size) {
            tagNames += ListUtils.getItem(tags, i).name + ";"
        }
        return tagNames
    }
    /**
     * Any denied permission shows a tip dialog that can open app settings, then returns; only a
     * fully granted result continues to takePhoto (code 1) or pickPhoto (code 2).
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //检查请求结果是否存在PERMISSION_DENIED，即是否用户拒绝了某权限的申请
        if (!PermissionUtil.getInstance().isAllGranted(grantResults)) {
            //通过弹出对话框的方式引导用户同意权限
            val tip = PermissionUtil.getInstance()
                .getPermissionDeniedTip(grantResults, permissions, activity!!)
            if (!ValueUtil.isEmpty(tip)) {
                val dialog = ConfirmDialog(context!!)
                dialog.setContent(tip)
                dialog.setCommonCallback(PermissionDeniedListener())
                dialog.show()
            }
            return
        }
        if (requestCode == 1) {
            if (PermissionUtil.getInstance().isAllGranted(grantResults)) {
                takePhoto()
            }
        } else if (requestCode == 2) {
            if (PermissionUtil.getInstance().isAllGranted(grantResults)) {
                pickPhoto()
            }
        }
    }

    private fun takePhoto() {
        // Keeps the file path ImageUtil returns for the capture, so onActivityResult reads it
        // instead of the Intent.
        photoPath = ImageUtil.getInstance().takePhoto(this, 188)
    }

    private fun pickPhoto() {
        // Cleared so a path left by an earlier capture is not uploaded in place of the album
        // choice.
        photoPath = ""
        ImageUtil.getInstance().pickImage(this, 188)
    }
}
