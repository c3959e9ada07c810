/*
 * Shows assigned books as list rows, each with a cover, title, market price, description, a
 * horizontal row of up to four tags and an optional wishlist toggle. A tap on the toggle sends an
 * add or remove request chosen by the book's current hasLiked flag. On success the callback flips
 * that flag and refreshes the row with the "like" payload, so convertPayloads redraws only the
 * toggle and not the rest of the row.
 */
package com.ixtanex.kangarooread.experience.adapter

import android.app.Activity
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

class TopicBookAdapter(val activity: Activity, val list: MutableList<AssignedBookBean>) : CommonAdapter<AssignedBookBean>(R.layout.item_book_topic,list) {
    private var showLikeBtn = false
    /**
     * The two-argument constructor leaves showLikeBtn false, so the wishlist toggle stays hidden
     * unless a caller passes true here.
     */
    constructor(activity: Activity,list:MutableList<AssignedBookBean>,showLikeBtn:Boolean):this(activity,list){
        this.showLikeBtn = showLikeBtn
    }

    init {
        setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.tv_like->{
                    // The request is picked from the flag before any reply, so the flag only
                    // changes once the server call succeeds.
                    if ((data[position] as AssignedBookBean).hasLiked){
                        removePreferBookShelf(position)
                    }else{
                        addPreferBookShelf(position)
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: AssignedBookBean?) {
        item?.let {
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            helper.getView<RecyclerView>(R.id.rv_tag).layoutManager = manager
            helper.getView<RecyclerView>(R.id.rv_tag).isNestedScrollingEnabled = false
            //设置标签
            helper.getView<RecyclerView>(R.id.rv_tag).adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag,item.tagNameList.take(4)){
                override fun convert(helper: BaseViewHolder, item: String?) {
                    item?.let {
                        helper.setText(R.id.tv_tag,it)
                    }
                }
            }
            val book = helper.getView<Book>(R.id.book)
            book.setBookImage(item.coverPicture)
            helper.getView<View>(R.id.tv_like).isSelected = item.hasLiked
            helper.setText(R.id.tv_book_name,item.saleTitle)
                .setText(R.id.tv_book_price,"市场价格：¥${ AppUtil.subZeroAndDot(item.marketPrice.toString())}")
                .setText(R.id.tv_book_introduction,item.description)
                .setGone(R.id.tv_like,showLikeBtn)
                .setText(R.id.tv_like,if (item.hasLiked) "已加入心愿单" else "加入心愿单")
                .addOnClickListener(R.id.tv_like)

        }
    }

    /**
     * Runs for the "like" payload sent after a wishlist request succeeds and updates only the
     * toggle's selected state and label, leaving the cover and tag row untouched.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: AssignedBookBean?, payloads: MutableList<out Any>) {
        if (payloads.isEmpty().not()&& item!=null){
            helper.getView<View>(R.id.tv_like).isSelected = item.hasLiked
            helper.setText(R.id.tv_like,if (item.hasLiked) "已加入心愿单" else "加入心愿单")
        }
    }
    /**
     * 心愿书籍上架
     *
     */
    private fun addPreferBookShelf(position: Int) {
        // position indexes data, which leaves out header views, so the callback adds
        // headerLayoutCount when it refreshes; with one header, data index 2 refreshes adapter
        // position 3.
        val bean = data[position] as AssignedBookBean
        val params = ArrayMap<String,Any>()
        params["bookId"] = bean.id
        RequestHelper.doBaseRequest(
            activity,
            0,
            params,
            null, Urls.ADD_PREFER_BOKSHELF,
            object : RequestHelper.OnDataBack<Boolean> {
                // pData is not read, so any success callback marks the book liked whatever boolean
                // the server returns.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    bean.hasLiked = true
                    notifyItemChanged(position+headerLayoutCount, "like")
                }

                // The flag stays unchanged on failure, and a message appears only when a status
                // object comes back.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

    /**
     * 心愿书籍下架
     *
     */
    private fun removePreferBookShelf(position: Int) {
        // The bean is captured now, so the reply clears the flag on this object, while the refresh
        // uses the position from the moment of the tap.
        val bean = data[position] as AssignedBookBean
        val params = ArrayMap<String,Any>()
        params["bookId"] = bean.id
        RequestHelper.doBaseRequest(
            activity,
            0,
            params,
            null, Urls.REMOVE_PREFER_BOKSHELF,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    bean.hasLiked = false
                    notifyItemChanged(position+headerLayoutCount, "like")
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }
}
