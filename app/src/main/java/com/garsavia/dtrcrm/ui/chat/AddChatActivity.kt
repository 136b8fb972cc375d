/*
 * Runs a form screen that creates or edits one communication record for a customer: times, contact
 * channel, content, feedback, recipe and attached images. initView binds the views and click
 * handlers, and initData fills them from the "from_consume", "chat" and "customer" intent extras.
 * Images take this path: CameraPicDialog, then openCamera or openAlbum, a permission check, a
 * capture with request code 188, onActivityResult, compressImages, chatPresenter.uploadFile, and
 * finally onRequestSuccess, which appends the returned URL to imagePaths. Submitting either hands
 * the record back as a result in consume mode or calls getPresenter().addChat or updateChat, and a
 * success for those actions closes the screen with RESULT_OK.
 */
package com.garsavia.dtrcrm.ui.chat

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.number.OnIntSelectedListener
import app.image.ImageUtil
import app.image.PermissionCallback
import app.net.ApiError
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
import app.util.LogHelper
import app.util.Logger
import app.util.PermissionUtil
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.ImageCallback
import com.garsavia.dtrcrm.adapter.ImageGridAdapter
import com.garsavia.dtrcrm.bean.FileBean
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.dialog.CameraPicDialog
import com.garsavia.dtrcrm.dialog.ChatView
import com.garsavia.dtrcrm.profile.ProfileKeys
import com.garsavia.dtrcrm.profile.ProfilePresenter
import com.garsavia.dtrcrm.util.DictMapper
import com.garsavia.dtrcrm.widget.DeleteCallback
import com.garsavia.dtrcrm.widget.TimeView
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar
import java.util.Date

/**
 * Implements ChatView so that the CameraPicDialog built in initData, which receives this activity
 * through setCameraPicCallback, can call openCamera and openAlbum.
 */
