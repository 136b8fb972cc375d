package app.callback.number

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.util.ListUtils

class FragmentListAdapter(fm: FragmentManager, private val list: List<Fragment>) : FragmentPagerAdapter(fm, list.size) {

    override fun getCount(): Int {
        // Read on each call; the size given to FragmentPagerAdapter at construction is its behavior flag.
        return ListUtils.size(list)
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        // A null entry fails the cast to Fragment and throws.
        return ListUtils.getItem(list, position) as Fragment
    }


}
