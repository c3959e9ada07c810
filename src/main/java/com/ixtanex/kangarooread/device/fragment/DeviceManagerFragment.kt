/*
 * Shows one bound device: its image, nickname, connection state and the book it is reading, plus a
 * button that switches that book's language. newInstance puts a DeviceInfoBean into the arguments,
 * onCreateView reads it back, and setView draws it; the host may call setView again with newer
 * data. The language button flips the bean's language, sends it to the server, and redraws the
 * icon only when the call succeeds.
 */
package com.ixtanex.kangarooread.device.fragment

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.device.activity.DeviceInfoActivity
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import kotlinx.android.synthetic.main.fragment_device_manager.*

class DeviceManagerFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_device_manager

    override fun getActionBarTitle(): String = ""
    // Replaced by onCreateView and by setView. The click handlers read it when clicked, so they
    // act on the latest bean.
    var deviceInfoBean: DeviceInfoBean = DeviceInfoBean()
    override fun showBackBtn(): Boolean = false
    override fun showActionBar(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If arguments are set they must carry a DeviceInfoBean under "bean", as newInstance does,
        // or the non-null cast throws. With no arguments the empty default bean stays.
        if (arguments != null) {
            deviceInfoBean = requireArguments().getSerializable("bean") as DeviceInfoBean
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView(view: View?) {
        showGifImage(ivReadStatus, "res://com.ixtanex.kangarooread/${R.mipmap.gif_audio_wave}", ConvertUtils.dp2px(18f), ConvertUtils.dp2px(18f))
        setView(deviceInfoBean)
        iv_change_language.setOnClickListener {
            setLanguage()
        }
        llEdit.setOnClickListener {
            startActivity(Intent(requireActivity(), DeviceInfoActivity::class.java).putExtra("data", deviceInfoBean))
        }
    }

    fun setView(deviceInfoBean: DeviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean
        // The tag keeps the last loaded URI, so repeated setView calls with the same image do not
        // reload it.
        if (ivDevice.tag != deviceInfoBean.deviceImgSmall) {
            ivDevice.setImageURI(deviceInfoBean.deviceImgSmall)
            ivDevice.tag = deviceInfoBean.deviceImgSmall
        }
        val showSwapButton = deviceInfoBean.readingBook.showSwapButton
        iv_change_language.visibility = if (showSwapButton) View.VISIBLE else View.GONE
        setLanguageIcon(deviceInfoBean.readingBook.currentLanguage)
        tvName.text = deviceInfoBean.deviceNickname
        tvStatus.text = if (deviceInfoBean.online) "已连接" else "未连接"
        ivStatusPoint.setImageResource(if (deviceInfoBean.online) R.drawable.shape_green_point_bg else R.drawable.shape_gray_point_bg)
        clBookUnConnectWifi.visibility = if (deviceInfoBean.online) View.GONE else View.VISIBLE
        // With a book and online, only clBook shows. With a book and offline, only
        // clBookUnConnectWifi shows. With no book, online shows clBookUnConnect and offline shows
        // only the wifi panel.
        if (deviceInfoBean.readingBook.id > 0) {
            val book = deviceInfoBean.readingBook
            ivBook.setBookImage(book.coverPicture)
            tvBook.text = book.saleTitle

            clBook.visibility = if (deviceInfoBean.online) View.VISIBLE else View.GONE
            clBookUnConnect.visibility = View.GONE
        } else {
            clBook.visibility = View.GONE
            clBookUnConnect.visibility = if (deviceInfoBean.online) View.VISIBLE else View.GONE

        }
    }

    private fun setLanguageIcon(currentLanguage: Int) {
        Logs.loge("debug", "currentLanguage:${currentLanguage}")
        // Any value other than 1, such as the default 0, shows the ic_gdd_english icon.
        iv_change_language.setImageResource(if (currentLanguage == 1) R.mipmap.ic_gdd_chinese else R.mipmap.ic_gdd_english)
    }

    private fun setLanguage() {
        showProgressDialog()
        // Turns 1 into 2 and any other value, such as 0, into 1. This happens before the map is
        // built, so the request sends the new value.
        deviceInfoBean.readingBook.currentLanguage = if (deviceInfoBean.readingBook.currentLanguage == 1) {
            2
        } else {
            1
        }
        val map = ArrayMap<String, Any>()
        map["bookId"] = deviceInfoBean.readingBook.id
        map["language"] = deviceInfoBean.readingBook.currentLanguage
        map["bindRecordId"] = deviceInfoBean.bindRecordId

        RequestHelper.doBaseRequest(requireActivity(), 0, map,
                null, Urls.SET_BOOK_LANGUAGE, object : RequestHelper.OnDataBack<TaskRuleBean> {
            // The TaskRuleBean payload is ignored; the call only confirms that the icon can be
            // redrawn.
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                setLanguageIcon(deviceInfoBean.readingBook.currentLanguage)
            }

            // Closes the dialog and shows the server message when one is given.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })


    }

    override fun initData() {
    }

    override fun registerEventbus(): Boolean = false

    companion object {
        /**
         * Stores the bean under "bean", the key onCreateView reads.
         */
        fun newInstance(deviceInfoBean: DeviceInfoBean): DeviceManagerFragment {
            val bundle = Bundle().apply {
                putSerializable("bean", deviceInfoBean)
            }
            return DeviceManagerFragment().apply {
                arguments = bundle
            }
        }
    }

}
