package app.callback.number

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.j
import app.ui.common.util.ListUtil

class FragmentListAdapter(fm: FragmentManager, private val list: List<Fragment>) : j(fm, list.size) {

    override fun getCount(): Int {
        // Read on each call, unlike the size given to j at construction.
        return ListUtil.size(list)
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        // A null entry fails the cast to Fragment and throws.
        return ListUtil.get(list, position) as Fragment
    }


}
