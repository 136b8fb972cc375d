/*
 * Lets the user pick tags, and add, rename or delete them in the shared tag list. The full list is
 * shown in one TagView through allTagAdapter and the chosen tags in another through
 * selectedTagAdapter. Dialog actions come back through the TagCallback methods, which call
 * TagPresenter. Each success returns to onRequestSuccess by key, and most keys lead to
 * presenter.loadTags, whose "tagList" result rebuilds the full list. Submitting either hands the
 * selection back in a "tag" extra or first saves it to the customer through CustomerPresenter.
 */
package com.garsavia.dtrcrm.ui.tag

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.net.ApiError
import app.util.GsonUtils
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.adapter.OnItemDeleteListener
import com.garsavia.dtrcrm.adapter.OnTagSelectListener
import com.garsavia.dtrcrm.adapter.SelectTagAdapter
import com.garsavia.dtrcrm.adapter.TagAdapter
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.dialog.TagCallback
import com.garsavia.dtrcrm.dialog.TagDialog
import com.garsavia.dtrcrm.customer.data.ApiConstants
import com.garsavia.dtrcrm.customer.data.CustomerPresenter
import com.garsavia.dtrcrm.tag.TagPresenter
import com.garsavia.dtrcrm.widget.TagView
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar

/**
 * Serves as the view for two presenters: the TagPresenter returned by createPresenter, and a
 * CustomerPresenter attached there and detached in onDestroy. Results from both arrive in the same
 * onRequestSuccess and onRequestError, told apart only by key.
 */
class TagActivity : BaseMvpActivity<MvpView, TagPresenter<MvpView>>(), View.OnClickListener, TagCallback {

    lateinit var mTvPleaseTag: TextView
    lateinit var mToolBar: CustomToolBar
    lateinit var mTagViewAll: TagView
    lateinit var mSelectTag: TagView
    lateinit var mTvTagAdd: TextView
    lateinit var mTvEditTag: TextView

    /**
     * Both lists are reassigned later, from the intent, from the adapter callback and from a
     * reload, so code must read the field each time rather than keep an earlier reference.
     */
    var selectedTags: MutableList<TagBean> = mutableListOf()
    var allTags: MutableList<TagBean> = mutableListOf()
    /**
     * The adapters receive the lists as they are at construction; reassigning the fields later
     * does not reach them, which is why setTags, replaceTags and selectTags are set again after
     * each change.
     */
    val allTagAdapter = TagAdapter(this, allTags)
    val selectedTagAdapter = SelectTagAdapter(this, selectedTags)

    private val customerPresenter = CustomerPresenter<MvpView>()
    /**
     * Holds the name of a tag just sent to addTag. It is reset to "" after the next tag list load
     * or a failed add, so it takes part in at most one reload.
     */
    private var tagName: String? = null
    private var mCustomer: CustomerBean? = null
    /**
     * Carries an id and a new name from onEdit over the updateTag request to the following
     * "tagList" result.
     */
    private var editTag: TagBean? = null

    override fun getLayoutId(): Int
        = R.layout.activity_tag


    /**
     * Uses the views bound in initView, so initView has to run first or the lateinit fields throw.
     */
    override fun initData() {
        super.initData()
        allTagAdapter.replaceSelectTags(selectedTags)
        if (!ValueUtil.isEmpty(intent)) {
            // The "tag" extra is asserted non-null, so an intent without it throws here.
            selectedTags = intent.getParcelableArrayListExtra<TagBean>("tag")!!
            // The customer is optional; whether it is present decides the submit path in onClick.
            if (intent.hasExtra("customer")) {
                mCustomer = intent.getParcelableExtra("customer")
            }
            selectedTagAdapter.setTags(selectedTags)
            mSelectTag.refreshViews()
            // The full-list adapter is given the current selection, so both views start from the
            // same list.
            allTagAdapter.selectTags = selectedTags as ArrayList<TagBean>
            refreshPleaseTagVisibility()
        }
        mTagViewAll.setAdapter(allTagAdapter)
        allTagAdapter.setTagCallBack(object : OnTagSelectListener {
            override fun onTagsSelected(selectTag: MutableList<TagBean>) {
                // The list reported by the adapter becomes the selection, replacing whatever
                // selectedTags held.
                selectedTags = selectTag
                selectedTagAdapter.setTags(selectTag)
                mSelectTag.refreshViews()
                refreshPleaseTagVisibility()
            }

            override fun onTagEdit(position: Int) {
                // position indexes into allTags, the list last loaded, not into the selection.
                val tagBean = ListUtils.getItem(allTags, position)
                val dialog = TagDialog(this@TagActivity, "edit")
                dialog.setTagBean(tagBean)
                dialog.setCallback(this@TagActivity)
                dialog.show()
            }
        }
        )

        selectedTagAdapter.setDeleteCallback(object : OnItemDeleteListener {
            override fun onItemDelete(position: Int) {
                // A delete in the selected view is by position in selectedTags and is local only;
                // nothing is sent to the server.
                val tagBean = ListUtils.getItem(selectedTags, position)
                ListUtils.removeItem(selectedTags, tagBean)
                selectedTagAdapter.setTags(selectedTags)
                mSelectTag.refreshViews()
                // The full list is redrawn as well, so its display follows the removal.
                mTagViewAll.refreshViews()
                refreshPleaseTagVisibility()
            }
        })

        mSelectTag.setAdapter(selectedTagAdapter)
        // The result arrives in onRequestSuccess under "tagList".
        presenter.loadTags()
    }

