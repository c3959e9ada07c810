/*
 * Update prompt built from an UpdateBean. It shows a title with the version name and the release
 * notes as a list. A cancel button appears only when the update is optional, and an update button
 * reports to OnItemClick2Listener. Outside taps and the back key are disabled, so only cancel or
 * the caller can close it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.order.entity.UpdateBean
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration

import razerdp.basepopup.BasePopupWindow

class UpdateAppPopup(private val context: Context, val pData: UpdateBean, listener: OnItemClick2Listener) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_update_app)
    }

    init {
        findViewById<TextView>(R.id.mTvTitle).text = "发现新版本V" + pData.versionName

        val versionCode = AppUtils.getAppVersionCode()
        // Cancel is hidden when the installed version code is at or below lastForceUpdateVersion,
        // or when isForceUpdate is set; for example, installed 5 with lastForceUpdateVersion 7
        // hides it even when isForceUpdate is false.
        findViewById<View>(R.id.btn_cancel).visibility = if (versionCode <= pData.lastForceUpdateVersion || pData.isForceUpdate) {
            View.GONE
        } else View.VISIBLE
        // The margin depends only on isForceUpdate, so in the example above it stays visible while
        // cancel is hidden.
        findViewById<View>(R.id.margin).visibility = if (!pData.isForceUpdate) {
            View.VISIBLE
        } else View.GONE

        val mRvContent = findViewById<RecyclerView>(R.id.mRvContent)
        mRvContent.layoutManager = LinearLayoutManager(context)
        mRvContent.addItemDecoration(LinearItemDecoration(ConvertUtils.dp2px(10f)))
        val versionInfo = pData.versionInfo
        mRvContent.adapter = object : CommonAdapter<String>(R.layout.item_update_content, versionInfo) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.run {
                    // Each note becomes one row prefixed with a middle dot.
                    helper.setText(R.id.tv_content,"· $item")
                }
            }
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.btn_update).setOnClickListener {
            // Passes index 0 and the popup itself without dismissing, so the caller decides when
            // to close it.
            listener.OnItemClick(0,this)
        }

        // With both of these off and cancel hidden, nothing in this class closes the popup.
        isOutSideDismiss = false
        isBackPressEnable = false

    }

}
