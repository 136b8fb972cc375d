/*
 * Lists title strings and, when a row's tv_title view is clicked, reports the tapped title, not
 * its position, through the pick callback.
 */
package app.callback.number

import android.view.View
import app.ui.common.R
import app.util.ListUtils
import app.util.ValueUtil

 class PickAdapter(layoutId: Int, mListData: List<String>) : BaseRecyclerAdapter<String>(layoutId, mListData) {
    private var pickCallback: OnStringResultListener? = null

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val title = ListUtils.getItem(getData(), position)
        // A row with an empty title keeps whatever text, listener and divider state its holder had
        // before.
        if (ValueUtil.isEmpty(title)) return
        holder.setText(R.id.tv_title, title)
        holder.getView(R.id.tv_title).setOnClickListener(View.OnClickListener {
            if(!ValueUtil.isEmpty(pickCallback)){
                pickCallback!!.onResult(title)
            }
        })
        // Hides the divider only under the last row; for example, with 4 titles, position 3 gets
        // GONE.
        holder.getView(R.id.line).visibility = if (position == ListUtils.size(getData()) - 1) View.GONE else View.VISIBLE
    }

    fun getPickCallback(): OnStringResultListener? {
        return pickCallback
    }

    fun setCallback(pickClickCallback: OnStringResultListener) {
        this.pickCallback = pickClickCallback
    }

}
