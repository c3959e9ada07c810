/*
 * Form screen that either creates a new delivery address or edits an existing one, chosen by the
 * "id" intent extra. onCreate loads the region tree into addressBeans, which the lazily built
 * AreaPickerView shares. In edit mode it then fetches the user's address list to prefill the form.
 * The save button validates the fields in order and sends an add or update request. The picker
 * callback writes the province, city and county fields and the area label. The add request reads
 * those fields, while the update request re-parses the label, because a prefilled form never sets
 * the fields.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.address_selector.AddressBean
import com.ixtanex.kangarooread.member.address_selector.AreaPickerView
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.suke.widget.SwitchButton
import java.util.regex.Pattern

class AddAddressActivity : CommonActivity() {
    /**
     * Region tree of provinces, their CityBean children and AreaBean grandchildren. It is filled
     * in onCreate before areaPickerView is first touched when the callback is registered, so the
     * picker is built with the loaded data.
     */
    private val addressBeans = mutableListOf<AddressBean>()
    /**
     * 三级选择器选中项
     */
    private var selectedArea: IntArray? = null
    /**
     * Set only by the picker callback and sent by addUserAddress; county stays empty after a
     * two-level pick.
     */
    private var province = ""
    private var city = ""
    private var county = ""
    /**
     * A missing extra gives 0, which means add mode. Any other value switches the title, shows the
     * delete row, triggers the prefill, and makes save send an update.
     */
    private val addressId: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    private val areaPickerView: AreaPickerView by lazy {
        AreaPickerView(this, R.style.Dialog, addressBeans)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_add_address
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return if (addressId == 0) "添加新地址" else "修改地址"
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
        // Only the name field gets the character filter; phone and address accept any input.
        setEditTextInhibitInputSpeChat(findViewById(R.id.et_name))
        val address = AppUtil.getAddress(applicationContext)
        addressBeans.addAll(address)
        findViewById<RelativeLayout>(R.id.rl_delete_address).visibility = if (addressId == 0) View.GONE else View.VISIBLE
        if (addressId != 0) {
            getUserAddressList()
        }
        findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_actionbar_right).text = "保存"
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Checks run in order and the first failure shows a toast and stops. The phone check
            // is only on length: exactly 11 characters.
            if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.et_name).text.toString())) {
                AppUtil.showShort("请输入姓名")
            } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.et_phone).text.toString())) {
                AppUtil.showShort("请输入手机号")
            } else if (findViewById<AppCompatEditText>(R.id.et_phone).text.toString().length != 11) {
                AppUtil.showShort("请输入正确手机号")
            } else if (findViewById<TextView>(R.id.tv_area_info).text == "") {
                AppUtil.showShort("请选择地区信息")
            } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.et_address).text.toString())) {
                AppUtil.showShort("请输入详细地址")
            } else {
                if (addressId == 0) {
                    addUserAddress()
                } else {
                    updateAddress(addressId)
                }

            }
        }
        //删除地址
        findViewById<RelativeLayout>(R.id.rl_delete_address).setOnClickListener {
            if (addressId != 0)
                deleteAddress(addressId)
        }
        findViewById<TextView>(R.id.tv_area_info).setOnClickListener {
            areaPickerView.setSelect(selectedArea)
            areaPickerView.show()
        }
        // All three names are cleared first so a two-level pick cannot keep an earlier county. For
        // it = [2, 0, 5], province is addressBeans[2].label, city is that province's child 0, and
        // county is that city's child 5. Any other size is read as two indices.
        areaPickerView.setAreaPickerViewCallback {
            province = ""
            county = ""
            city = ""
            selectedArea = it
            if (it.size == 3) {
                province = addressBeans[it[0]].label
                city = (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).label
                county = (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).children[it[2]].let { it as AddressBean.CityBean.AreaBean ;it.label }
                Logs.loge("debug", addressBeans[it[0]].label + "-" +
                        (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).label + "-" +
                        (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).children[it[2]].let { it as AddressBean.CityBean.AreaBean;it.label })
            } else {
                province = addressBeans[it[0]].label
                city = (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).label
                Logs.loge("debug", addressBeans[it[0]].label + "-" +
                        (addressBeans[it[0]].children[it[1]] as AddressBean.CityBean).label )
            }
            // A two-level pick leaves county empty, giving a label like "A B " with a trailing
            // space.
            findViewById<TextView>(R.id.tv_area_info).text = "$province $city $county"
        }
    }

    /**
     * Requests the whole list with no parameters and picks the entry whose id matches. If the data
     * is null or has no match, the form stays blank. Only the widgets are filled, never province,
     * city, county or selectedArea.
     */
    private fun getUserAddressList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_ADDRESS_LIST,
                object : RequestHelper.OnDataBack<List<MyAddressBean>> {
                    override fun onData(pData: List<MyAddressBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            val bean = pData.find { it ->
                                it.id == addressId
                            }
                            bean?.let {
                                findViewById<AppCompatEditText>(R.id.et_name).setText(Editable.Factory.getInstance().newEditable(bean.name))
                                findViewById<AppCompatEditText>(R.id.et_phone).setText(Editable.Factory.getInstance().newEditable(bean.phone))
                                // Uses the same space-separated order that updateAddress splits
                                // apart again.
                                findViewById<TextView>(R.id.tv_area_info).setText(Editable.Factory.getInstance().newEditable("${bean.province} ${bean.city} ${bean.county}"))
                                findViewById<AppCompatEditText>(R.id.et_address).setText(Editable.Factory.getInstance().newEditable(bean.address))
                                // A defaultFlag of 1 turns the switch on; any other value leaves
                                // it off.
                                findViewById<SwitchButton>(R.id.switch_button).isChecked = bean.defaultFlag == 1
                            }
                        }
                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        pResultStatus?.let { AppUtil.showShort(it.message) }
                    }
                })
    }

    /**
     * Any successful callback closes the screen, whatever the returned Boolean is.
     */
    private fun deleteAddress(addressId: Int) {
        val map: MutableMap<String, Any> = ArrayMap()
        map["userAddressId"] = addressId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.DELETE_ADDRESS,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        AppUtil.showShort("删除成功")
                        finish()
                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        pResultStatus?.let { AppUtil.showShort(it.message) }
                    }

                })
    }

    /**
     * The region values come from the picker fields. Unlike update and delete, it closes the
     * screen only when the returned data is non-null, although the success toast shows either way.
     */
    private fun addUserAddress() {
        val map: MutableMap<String, Any> = ArrayMap()
        map["name"] = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
        map["address"] = findViewById<AppCompatEditText>(R.id.et_address).text.toString()
        map["phone"] = findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
        map["province"] = province
        map["city"] = city
        map["county"] = county
        map["defaultFlag"] = if (findViewById<SwitchButton>(R.id.switch_button).isChecked) 1 else 0
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ADD_ADDRESS,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        AppUtil.showShort("添加成功")
                        if (pData != null) {
                            finish()
                        }
                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        pResultStatus?.let { AppUtil.showShort(it.message) }
                    }

                })
    }

    /**
     * 修改地址
     */
    private fun updateAddress(addressId: Int) {
        var province = ""
        var city = ""
        var county = ""
        val split = findViewById<TextView>(R.id.tv_area_info).text.toString().split(" ")
        when {
            split.size == 3 -> {
                province = split[0]
                city = split[1]
                county = split[2]
            }
            split.size == 2 -> {
                province = split[0]
                city = split[1]
            }
            split.size == 1 -> {
                province = split[0]
            }
        }
        val map: MutableMap<String, Any> = ArrayMap()
        map["id"] = addressId
        map["name"] = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
        map["address"] = findViewById<AppCompatEditText>(R.id.et_address).text.toString()
        map["phone"] = findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
        map["province"] = province
        map["city"] = city
        map["county"] = county
        map["defaultFlag"] = if (findViewById<SwitchButton>(R.id.switch_button).isChecked) 1 else 0
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.UPDATE_ADDRESS,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        AppUtil.showShort("修改成功")
                        finish()

                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        pResultStatus?.let { AppUtil.showShort(it.message) }
                    }

                })
    }

    /**
     * 使EditText不能输入特殊字符
     */
    fun setEditTextInhibitInputSpeChat(editText: EditText) {
        val filter = InputFilter { source, _, _, _, _, _ ->
            if (source == " ") return@InputFilter ""
            val regex = "[-`~\uFF5E!@#&\\$%^*()+=|{}':;',\\[\\]<>/?~\uFF01@#&\uFFE5%\u2026\u2026&*\uFF08\uFF09\u2014\u2014+|{}\u3010\u3011\u2018\uFF1B\uFF1A\u201D\u201C\u2019\u3002\uFF0C\u3001\uFF1F_\"]"
            val p = Pattern.compile(regex)
            val matcher = p.matcher(source.toString())
            // A match anywhere in the inserted text rejects the whole insertion, so pasted text
            // with one listed character is dropped entirely.
            if (matcher.find()) "" else null
        }
        editText.filters = arrayOf(filter)
    }
}
