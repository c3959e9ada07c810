/*
 * Shows the verified name and ID number from the "name" and "id" intent extras in masked form. An
 * ID such as 123456789012345678 matches four digits, eight digits, then five digits and a digit or
 * X, and shows as 1234********345678. A string that does not match is shown unchanged, and a
 * missing id shows as empty.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

import kotlinx.android.synthetic.main.activity_identification_info.*

class IdentificationInfoActivity: CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_identification_info
    }

    override fun getActionBarTitle(): String? {
        return "认证信息"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "name" extra must be present, because !! throws if it is missing.
        val name = intent.getStringExtra("name")!!
        // Mask the name, keeping only its first and last character
        val builder = StringBuffer()
        // "AB" becomes "A*" and "ABCD" becomes "A**D"; a one-character name leaves the builder
        // empty.
        if (name.length == 2) {
            builder.append(name[0].toString())
            builder.append("*")
        } else if (name.length >= 3) {
            val size = name.length - 2
            builder.append(name[0].toString())
            (1..size).forEach {
                builder.append("*")
            }
            builder.append(name[name.length - 1].toString())
        }

        tv_name.text = "姓名："+ builder
        // Mask the middle eight digits of the ID number
        tv_id.text = "身份证号："+ (intent.getStringExtra("id")?: "").replace(Regex("(\\d{4})\\d{8}(\\d{5}[\\dXx])"), "$1********$2")

    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
