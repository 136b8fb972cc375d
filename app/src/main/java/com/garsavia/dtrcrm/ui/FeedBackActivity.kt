/*
 * Lets the user type feedback and send it through ProfilePresenter. A click on the submit view
 * reads the text and starts the request, and the success callback closes the screen once that
 * request reports back.
 */
package com.garsavia.dtrcrm.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.profile.ProfileKeys
import com.garsavia.dtrcrm.profile.ProfilePresenter
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView

class FeedBackActivity : BaseMvpActivity<MvpView, ProfilePresenter<MvpView>>(), View.OnClickListener{

    lateinit var mEtContent: EditText
    lateinit var mTvSubmit: TextView

    override fun onRequestSuccess(key: String?, data: Any?) {
        super.onRequestSuccess(key, data)
        // Only the feedback key finishes the activity; success for any other key is left to the
        // base handling.
        if (TextUtils.equals(key, ProfileKeys.feedbackKey)){
            LogHelper.log("意见反馈成功")
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tv_submit -> {
                val content = mEtContent.text.toString()
                // Empty input sends nothing and shows nothing, so the user stays on the screen.
                if (!ValueUtil.isEmpty(content)){
                    getPresenter().submitFeedback(content)
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        mEtContent = findViewById(R.id.et_content)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener(this)
    }

    override fun createPresenter(): ProfilePresenter<MvpView> {
        return ProfilePresenter()
    }
}
