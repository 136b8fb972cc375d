/*
 * Shows a full-width dialog anchored to the bottom of the screen, with three linked scroll lists
 * for year, month and day, and passes the chosen date to an OnDateSelectedListener on confirm.
 * setDate fills selectedYear, selectedMonth and selectedDay. initView binds the views and picker
 * listeners, and initData builds the three lists from those fields. Each list has an empty string
 * at both ends, so a value's list index is its offset plus one. Picking a year resets month and
 * day to 1, picking a month resets the day to 1, and each reset rebuilds the affected adapters.
 */
package app.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.callback.number.DateAdapter
import app.util.DateUtil
import app.util.DeviceInfo
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil
import com.garsavia.framework.base.BaseDialog
import com.garsavia.framework.widget.PickerLayoutManager
import java.util.Calendar

/**
 * 三级联动时间选择器
 *
 */
class DatePickerDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    lateinit var mRcvYear: RecyclerView
    lateinit var mRcvMonth: RecyclerView
    lateinit var mRcvDay: RecyclerView
    lateinit var mTvCancel: TextView
    lateinit var mTvConfirm: TextView

    override fun getLayoutId(): Int {
        return R.layout.dialog_date
    }

    /**
     * Reads the views bound in initView, so initView must have run first, or the lateinit fields
     * throw.
     */
    override fun initData() {
        super.initData()

        // 加载年份
        val currentYear = DateUtil.getInstance().currentYear
        // Offset of selectedYear inside the 121-year range. It stays 0 when selectedYear falls
        // outside the range, for example at the default 0, which highlights currentYear-100.
        var yearPos = 0
        listYear.add("")
        // Covers currentYear-100 through currentYear+20. Example: selectedYear == currentYear
        // gives i = 0 and yearPos = 100, so the highlighted index is 101, which holds currentYear
        // after the leading empty entry.
        for (i in -100..20) {
            if (selectedYear == currentYear + i) {
                yearPos = 100 + i
            }
            listYear.add((currentYear + i).toString())
        }
        listYear.add("")
        mYearAdapter = DateAdapter(R.layout.item_date, listYear)
        mRcvYear.adapter = mYearAdapter
        mYearAdapter.setIndex(yearPos + 1)
        // The scroll target is one less than the highlighted list index; loadMonths and loadDays
        // use the same month-1 and day-1 pattern.
        scrollTo(yearPos, mRcvYear)

        // 加载月份
        loadMonths(selectedMonth)

        // 加载日期
        loadDays(selectedYear.toString(), selectedMonth, selectedDay)
    }

    override fun initView() {
        super.initView()

        // 让 Dialog 的宽度等于屏幕的宽度
        window!!.attributes.width = DeviceInfo.getScreenWidth()
        window!!.setGravity(Gravity.BOTTOM)

        mRcvYear = findViewById(R.id.rcv_year)
        mRcvMonth = findViewById(R.id.rcv_month)
        mRcvDay = findViewById(R.id.rcv_day)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvConfirm = findViewById(R.id.tv_confirm)

        // 取消
        mTvCancel.setOnClickListener(this)

        // 确认
        mTvConfirm.setOnClickListener(this)

        val yearManager = PickerLayoutManager(context)
        val monthManager = PickerLayoutManager(context)
        val dayManager = PickerLayoutManager(context)

        // 选中年份监听
        mRcvYear.layoutManager = yearManager
        // Any year change resets month and day to 1 and rebuilds both lists, so the day count
        // always matches the newly chosen year.
        yearManager.setOnItemSelectedListener(object : PickerLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(itemView: View?, position: Int) {
                selectedYear = ValueUtil.parseInt(ListUtils.getItem(listYear, position))
                mYearAdapter.setIndex(position)

                // 选择年变化，重置月
                selectedMonth = 1
                loadMonths(selectedMonth)

                // 选择年变化，重置日
                selectedDay = 1
                loadDays(ListUtils.getItem(listYear, position), selectedMonth, selectedDay)
            }
        })

        // 选中月份监听
        mRcvMonth.layoutManager = monthManager
        monthManager.setOnItemSelectedListener(object : PickerLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(
                itemView: View?,
                position: Int
            ) {
                mMonthAdapter.setIndex(position)
                selectedMonth = ValueUtil.parseInt(ListUtils.getItem(listMonth, position))

                // 选择月变化，重置日
                selectedDay = 1
                // The year is read back through the year adapter's highlighted index, so it
                // matches the last year picked or the one set in initData.
                loadDays(ListUtils.getItem(listYear, mYearAdapter.getIndex()), selectedMonth, 1)
            }
        })

        // 选中日监听
        mRcvDay.layoutManager = dayManager
        dayManager.setOnItemSelectedListener(object : PickerLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(
                itemView: View?,
                position: Int
            ) {
                mDayAdapter.setIndex(position)
                selectedDay = ValueUtil.parseInt(ListUtils.getItem(listDay, position))
            }
        })
    }

    /**
     * 滚动到指定位置
     */
    fun scrollTo(position: Int, recyclerView: RecyclerView) {
        // Returns without scrolling when ValueUtil.isEmpty reports the view, or below, its layout
        // manager as empty.
        if (ValueUtil.isEmpty(recyclerView)) {
            return
        }

        recyclerView.scrollToPosition(position);
        val layoutManager = recyclerView.layoutManager as PickerLayoutManager?
        if (ValueUtil.isEmpty(layoutManager)) {
            return
        }
        layoutManager!!.scrollToPositionWithOffset(position, 0)
    }

    /**
     * 加载月份
     */
    fun loadMonths(month: Int) {
        Logger.logMessage("month" + month)
        // Rebuilt from scratch with a fresh adapter on each call, so the month list always has 14
        // entries: padding, 1 to 12, padding. The month argument only sets the scroll and
        // highlight; month 1 scrolls to 0 and highlights index 1.
        listMonth.clear()
        listMonth.add("")
        for (i in 1..12) {
            listMonth.add(i.toString())
        }
        listMonth.add("")
        mMonthAdapter = DateAdapter(R.layout.item_date, listMonth)
        mRcvMonth.adapter = mMonthAdapter
        scrollTo(month - 1, mRcvMonth)
        mMonthAdapter.setIndex(month)
    }

    /**
     * 加载日期
     */
    fun loadDays(year: String, month: Int, day: Int) {
        listDay.clear()
        listDay.add("")
        // DateUtil is passed a zero-based month, as Calendar uses, hence month - 1; the day list
        // then holds maxDate entries plus the two padding strings.
        val maxDate = DateUtil.getInstance().getMaxDayOfMonth(ValueUtil.parseInt(year), month - 1)
        for (i in 1..maxDate) {
            listDay.add(i.toString())
        }
        listDay.add("")
        mDayAdapter = DateAdapter(R.layout.item_date, listDay)
        mRcvDay.adapter = mDayAdapter
        // Example: day 15 scrolls to 14 and highlights index 15, which holds "15".
        scrollTo(day - 1, mRcvDay)
        mDayAdapter.setIndex(day)
    }

    /**
     * Selection state with a one-based month. It is read by initData and onClick and written by
     * setDate and the picker listeners, and all three stay 0 until one of those sets them.
     */
    var selectedYear: Int = 0
    var selectedMonth: Int = 0
    var selectedDay: Int = 0
    lateinit var mYearAdapter: DateAdapter
    lateinit var mMonthAdapter: DateAdapter
    lateinit var mDayAdapter: DateAdapter
    var callback: OnDateSelectedListener? = null
    /**
     * Backing lists for the adapters. listMonth and listDay are cleared and refilled by loadMonths
     * and loadDays, while listYear is filled only in initData.
     */
    val listYear = ArrayList<String>()
    val listMonth = ArrayList<String>()
    val listDay = ArrayList<String>()

    /**
     * JvmName keeps this apart from the setter generated for callback, which has the same JVM
     * signature.
     */
    @JvmName("setDateCallBack") fun setCallback(dateCallBack: OnDateSelectedListener) {
        callback = dateCallBack
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                // Dismisses first, then reports the date only when a callback is set.
                dismiss()
                Logger.logMessage(selectedYear.toString() + "---" + selectedMonth + "---" + selectedDay)

                if (!ValueUtil.isEmpty(callback)) {
                    val calendar = Calendar.getInstance()
                    // Calendar months are zero-based, so selectedMonth 3 becomes 2 (March); the
                    // time-of-day fields keep the current time from getInstance.
                    calendar.set(selectedYear, selectedMonth - 1, selectedDay)
                    callback!!.onDateSet(calendar.time)
                }
            }
        }
    }

    /**
     * 设置日期
     */
    fun setDate(value: String) {
        // Only the date fields are taken from the parsed value. Call this before initData runs,
        // since initData reads them to build and position the lists.
        val date = DateUtil.getInstance().parseDate(value)
        val calendar = Calendar.getInstance()
        calendar.time = date

        selectedYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based; adding 1 stores the one-based month the lists use.
        selectedMonth = calendar.get(Calendar.MONTH) + 1
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
    }
}
