/*
 * Renders the combined search results as one section per result type, all inflated from
 * item_search_all. For each section, convert sets a title and shows tv_more only when there are
 * more than three entries. It hides the top separator on the first row and the bottom separator on
 * the last row, and registers tv_more as a child click that SearchActivity handles. Every type
 * except posts fills an inner RecyclerView with at most three entries through a type-specific
 * adapter. That adapter is given the activity's trimmed searchText, and tapping an entry opens the
 * matching detail screen.
 */
package com.ixtanex.kangarooread.search.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.map.entity.LocalCircleBean
import com.ixtanex.kangarooread.search.adapter.SearchBookAdapter
import com.ixtanex.kangarooread.search.adapter.SearchBookListAdapter
import com.ixtanex.kangarooread.search.adapter.SearchCircleAdapter
import com.ixtanex.kangarooread.search.adapter.SearchCourseAdapter
import com.ixtanex.kangarooread.search.adapter.SearchCreatorAdapter
import com.ixtanex.kangarooread.search.entity.LocalSearchItemBean
import com.ixtanex.kangarooread.search.entity.SearchBook
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration

/**
 * Keeps the activity so every bind can read its current searchText and applicationContext.
 */
class SearchAllAdapter(
    private val searchActivity: SearchActivity,
    data: MutableList<LocalSearchItemBean<*>>
) : BaseMultiItemQuickAdapter<LocalSearchItemBean<*>, BaseViewHolder>(data) {

    init {
        // Registers all six types with the same layout, so the type only decides which branch of
        // convert binds the row.
        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_GET_COURSE,
            R.layout.item_search_all
        )
        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_BOOK,
            R.layout.item_search_all
        )
        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_CREATOR,
            R.layout.item_search_all
        )
        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_POST,
            R.layout.item_search_all
        )
        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_CIRCLE,
            R.layout.item_search_all
        )

        addItemType(
            LocalSearchItemBean.TYPE_SEARCH_BOOK_LIST,
            R.layout.item_search_all
        )
    }


    override fun convert(helper: BaseViewHolder, item: LocalSearchItemBean<*>?) {
        // Null items bind nothing.
        item?.also {
            when (helper.itemViewType) {
                LocalSearchItemBean.TYPE_SEARCH_BOOK_LIST -> {
                    val rv = helper.getView<RecyclerView>(R.id.rv_list)

                    // tv_more is shown only when num > 3, and it states the remainder: num 8 gives
                    // 查看更多5条. Positions subtract headerLayoutCount so header rows do not count.
                    // With one header, the section at adapterPosition 1 hides its top line, and
                    // the section at data index data.size - 1 hides its bottom line.
                    helper.setText(
                        R.id.tv_title,
                        "书单"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)

                    // The layout manager is created only once per recycled view, while a new
                    // adapter is set on every bind so the rows match this item.
                    if (rv.layoutManager == null) {
                        rv.layoutManager = LinearLayoutManager(searchActivity.applicationContext)
                    }

                    // The count check stops each rebind from adding another border decoration to
                    // the same inner list.
                    if (rv.itemDecorationCount == 0) {
                        rv.addItemDecoration(
                            LinearItemWithBorderV2Decoration(
                                ConvertUtils.dp2px(15F),
                                ConvertUtils.dp2px(10F),
                                ConvertUtils.dp2px(10F)
                            )
                        )
                    }
                    // take(3) limits the section to three rows; further entries are reached
                    // through tv_more.
                    var bookListAdapter: SearchBookListAdapter? = null
                    bookListAdapter = SearchBookListAdapter(
                        searchActivity.searchText.trim(),
                        item.list.take(3) as MutableList<BookBean>
                    )
                    // Setting the new adapter replaces the previous one, including its click
                    // listener, so the listener is attached again below.
                    rv.adapter = bookListAdapter
                    (rv.adapter as SearchBookListAdapter).setOnItemClickListener { adapter, view, position ->
                        val bean = adapter.data[position] as BookBean
                        // Opens the chosen book list screen using the tapped BookBean's id.
                        IntentHelper.showChosenBookListActivity(
                            searchActivity.applicationContext,
                            bean.id
                        )
                    }
                }
                // Builds the same frame as the other sections with the 圈子 title; its inner list
                // gets no decoration in this branch.
                LocalSearchItemBean.TYPE_SEARCH_CIRCLE -> {
                    helper.setText(
                        R.id.tv_title,
                        "圈子"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)

                    if (helper.getView<RecyclerView>(R.id.rv_list).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.rv_list).layoutManager =
                            LinearLayoutManager(searchActivity.applicationContext)
                    }
                    // A fresh SearchCircleAdapter with at most three LocalCircleBean entries is
                    // created on every bind.
                    helper.getView<RecyclerView>(R.id.rv_list).adapter = SearchCircleAdapter(
                        searchActivity.searchText.trim(),
                        item.list.take(3) as MutableList<LocalCircleBean>
                    )

                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as SearchCircleAdapter).setOnItemClickListener { adapter, view, position ->
                        val bean = adapter.data[position] as LocalCircleBean
                        // Opens the circle detail screen using the tapped LocalCircleBean's id.
                        IntentHelper.showCircleDetailActivity(
                            searchActivity.applicationContext,
                            bean.id
                        )
                    }
                }

                // Fills the Get course section from CampaignBean entries, again at most three.
                LocalSearchItemBean.TYPE_SEARCH_GET_COURSE -> {
                    helper.setText(
                        R.id.tv_title,
                        "Get"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)

                    if (helper.getView<RecyclerView>(R.id.rv_list).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.rv_list).layoutManager =
                            LinearLayoutManager(searchActivity.applicationContext)
                    }
                    helper.getView<RecyclerView>(R.id.rv_list).adapter = SearchCourseAdapter(
                        searchActivity.searchText.trim(),
                        item.list.take(3) as MutableList<CampaignBean>
                    )

                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as SearchCourseAdapter).setOnItemClickListener { adapter, view, position ->

                        val bean = adapter.data[position] as CampaignBean
                        // courseType 1 opens one detail screen, and every other value opens the
                        // other. Both receive the course id and 2.
                        if (bean.courseType == 1) {
                            IntentHelper.showGetDetailActivity(
                                searchActivity.applicationContext,
                                bean.id,
                                2
                            )
                        } else {
                            IntentHelper.show2680GetDetailActivity(
                                searchActivity.applicationContext,
                                bean.id,
                                2
                            )
                        }
                    }
                }

                // Fills the 绘本 section from SearchBook entries, at most three.
                LocalSearchItemBean.TYPE_SEARCH_BOOK -> {
                    helper.setText(
                        R.id.tv_title,
                        "绘本"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)

                    if (helper.getView<RecyclerView>(R.id.rv_list).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.rv_list).layoutManager =
                            LinearLayoutManager(searchActivity.applicationContext)
                    }
                    // A new SearchBookAdapter is created per bind, and its click listener is
                    // attached right after.
                    helper.getView<RecyclerView>(R.id.rv_list).adapter = SearchBookAdapter(
                        searchActivity.searchText.trim(),
                        item.list.take(3) as MutableList<SearchBook>
                    )

                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as SearchBookAdapter).setOnItemClickListener { adapter, view, position ->
                        IntentHelper.showBookDetailActivity(
                            searchActivity.applicationContext,
                            (adapter.data[position] as SearchBook).id
                        )
                    }
                }

                // Fills the creator section from WriterPageBean entries, at most three; a tap
                // opens creator detail with the id and 0.
                LocalSearchItemBean.TYPE_SEARCH_CREATOR -> {
                    helper.setText(
                        R.id.tv_title,
                        "领读者推荐"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)

                    if (helper.getView<RecyclerView>(R.id.rv_list).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.rv_list).layoutManager =
                            LinearLayoutManager(searchActivity.applicationContext)
                    }
                    helper.getView<RecyclerView>(R.id.rv_list).adapter = SearchCreatorAdapter(
                        searchActivity.searchText.trim(),
                        item.list.take(3) as MutableList<WriterPageBean>
                    )

                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as SearchCreatorAdapter).setOnItemClickListener { adapter, view, position ->
                        IntentHelper.showCreatorDetailActivity(
                            searchActivity.applicationContext,
                            (adapter.data[position] as WriterPageBean).id,
                            0
                        )
                    }
                }
                // The post section binds only its title, separators and tv_more; this branch sets
                // up no inner list.
                LocalSearchItemBean.TYPE_SEARCH_POST -> {
                    helper.setText(
                        R.id.tv_title,
                        "说说"
                    ).setGone(R.id.tv_more, item.num > 3)
                        .setText(R.id.tv_more, "查看更多${item.num - 3}条")
                        .setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                        .setGone(
                            R.id.bottom_line,
                            helper.adapterPosition - headerLayoutCount != data.size - 1
                        )
                        .addOnClickListener(R.id.tv_more)
                }
            }
        }
    }

}
