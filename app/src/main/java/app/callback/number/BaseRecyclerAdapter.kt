/*
 * Lays out the data rows first and then any added header views as extra rows at the end, inflating
 * layoutId for data rows and passing each data row to the subclass's bindItem. Row type depends
 * only on position: positions below the data size are items and the rest are headers. A header row
 * always reuses the first added header view. Click and long-click listeners are attached on every
 * bind and pass on only positions that fall inside the data.
 */
package app.callback.number

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil

 abstract class BaseRecyclerAdapter<T>(private val layoutId: Int, private var mData: List<T>) : RecyclerView.Adapter<CommonViewHolder>() {
    private var clickCallback: OnIntSelectedListener? = null
    private var longClickCallback: OnIntChangedListener? = null
    private val typeHeader = 1
    private val typeItem = 2
    lateinit var mContext: Context
    private val headerViews = ArrayList<View>()
    abstract fun bindItem(holder: CommonViewHolder, position: Int)

    /**
     * An empty data list hides the header rows too; for example, 3 items and 1 header give 4, but
     * 0 items and 1 header give 0.
     */
    override fun getItemCount(): Int {
        if (ListUtils.size(mData) == 0) return 0
        return ListUtils.size(mData) + ListUtils.size(headerViews)

    }

    /**
     * With 3 items and 1 header, position 3 is the header type and positions 0 to 2 are items;
     * with no headers every position is an item.
     */
    override fun getItemViewType(position: Int): Int {
        Logger.logMessage("----$position")
        return if (position>= ListUtils.size(mData)
                && ListUtils.size(headerViews) > 0) typeHeader else typeItem;
    }

    /**
     * 添加headerview
     */
    fun addHeaderView(view: View) {
        headerViews.add(view)
    }

    fun setClickCallback(onClickCallBack: OnIntSelectedListener) {
        clickCallback = onClickCallBack
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // When headers exist, the last row is treated as a header and is not bound as an item.
        if (ListUtils.size(headerViews) == 0 || position != itemCount - 1) bindItem(holder, position)

        holder.itemView.setOnClickListener {
            if (!ValueUtil.isEmpty(clickCallback)) {
                if (ValueUtil.isEmpty(headerViews)) {
                    clickCallback!!.onSelected(position)
                } else {
                    if (position >= ListUtils.size(mData)) return@setOnClickListener
                    clickCallback!!.onSelected(position)
                }
            }
        }
        holder.itemView.setOnLongClickListener(View.OnLongClickListener {
            // Header rows are ignored, and the position passed on is shifted down by the header
            // count.
            if(!ValueUtil.isEmpty(longClickCallback)&&position< ListUtils.size(mData)){
                longClickCallback!!.onChanged(position-ListUtils.size(headerViews))
            }
            return@OnLongClickListener true;
        })


    }


    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): CommonViewHolder {
        // Stored here so that bindItem in subclasses can read it; it stays unset until the first
        // view holder is created.
        mContext = parent.context
        if (viewType == typeHeader) {
            return CommonViewHolder(ListUtils.getItem(headerViews, 0))
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return CommonViewHolder(view)
    }

    fun setData(list: List<T>) {
        mData = list
        notifyDataSetChanged()
    }

    fun getHeaderViews(): ArrayList<View> {
        return headerViews
    }

    fun getData(): List<T> {
        return mData
    }

    fun getClickCallback(): OnIntSelectedListener? {
        return clickCallback;
    }

    fun getLongClickCallback(): OnIntChangedListener? {
        return longClickCallback;
    }


}
