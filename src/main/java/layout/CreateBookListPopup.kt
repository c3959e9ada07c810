/*
 * A popup that collects a book list name of at most 18 characters. Views from
 * popup_create_book_list are looked up in init, where the field text gets a length cap and this
 * class as its text watcher, so a remaining-count label refreshes after every edit. Confirm hands
 * non-empty text to the listener; cancel only dismisses.
 */
package layout

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil

import razerdp.basepopup.BasePopupWindow

class CreateBookListPopup(context: Context, listener: OnItemClickListener)
    : BasePopupWindow(context), TextWatcher {

    /**
     * Shared by the length filter and the counter, so they stay in step; five typed characters
     * show 13.
     */
    private val maxCount: Int = 18
    private var mEditText: AppCompatEditText? = null
    private var mMaxTextCount: TextView? = null
    private var mCancelBtn: View? = null
    private var mConfirmBtn: View? = null

    interface OnItemClickListener {

        fun OnItemClick(str: String)
    }

    init {

        setAdjustInputMethod(false)

        mEditText = findViewById<AppCompatEditText>(R.id.edit_text)
        mMaxTextCount = findViewById<TextView>(R.id.tv_max_count)
        mCancelBtn = findViewById<View>(R.id.btn_cancel)
        mConfirmBtn = findViewById<View>(R.id.btn_confirm)

        mEditText?.addTextChangedListener(this)
        // Input past 18 characters is rejected, so the counter never goes negative.
        mEditText?.filters = arrayOf(InputFilter.LengthFilter(maxCount))

        mCancelBtn?.setOnClickListener { dismiss() }
        mConfirmBtn?.setOnClickListener {
            // Text is not trimmed, so a name of only spaces passes the emptiness check.
            val s = mEditText?.text.toString();
            if(s.isNotEmpty()){
                dismiss()
                listener.OnItemClick(s)
            }else{
                AppUtil.showShort("请输入书单名")
            }

        }

    }

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_create_book_list)
        return view
    }

    // Shows how many characters are still allowed
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            mMaxTextCount?.text = (maxCount - s.length).toString()
        } else {
            // Null text counts as empty and shows the full allowance of 18.
            mMaxTextCount?.text = (maxCount).toString()
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
