/*
 * Gives adapters helpers that find a child of the row view by id and set its background, text,
 * text colour or visibility.
 */
package app.callback.number

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ValueUtil
import com.garsavia.framework.base.BaseApplication

 class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looks the view up again on every call; nothing is cached between calls.
     */
    fun getView(id: Int): View {
        return itemView.findViewById(id)
    }

    fun setBackgroundColor(id: Int, color: Int) {
        val view: View = itemView.findViewById(id)
        if (!ValueUtil.isEmpty(view)) {
            view.setBackgroundColor(color)
        }
    }

    fun setImageBackgroundResource(id: Int, resId: Int) {
        val view: ImageView = itemView.findViewById(id)
        if (!ValueUtil.isEmpty(view)) {
            view.setBackgroundResource(resId)
        }
    }

    fun setText(id: Int, text: String) {
        val view: TextView = itemView.findViewById(id)
        if (!ValueUtil.isEmpty(view)) {
            view.text = text
        }
    }

    fun setTextColor(id: Int, color: Int) {
        val view: TextView = itemView.findViewById(id)
        if (!ValueUtil.isEmpty(view)) {
            BaseApplication.getContext()
            view.setTextColor(color)
        }
    }

    /**
     * Goes through getView, so it works for any view type, unlike the setters above, which need a
     * TextView or ImageView.
     */
    fun setVisibility(id: Int, visibility: Int) {
        val view = getView(id)
        if (!ValueUtil.isEmpty(view)) {
            view.visibility = visibility
        }
    }

}