    fun refreshPleaseTagVisibility() {
        // INVISIBLE rather than GONE, so the hint keeps its space and the layout does not shift.
        mTvPleaseTag.visibility = if (!ValueUtil.isEmpty(selectedTags)) View.INVISIBLE else View.VISIBLE
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_right_btn -> {
                // With no customer, the selection goes straight back to the caller. Otherwise the
                // customer is saved first, and the activity finishes only when the updateCustomer
                // result arrives in onRequestSuccess.
                if (ValueUtil.isEmpty(mCustomer)) {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("tag", selectedTags as ArrayList<TagBean>)
                    setResult(Activity.RESULT_OK, intent)
                    this.finish()
                } else {
                    val tagIds = ArrayList<String>()
                    for (i in 0 until selectedTags.size) {
                        val selectTag = ListUtils.getItem(selectedTags, i)
                        if (ValueUtil.isEmpty(selectTag)) {
                            tagIds.add(selectTag.id.toString())
                        }

                    }
                    // Each nullable field is turned into "" where ValueUtil.isEmpty holds, so
                    // every argument is a non-null string. The image list goes as JSON and
                    // selectedTags as the tags. The result returns under
                    // ApiConstants.updateCustomer.
                    customerPresenter.updateCustomer(
                            mCustomer!!.id.toString(),
                            if (ValueUtil.isEmpty(mCustomer!!.real_name)) "" else mCustomer!!.real_name!!,
                            if (ValueUtil.isEmpty(mCustomer!!.gender)) "" else mCustomer!!.gender!!,
                            if (ValueUtil.isEmpty(mCustomer!!.birthday)) "" else mCustomer!!.birthday!!,
                            if (ValueUtil.isEmpty(mCustomer!!.level)) "" else mCustomer!!.level!!,
                            if (ValueUtil.isEmpty(mCustomer!!.is_potential_merchant)) "" else mCustomer!!.is_potential_merchant!!,
                            if (ValueUtil.isEmpty(mCustomer!!.relation)) "" else mCustomer!!.relation!!,
                            if (ValueUtil.isEmpty(mCustomer!!.communication_status)) "" else mCustomer!!.communication_status!!,
                            if (ValueUtil.isEmpty(mCustomer!!.is_member)) "" else mCustomer!!.is_member!!,
                            if (ValueUtil.isEmpty(mCustomer!!.member_pv)) "" else mCustomer!!.member_pv!!,
                            if (ValueUtil.isEmpty(mCustomer!!.be_member_at)) "" else mCustomer!!.be_member_at!!,
                            GsonUtils.toJson(mCustomer!!.first_buy_images),
                            if (ValueUtil.isEmpty(mCustomer!!.remark)) "" else mCustomer!!.remark!!,
                            if (ValueUtil.isEmpty(mCustomer!!.next_communicate_at)) "" else mCustomer!!.next_communicate_at!!,
                            selectedTags)
                }
            }
            // Opens the dialog in "add" mode; the chosen name comes back through onAdd.
            R.id.tv_addTag -> {
                val dialog = TagDialog(this, "add")
                dialog.setCallback(this)
                dialog.show()
            }
            R.id.tv_edit -> {
                // Toggles edit mode on the full list, with the button label always showing the
                // action a press would take next.
                if (allTagAdapter.editable) {
                    mTvEditTag.text = getString(R.string.tag_edit)
                    allTagAdapter.editable = false
                    mTagViewAll.refreshViews()
                } else {
                    mTvEditTag.text = getString(R.string.tag_finish_edit)
                    enterEditMode()
                }
            }
        }
    }

    override fun onRequestSuccess(key: String?, data: Any?) {
        super.onRequestSuccess(key, data)
        when {
            TextUtils.equals(key, "addTag") -> presenter.loadTags()
            TextUtils.equals(key, "tagList") -> {
                // data is cast without a check and relies on the presenter delivering a list of
                // TagBean for this key.
                allTags = data as MutableList<TagBean>
                allTagAdapter.replaceTags(allTags)
                // select the tag that was just added
                for (tagBean in allTags) {
                    if (TextUtils.equals(tagBean.name, tagName)) {
                        allTagAdapter.addTag(tagBean)
                    }
                }
                // carry the edited name over to the selected tags
                for (tagBean in selectedTags) {
                    // Selected tags are separate objects from the reloaded list, so a rename is
                    // copied across by id. editTag is set in onEdit and used once.
                    if (!ValueUtil.isEmpty(editTag) && tagBean.id == editTag!!.id) {
                        tagBean.name = editTag!!.name
                    }
                }
                // Cleared after every tag list result, including ones not caused by an edit, so a
                // rename is never carried over twice.
                editTag = null
                mSelectTag.refreshViews()
                tagName = ""
                mTagViewAll.refreshViews()
            }
            TextUtils.equals(key, "deleteTag") ||
                    TextUtils.equals(key, "updateTag") -> {
                // After a delete or rename the list is reloaded and edit mode is left, with the
                // label put back to match.
                presenter.loadTags()
                allTagAdapter.editable = false
                mTvEditTag.text = getString(R.string.tag_edit)
            }
            // Reached only from the customer branch of the submit button; the selection is
            // returned just as in the branch without a customer.
            TextUtils.equals(key, ApiConstants.updateCustomer) -> {
                val intent = Intent()
                intent.putParcelableArrayListExtra("tag", selectedTags as ArrayList<TagBean>)
                setResult(Activity.RESULT_OK, intent)
                this.finish()
            }
        }
    }

    override fun onRequestError(key: String?, error: ApiError?) {
        super.onRequestError(key, error)
        // A refused add has no tag to select on a later reload.
        if (TextUtils.equals(key, "addTag")) tagName = ""
    }

    override fun onAdd(name: String) {
        tagName = name
        presenter.addTag(name)
    }

    override fun onEdit(id: String, name: String) {
        // The string id is parsed so that it compares with the Int ids of the selected tags, for
        // example "12" becomes 12.
        editTag = TagBean(ValueUtil.parseInt(id), name)
        presenter.updateTag(id, name)
    }

    override fun onDelete(id: String) {
        // Iterates over a copy made by toList, so removing from selectedTags inside the loop does
        // not disturb the iteration. Ids are compared as strings, so a tag with id 7 matches "7".
        for (tagBean in selectedTags.toList()) {
            if (!ValueUtil.isEmpty(tagBean) && TextUtils.equals((tagBean?.id).toString(), id)) {
                ListUtils.removeItem(selectedTags, tagBean)
                mSelectTag.refreshViews()
            }
        }
        // The tag leaves the selection before the server confirms; if deleteTag fails, it stays
        // removed locally.
        presenter.deleteTag(id)
    }

    override fun createPresenter(): TagPresenter<MvpView> {
        // The customer presenter is attached here, together with the creation of the tag
        // presenter, so both are in place before initData starts any request.
        customerPresenter.attachView(this)
        return TagPresenter()
    }

    override fun initView() {
        super.initView()
        mTvPleaseTag = findViewById(R.id.tv_pleaseSelect_tag)
        mToolBar = findViewById(R.id.toolbar)
        mToolBar.setRightTitle(getString(R.string.submit))
        mToolBar.setRightTitleColor(resources.getColor(R.color.white))
        mToolBar.setRightTitleTextSize(resources.getDimensionPixelOffset(R.dimen.font_14sp))
        mToolBar.setRightTitleBackground(R.drawable.shape_solid_b176c5_14_radius)
        mToolBar.setRightTvTitleClick(this)
        mTagViewAll = findViewById(R.id.all_tag)
        mTvTagAdd = findViewById(R.id.tv_addTag)
        mTvTagAdd.setOnClickListener(this)
        mTvEditTag = findViewById(R.id.tv_edit)
        mTvEditTag.setOnClickListener(this)
        mSelectTag = findViewById(R.id.select_tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so the customer presenter no longer reaches this
        // activity once it is destroyed.
        customerPresenter.detachView()
    }

    fun enterEditMode() {
        // The adapter reads the flag only when drawing, so the view has to be refreshed for the
        // change to show.
        allTagAdapter.editable = true
        mTagViewAll.refreshViews()
    }

}
