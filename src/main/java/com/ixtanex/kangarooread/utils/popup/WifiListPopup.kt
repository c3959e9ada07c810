/*
 * Shows a sliding popup listing Wi-Fi entries. Tapping a row closes the popup and hands that entry
 * to the listener, while the cancel button or the top area just closes it. The list is fixed at
 * construction, and refreshList only redraws rows from it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.dravaren.vtxtdevicesdk.Bean.WifiItem
import razerdp.basepopup.BasePopupWindow

class WifiListPopup(
    val context: Context,
    private val list: List<WifiItem>,
    private val listener: OnItemClickListener
) : BasePopupWindow(context) {

    private val adapter by lazy { WifiListAdapter(list) }

    init {
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@WifiListPopup.adapter
        }
        // Position indexes the same list the adapter was built from; the popup is dismissed before
        // the listener runs.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            listener.OnItemClick(list[position])
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.top).setOnClickListener {
            dismiss()
        }
    }

    fun refreshList() {
        findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_wifi_list)

    /**
     * Slides vertically into place over 200 ms; dismissal reverses it.
     */
    override fun onCreateShowAnimation(): Animation? =
        getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation? =
        getTranslateVerticalAnimation(0f, 1f, 200)

    interface OnItemClickListener {
        fun OnItemClick(item: WifiItem)
    }
}