class AddChatActivity : BaseMvpActivity<MvpView, CustomerPresenter<MvpView>>(), View.OnClickListener,
    ChatView {

    //从消费记录进入时只回传数据，不提交
    private var fromConsume = false


    /**
     * A non-null value means an existing record is being edited. It sets the edit title, hides the
     * name arrow, blocks the customer picker and makes submit call updateChat with its id.
     */
    private var chatBean: ChatBean? = null

    /**
     * Customer passed in by the caller. When present, it fixes customerId and the displayed name,
     * and rl_name clicks do nothing.
     */
    private var customerBean: CustomerBean? = null


    /**
     * Shares the value 1 with customerRequestCode without clashing, because this code is only
     * compared in onRequestPermissionsResult and customerRequestCode only in onActivityResult.
     */
    private val cameraRequestCode: Int = 1

    private val storageRequestCode: Int = 2

    private val customerRequestCode: Int = 1


    /**
     * Starts empty, and submit rejects an empty id unless fromConsume is set. It is filled from
     * chatBean.customer_id, customerBean.id or a customer picked in CustomerListActivity.
     */
    private var customerId: String? = ""


    lateinit var timeLayout: RelativeLayout

    lateinit var timeView: TimeView

    lateinit var chatTypeLayout: RelativeLayout

    lateinit var chatTypeText: TextView
    //下次沟通时间相关的
    lateinit var nextTimeLayout: RelativeLayout


    lateinit var nextTimeView: TimeView


    lateinit var contentEdit: EditText

    lateinit var feedbackEdit: EditText

    lateinit var formulaEdit: EditText


    lateinit var nameText: TextView

    lateinit var nameArrow: ImageView


    lateinit var afterNText: TextView

    lateinit var toolbar: CustomToolBar


    lateinit var nameLayout: RelativeLayout


    lateinit var imageRecycler: RecyclerView

    /**
     * Created in initData and then dereferenced with !! by the upload and delete paths, so those
     * paths depend on initData having run.
     */
    var imageAdapter: ImageGridAdapter? = null


    /**
     * Second presenter used only for uploadFile. createPresenter attaches it to this view and
     * onDestroy detaches it.
     */
    var chatPresenter: ProfilePresenter<MvpView> =
        ProfilePresenter<MvpView>()


    /**
     * Ordered list backing the image grid: the existing record's images plus each uploaded file
     * URL. Every change to it is followed by imageAdapter.setData, and the list is sent as-is with
     * addChat, updateChat or the returned ChatBean.
     */
    var imagePaths: ArrayList<String> = ArrayList()


    /**
     * A non-empty value tells onActivityResult that the result for code 188 came from the camera,
     * so the path is read from here instead of from the result intent.
     */
    private var cameraImagePath: String = ""

    private fun takePhoto() {
        cameraImagePath = ImageUtil.getInstance().takePhoto(this, 188)
    }

    private fun pickImage() {
        // Cleared so that an album result is not mistaken for an earlier camera path.
        cameraImagePath = ""
        ImageUtil.getInstance().pickImage(this, 188)
    }

    //计算n天之后的一个东西
    fun updateAfterNDays(nextTime: String) {
        // Formats and re-parses today so that it goes through the same parseDate as the stored
        // next time before the two are compared by daysBetween.
        val today: Date? =
            DateUtil.getInstance().parseDate(DateUtil.getInstance().formatDate(Date()))
        val next: Date? = if (!ValueUtil.isEmpty(nextTime)) {
            DateUtil.getInstance().parseDate(nextTime)
        } else null
        // If either date is missing or fails to parse, the label keeps whatever it showed before.
        if (!ValueUtil.isEmpty(today) && !ValueUtil.isEmpty(next)) {
            // A result of 0 shows "[今天]", 3 shows "[3]天后", and any negative result hides the
            // label.
            val dis: Long = DateUtil.getInstance().daysBetween(next!!, today!!)
            if (dis >= 0) {
                afterNText.setTextColor(this.resources.getColor(R.color.tab_select))
                if (dis == 0L) {
                    afterNText.setText("[今天]")
                } else afterNText.setText("[$dis]天后")
                afterNText.setVisibility(View.VISIBLE)
            } else {
                afterNText.setTextColor(this.resources.getColor(R.color.red))
                afterNText.setText("")
                afterNText.setVisibility(View.GONE)
            }
        }
    }

    override fun openCamera() {
        // When this returns false, the photo is taken later from onRequestPermissionsResult once
        // the grant for cameraRequestCode arrives.
        if (PermissionUtil.getInstance()
                .requestCameraAndStoragePermissions(this, cameraRequestCode)
        ) {
            takePhoto()
        }
    }

    //请求结束的时候的一个回调
    override fun onRequestError(action: String?, e: ApiError?) {
        super.onRequestError(action, e)
        if (TextUtils.equals(action, ApiConstants.addChat) ||
            TextUtils.equals(action, ApiConstants.updateChat)
        ) {
            // Re-enables the submit button that the submit branch disables before addChat or
            // updateChat, so a failed request can be sent again.
            toolbar.setRightClickEnable(true)
        }
    }

    override fun openAlbum() {
        // As with the camera, a false result defers pickImage to onRequestPermissionsResult for
        // storageRequestCode.
        if (PermissionUtil.getInstance().requestStoragePermission(this, storageRequestCode)) {
            pickImage()
        }
    }

    //请求成功的时候的回调
    override fun onRequestSuccess(action: String?, data: Any?) {
        super.onRequestSuccess(action, data)
        // Success for either save action ends the screen with RESULT_OK and no data intent.
        if (TextUtils.equals(action, ApiConstants.addChat) ||
            TextUtils.equals(action, ApiConstants.updateChat)
        ) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (TextUtils.equals(action, ProfileKeys.uploadFileKey)) {
            // Ends the loading state that the compression callback started before the upload.
            hideLoading()
            // The cast relies on an upload success carrying a FileBean; the URL is appended after
            // any existing images.
            val fileBean: FileBean = data as FileBean
            if (!ValueUtil.isEmpty(fileBean)) {
                imagePaths.add(fileBean.url)
                imageAdapter!!.setData(imagePaths)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_add_chat
    }

    override fun initData() {
        super.initData()
        // Built once and reused. The grid's click callback shows it whenever an empty slot is
        // tapped.
        val cameraPicDialog = CameraPicDialog(this)
        cameraPicDialog.setCameraPicCallback(this)


        imageAdapter = ImageGridAdapter(R.layout.item_image, imagePaths)
        // Four images per row.
        val gridManager = GridLayoutManager(this, 4)
        imageRecycler.setLayoutManager(gridManager)
        imageRecycler.setAdapter(imageAdapter)
        imageAdapter!!.setClickCallback(object : OnIntSelectedListener {
            override fun onSelected(position: Int) {
                val path: String? = ListUtils.getItem(imagePaths, position)
                // 点到空位时弹出拍照/相册选择
                if (ValueUtil.isEmpty(path)) {
                    cameraPicDialog.show()
                }
            }
        })
        imageAdapter!!.setImageCallback(object : ImageCallback {
            override fun onDelete(position: Int) {
                // Removes by adapter position, so positions in the grid must match indices in
                // imagePaths.
                ListUtils.removeAt(imagePaths, position)
                imageAdapter!!.setData(imagePaths)
            }
        })

        // Each extra is read only if present, so fromConsume stays false and both beans stay null
        // when the extras are absent.
        if (!ValueUtil.isEmpty(intent)) {
            if (intent.hasExtra("from_consume")) {
                fromConsume = intent.getBooleanExtra("from_consume", false)
            }
            if (intent.hasExtra("chat")) {
                chatBean = intent.getParcelableExtra("chat")
            }
            if (intent.hasExtra("customer")) {
                customerBean = intent.getParcelableExtra("customer")
            }
        }
        // Consume mode hides the name row, which matches the submit check that skips customerId in
        // that mode.
        nameLayout.setVisibility(if (fromConsume) View.GONE else View.VISIBLE)
        if (!ValueUtil.isEmpty(chatBean)) {
            nameArrow.setVisibility(View.INVISIBLE)
            if (!ValueUtil.isEmpty(chatBean?.images)) {
                // Existing images go into the same list that new uploads append to and that is
                // submitted.
                imagePaths.addAll(chatBean?.images!!)
                imageAdapter!!.setData(imagePaths)
            }
            if (!ValueUtil.isEmpty(chatBean?.communicated_at)) {
                timeView.setText(chatBean?.communicated_at)
                DateUtil.getInstance().parseDate(chatBean?.communicated_at!!)
            }
            //contentEdit
            contentEdit.setText(chatBean?.content)
            // The stored channel code is mapped back to its display label; submit maps the label
            // to a code again.
            if (!ValueUtil.isEmpty(chatBean?.channel)) {
                val contactWay: String =
                    DictMapper.codeToContactWay(chatBean?.channel!!)
                chatTypeText.setText(contactWay)
            }
            feedbackEdit.setText(chatBean?.feedback)
            formulaEdit.setText(chatBean?.recipe)
            //nextTimeLayout
            if (!ValueUtil.isEmpty(chatBean?.next_communicate_at)) {
                nextTimeView.setText(chatBean?.next_communicate_at)
            }
            // Computes the day label for the stored next time as soon as the form opens.
            if (!ValueUtil.isEmpty(chatBean?.next_communicate_at)) {
                updateAfterNDays(chatBean?.next_communicate_at!!)
            }

            if (!ValueUtil.isEmpty(chatBean?.customer)) {
                nameText.setText(chatBean?.customer?.real_name)
                // customerId comes from customer_id, while the name shown comes from the nested
                // customer object.
                customerId = chatBean!!.customer_id
            }
            toolbar.setTitle(getString(R.string.chat_edit_title))
        } else {
            toolbar.setTitle(getString(R.string.chat_add_title))
            // A new record defaults its communication time to now, so the time check at submit
            // passes unless the time is cleared.
            val nowTime: String = DateUtil.getInstance().formatDate(Date())
            timeView.setText(nowTime)
            DateUtil.getInstance().parseDate(nowTime)
        }
        // Runs after the chatBean block, so when both extras exist, the passed customer's name and
        // id replace the ones from the record.
        if (!ValueUtil.isEmpty(customerBean)) {
            nameText.setText(customerBean?.real_name)
            nameArrow.setVisibility(View.INVISIBLE)
            customerId = customerBean?.id.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //客户的一个内容
        if (requestCode == customerRequestCode) {
            // This branch does not check resultCode; it acts only when the returned data carries a
            // "customer" extra with a value.
            if (!ValueUtil.isEmpty(data)) {
                if (data!!.hasExtra("customer")) {
                    val customerBean: CustomerBean? = data.getParcelableExtra("customer")
                    if (!ValueUtil.isEmpty(customerBean)) {
                        customerId = customerBean?.id.toString()
                        nameText.setText(customerBean?.real_name)
                    }
                }
            }
        } else if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            //相机或照片的一个内容
            val paths: ArrayList<String> = ArrayList();
            var path: String
            // The camera path takes priority; otherwise a missing intent or an unresolved path
            // drops the result silently.
            if (!ValueUtil.isEmpty(cameraImagePath)) {
                path = cameraImagePath;
            } else {
                if (ValueUtil.isEmpty(data)) {
                    return
                }
                path = ImageUtil.getInstance().getPathFromIntent(data!!);
                if (ValueUtil.isEmpty(path)) {
                    return
                }
            }
            paths.add(path);
            // onGranted shows loading and onDenied hides it. onPermissionsDenied receives the
            // processed path list and uploads only its first entry, which matches the single path
            // added here.
            ImageUtil.getInstance().compressImages(paths, object : PermissionCallback {
                override fun onGranted() {
                    showLoading()
                }

                override fun onDenied() {
                    hideLoading()
                }

                override fun onPermissionsDenied(listPath: List<String>) {
                    if (!ValueUtil.isEmpty(listPath)) {
                        chatPresenter.uploadFile(listPath.get(0));
                    }
                }

            })
        }
    }


    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.rl_chat_type -> {
                val selectDialog = SelectDialog(this)
                // Options come from the string array. DictMapper turns the chosen label into a
                // channel code at submit.
                val chatTypes: Array<out String> = getResources().getStringArray(R.array.array_chat_type)
                val arrayList: ArrayList<String> = ListUtils.toArrayList(chatTypes)
                selectDialog.show()
                selectDialog.setItems(arrayList)
                selectDialog.setCallback(object : OnStringSelectedListener {
                    override fun onStringSelected(data: String) {
                        chatTypeText.setText(data)
                    }
                })
            }
            R.id.rl_time -> {
                val datePickerDialog = DatePickerDialog(this)
                // Opens the picker at the currently shown time.
                datePickerDialog.setDate(timeView.getText())
                datePickerDialog.setCallback(object : OnDateSelectedListener {
                    override fun onDateSet(date: Date) {
                        timeView.setTime(date)
                        // Changing the communication time refreshes the day label, but the label
                        // is still computed from the next time against today.
                        updateAfterNDays(nextTimeView.getText())
                    }
                })
                datePickerDialog.show()
            }
            R.id.rl_next_time -> {
                val datePickerDialog = DatePickerDialog(this)
                // On a fresh form this passes the view's current text, which submit compares
                // against the "请选择" placeholder.
                datePickerDialog.setDate(nextTimeView.getText())
                datePickerDialog.setCallback(object : OnDateSelectedListener {
                    override fun onDateSet(date: Date) {
                        nextTimeView.setTime(date)
                        updateAfterNDays(nextTimeView.getText())
                    }
                })
                datePickerDialog.show()
            }
            R.id.rl_name -> {
                // The customer is locked while editing a record or when one was passed in.
                if (!ValueUtil.isEmpty(chatBean)) {
                    return
                }
                if (!ValueUtil.isEmpty(customerBean)) {
                    return
                }
                // The chosen customer comes back through onActivityResult under
                // customerRequestCode.
                ActivityNavigator.getInstance().startActivityForResultWithBundle(this, CustomerListActivity::class.java, null, customerRequestCode)
            }
            R.id.tv_right_btn -> {
                // Checks run in order and only the first failure is reported. For example, an
                // empty time yields "请选择时间" even when the content is also empty.
                val commTime = timeView.getText()
                var nextCommTime = nextTimeView.getText()
                val choiceType = DictMapper.contactWayToCode(chatTypeText.getText().toString())
                val record = contentEdit.getText().toString()
                val feedback = feedbackEdit.getText().toString()
                val formula = formulaEdit.getText().toString()

                //错误信息的内容
                val errorMessage: String?
                if (ValueUtil.isEmpty(commTime)) {
                    errorMessage = "请选择时间"
                } else if (!fromConsume && ValueUtil.isEmpty(customerId)) {
                    errorMessage = "请选择姓名"
                } else if (TextUtils.equals(choiceType, "0")) {
                    errorMessage = "请选择沟通方式"
                } else if (ValueUtil.isEmpty(record)) {
                    errorMessage = "请输入内容"
                } else {
                    // The unset next-time placeholder is sent as an empty string.
                    if (TextUtils.equals(nextCommTime, "请选择")) {
                        nextCommTime = ""
                    }
                    Logger.logMessage("-----")
                    // The button stays disabled until onRequestError for addChat or updateChat,
                    // which blocks a second submission while one is in flight.
                    toolbar.setRightClickEnable(false)
                    showLoading()
                    // The local chatBean built from the form shadows the field, which is why the
                    // edit check below uses this.chatBean.
                    val chatBean = ChatBean(
                        "", "",
                        choiceType, record, feedback, formula,
                        commTime, nextCommTime, null, 0,
                        imagePaths, 0)

                    //开始把数据进行处理
                    if (fromConsume) {
                        val intent = Intent()
                        intent.putExtra("chat", chatBean)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }

                    // Editing sends the record id from the field along with customerId; both are
                    // forced with !!.
                    if (!ValueUtil.isEmpty(this.chatBean)) {
                        getPresenter().updateChat(
                            //chat的id
                            this.chatBean?.id!!,
                            //客户的id
                            customerId!!,
                            //沟通内容
                            record,
                            //反馈结果
                            feedback,
                            //配方
                            formula,
                            commTime,
                            nextCommTime!!,
                            choiceType,
                            imagePaths //图片消息
                        )
                    } else {
                        getPresenter().addChat(customerId!!, record, feedback, formula,
                            commTime, nextCommTime!!, choiceType, imagePaths
                        )
                    }
                    // Returns so that the error log below runs only when a check failed.
                    return
                }
                // The validation message is only logged and is not shown in the UI.
                LogHelper.log(errorMessage)
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        chatPresenter.detachView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On any denial, a dialog with the denial tip is shown when one exists, and confirming it
        // opens the app settings page. Nothing is retried.
        if (!PermissionUtil.getInstance().isAllGranted(grantResults)) {
            val permissionDeniedTip: String = PermissionUtil.getInstance()
                .getPermissionDeniedTip(grantResults, permissions, this)
            if (!ValueUtil.isEmpty(permissionDeniedTip)) {
                val confirmDialog = ConfirmDialog(this)
                confirmDialog.setContent(permissionDeniedTip)
                confirmDialog.setCommonCallback(PermissionSettingsListener())
                confirmDialog.show()
            }
            return
        }
        // Runs the action deferred by openCamera or openAlbum once every requested permission is
        // granted.
        if (requestCode == cameraRequestCode) {
            if (PermissionUtil.getInstance().isAllGranted(grantResults)) {
                takePhoto()
            }
        } else if (requestCode == storageRequestCode) {
            if (PermissionUtil.getInstance().isAllGranted(grantResults)) {
                pickImage()
            }
        }
    }

    /**
     * Confirm callback for the permission dialog; it only opens the system settings for this app.
     */
    class PermissionSettingsListener : OnCompleteCallback {
        override fun onComplete() {
            DeviceInfo.openAppSettings()
        }
    }

    /**
     * Binds every view that initData, onClick and the callbacks use, so initData depends on it
     * having run first.
     */
    override fun initView() {
        super.initView()
        timeLayout = findViewById(R.id.rl_time)
        timeLayout.setOnClickListener(this)
        timeView = findViewById(R.id.tv_time)
        chatTypeLayout = findViewById(R.id.rl_chat_type)
        chatTypeLayout.setOnClickListener(this)
        chatTypeText = findViewById(R.id.tv_chat_type)
        nextTimeLayout = findViewById(R.id.rl_next_time)
        nextTimeView = findViewById(R.id.tv_next_time)
        nextTimeLayout.setOnClickListener(this)
        contentEdit = findViewById(R.id.et_content)
        feedbackEdit = findViewById(R.id.et_feedback)
        formulaEdit = findViewById(R.id.et_formula)
        nameLayout = findViewById(R.id.rl_name)
        nameText = findViewById(R.id.tv_name)
        afterNText = findViewById(R.id.tv_after_n)
        toolbar = findViewById(R.id.toolbar)
        nameLayout.setOnClickListener(this)

        toolbar.setRightTitle(getString(R.string.submit))
        toolbar.setRightTitleColor(getResources().getColor(R.color.white))
        toolbar.setRightTitleTextSize(getResources().getDimensionPixelOffset(R.dimen.font_14sp))

        toolbar.setRightTitleBackground(R.drawable.shape_solid_b176c5_14_radius)
        // Clicks on the right title go to onClick, whose submit branch is keyed on
        // R.id.tv_right_btn.
        toolbar.setRightTvTitleClick(this)
        imageRecycler = findViewById(R.id.rcv_image)
        nameArrow = findViewById(R.id.im_name_arrow)
        // Clearing the next time leaves the label visible with an empty day count instead of
        // hiding it.
        nextTimeView.setDeleteCallback(object : DeleteCallback {
            override fun onDelete() {
                afterNText.setText("[ ]天后")
                afterNText.setVisibility(View.VISIBLE)
                afterNText.setTextColor(resources.getColor(R.color.tab_select))
            }
        })
    }


    /**
     * Attaches the upload presenter as a side effect and returns the CustomerPresenter that
     * getPresenter() supplies for addChat and updateChat.
     */
    override fun createPresenter(): CustomerPresenter<MvpView> {
        chatPresenter.attachView(this)
        return CustomerPresenter<MvpView>()
    }

}
