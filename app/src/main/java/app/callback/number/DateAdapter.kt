/*
 * Shows a list of date strings in tv_date, drawing the row at the selected position in black and
 * every other row in text_ababab.
 */
package app.callback.number

import app.ui.common.R
import app.util.ListUtils
import app.util.ValueUtil

 class DateAdapter(layoutId: Int, mListData: List<String>) : BaseRecyclerAdapter<String>(layoutId, mListData) {
    /**
     * Starts at 1, so the second row is highlighted until setIndex is called.
     */
    private var selectedPosition = 1

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val date = ListUtils.getItem(getData(), position)
        holder.setTextColor(R.id.tv_date, if (position == selectedPosition) mContext.resources.getColor(R.color.black) else mContext.resources.getColor(R.color.text_ababab))
        holder.setText(R.id.tv_date, if (ValueUtil.isEmpty(date)) "" else date.toString())
    }

    fun getIndex(): Int {
        return selectedPosition
    }

    fun setIndex(position: Int) {
        // Every row is rebound, which clears the previous highlight.
        selectedPosition = position
        notifyDataSetChanged()
    }

}
