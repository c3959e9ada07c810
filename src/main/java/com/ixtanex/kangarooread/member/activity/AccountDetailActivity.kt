/*
 * Screen showing an account detail list, configured through CommonActivity's hooks for its layout,
 * back button, action bar and immersive mode. Its only wired interaction is the month label, which
 * opens a date picker seeded from the label's current text.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.date.DateUtils

class AccountDetailActivity : CommonActivity() {
    private val adapter: CommonAdapter<String> by lazy {
        val beans = ArrayList<String>()
         object :CommonAdapter<String>(R.layout.item_account_detail,beans){
            override fun convert(helper: BaseViewHolder, item: String?) {

            }
        }

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_account_detail
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "账户明细"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
    }
    private fun setOnClick(){
        findViewById<TextView>(R.id.tv_month).setOnClickListener {
            // The label is expected to read as year and month joined by a hyphen; the first two
            // pieces become the picker's starting year and month.
            val split = findViewById<TextView>(R.id.tv_month).text.split("-")
            val year = if (split.isNotEmpty()) split[0] else DateUtils.getDate2String(System.currentTimeMillis(),"yyyy")
            val month = if (split.isNotEmpty()) split[1] else DateUtils.getDate2String(System.currentTimeMillis(),"MM")
            // DatePickerDialog months are zero-based, so a label of "2020-03" opens the picker on
            // year 2020, month index 2, day 1.
            DateUtils.showDatePickerDialog(this,year.toInt(), month.toInt() - 1, 1,
                DatePickerDialog.OnDateSetListener { view, i, i1, i2 ->

                })
        }
    }

}
