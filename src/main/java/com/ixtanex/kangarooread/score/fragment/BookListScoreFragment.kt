/*
 * Shows one book's cover, title and score rows, taken from a BookScoreBean passed in the arguments
 * under "bean", plus a footer text box for written advice that the host reads back through
 * getAdvice. onCreateView reads the bean before the base class builds the view. initView then
 * fills the header, list and footer once, so refresh, load-more and over-scroll are all turned off
 * and the data callbacks do nothing. If the bean is missing, the header stays blank and the list
 * stays empty.
 */
package com.ixtanex.kangarooread.score.fragment

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.score.adapter.ScoreAdapter
import com.ixtanex.kangarooread.score.entity.BookScoreBean
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BookListScoreFragment : BaseListFragment() {

    var bookScoreBean: BookScoreBean? = null

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    private val adapter: ScoreAdapter by lazy { ScoreAdapter() }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * The footer is inflated against the RecyclerView's parent only to get layout params, not
     * attached to it. Because it is lazy and uses view!!, the first access (initView or getAdvice)
     * must come after the fragment's view exists.
     */
    private val footerView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.footer_score_edit_text,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The `is` check also rejects null, so a missing or wrongly typed argument leaves
        // bookScoreBean null and initView skips all filling.
        if (arguments?.getSerializable("bean") != null && arguments?.getSerializable("bean") is BookScoreBean){
            bookScoreBean = arguments?.getSerializable("bean") as BookScoreBean
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        setBackgroundRes(R.drawable.bg_fff_8dp)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        setHeader(R.layout.header_book_list_score)
        // Everything below depends on the bean, so with no bean even the footer is never added to
        // the adapter.
        if (bookScoreBean != null){
            view!!.findViewById<Book>(R.id.book).setBookImage(bookScoreBean!!.coverImg)
            view!!.findViewById<TextView>(R.id.tv_book_name).text = bookScoreBean!!.title
            adapter.showTopMargin = true
            adapter.setNewData(bookScoreBean!!.scoreList)
            adapter.addFooterView(footerView)
            // The edit box gets a fixed 289×149 dp size and a 10 dp bottom margin, each converted
            // to pixels for the current screen density.
            val lp = LinearLayout.LayoutParams(
                ConvertUtils.dp2px(289F),
                ConvertUtils.dp2px(149F)
            ).apply {
                bottomMargin = ConvertUtils.dp2px(10F)
            }
            footerView.findViewById<EditText>(R.id.et).layoutParams = lp
            footerView.findViewById<EditText>(R.id.et).hint = "可发表对这本书的内容、平台绘本揭秘、趣玩攻略的感受和真实意见"
            // The box is prefilled only when earlier advice exists, so an empty string leaves the
            // hint visible.
            if (bookScoreBean!!.advice.isNotEmpty()){
                footerView.findViewById<EditText>(R.id.et).setText(Editable.Factory.getInstance().newEditable(bookScoreBean!!.advice))
            }
        }
    }

    /**
     * Returns whatever is in the box now: the prefilled advice, the user's edits, or an empty
     * string if nothing was typed.
     */
    fun getAdvice():String{
        return footerView.findViewById<TextView>(R.id.et).text.toString()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }
}
