/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing strings through a
 * PickAdapter. Tapping an entry dismisses the dialog and passes the entry's text to the
 * OnStringSelectedListener, while the cancel button only dismisses. setItems feeds the adapter,
 * initView binds the views, and initData attaches the list to its adapter and wires the selection
 * callback.
 */
package app.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.callback.number.OnStringResultListener
import app.callback.number.PickAdapter
import app.util.DeviceInfo
import app.util.ValueUtil
import com.garsavia.framework.base.BaseDialog

/**
 * 选择弹框
 *
 */
class SelectDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    lateinit var mRcvSelect: RecyclerView
    lateinit var mTvCancel: TextView

    override fun getLayoutId(): Int {
        return R.layout.dialog_pick_select
    }

    override fun initData() {
        super.initData()

        mRcvSelect.layoutManager = LinearLayoutManager(context)
        mRcvSelect.adapter = adapter

        adapter.setCallback(object:OnStringResultListener {
            override fun onResult(title: String) {
                // Dismisses before forwarding, and forwards only when a callback is set.
                dismiss()

                if (!ValueUtil.isEmpty(callback)) {
                    callback!!.onStringSelected(title)
                }
            }
        })
    }

    override fun initView() {
        super.initView()

        // 让 Dialog 的宽度等于屏幕的宽度
        window!!.attributes.width = DeviceInfo.getScreenWidth()
        window!!.setGravity(Gravity.BOTTOM)

        mRcvSelect = findViewById(R.id.rcv_select)
        mTvCancel = findViewById(R.id.tv_cancel)

        mTvCancel.setOnClickListener(this)
    }

    private var items = ArrayList<String>()

    /**
     * Built at construction from the empty items list; items must stay declared above this line so
     * its initializer has already run.
     */
    private val adapter = PickAdapter(R.layout.item_pick_select, items)

    var callback: OnStringSelectedListener? = null

    /**
     * JvmName avoids a JVM signature clash with the setter generated for callback.
     */
    @JvmName("setSelectCallback") fun setCallback(selectCallback: OnStringSelectedListener) {
        callback = selectCallback
    }

    /**
     * 设置选择项
     */
    fun setItems(list:ArrayList<String>) {
        // Replaces the field reference, hands the same list to the adapter, then refreshes the
        // whole list.
        items = list
        adapter.setData(list)
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
