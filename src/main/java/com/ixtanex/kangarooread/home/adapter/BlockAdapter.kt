/*
 * Binds home-page blocks, each a BlockBean with a view type, to one of eight registered layouts,
 * and loads each block's app image into that layout's background view. The init block maps types
 * to layouts and installs a click handler. convert picks the image width by type, and
 * onAttachedToRecyclerView sets grid span sizes using the same split between short and long types.
 * Short and long types must be grouped the same way in convert and in the span lookup, or an
 * image's width will not match the cell it lands in.
 */
package com.ixtanex.kangarooread.home.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.home.entity.BlockBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showImage

/**
 * The given list is handed to the base adapter as its backing data, which the click handler later
 * reads by position.
 */
class BlockAdapter(val list: List<BlockBean>) :
    BaseMultiItemQuickAdapter<BlockBean, BaseViewHolder>(list) {
    /**
     * A null item binds nothing. The four short types load the image at half the content width,
     * the four long types at nearly full width, and any other type is left unbound.
     */
    override fun convert(helper: BaseViewHolder, item: BlockBean?) {
        item?.let {
            when (helper.itemViewType) {
                BlockBean.TYPE_COURSE_SHORT -> {
                    // Width is (screen width minus 44dp) / 2, because 10 + 17 + 17 = 44. On a
                    // 1080px screen at density 3 that is (1080 - 132) / 2 = 474px. The four
                    // trailing arguments are all 5dp, and the three other short types repeat this
                    // exact call.
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        (BaseActivity.screenWidth-ConvertUtils.dp2px(10+17f+17f))/2,
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_BOOK_SHORT -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        (BaseActivity.screenWidth-ConvertUtils.dp2px(10+17f+17f))/2,
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_LIVE_SHORT -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        (BaseActivity.screenWidth-ConvertUtils.dp2px(10+17f+17f))/2,
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_TOPIC_SHORT -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        (BaseActivity.screenWidth-ConvertUtils.dp2px(10+17f+17f))/2,
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                // Width is screen width minus 30dp, so a 1080px screen at density 3 gives 1080 -
                // 90 = 990px. The three other long types repeat this exact call.
                BlockBean.TYPE_COURSE_LONG -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        BaseActivity.screenWidth-ConvertUtils.dp2px(30f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_BOOK_LONG -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        BaseActivity.screenWidth-ConvertUtils.dp2px(30f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_LIVE_LONG -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        BaseActivity.screenWidth-ConvertUtils.dp2px(30f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }

                BlockBean.TYPE_TOPIC_LONG -> {
                    showImage(helper.getView(R.id.backgroundImage) as SimpleDraweeView,
                        it.appImg,
                        BaseActivity.screenWidth-ConvertUtils.dp2px(30f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f),
                        ConvertUtils.dp2px(5f)
                    )
                }
                else -> {
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        // Span sizes are set only when the list uses a grid. With any other layout manager this
        // method changes nothing.
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Short types take one span. Every other type, long or unknown, takes two,
                    // which matches the half-width and full-width image sizes chosen in convert.
                    return when (getItemViewType(position)) {
                        BlockBean.TYPE_COURSE_SHORT, BlockBean.TYPE_BOOK_SHORT, BlockBean.TYPE_LIVE_SHORT, BlockBean.TYPE_TOPIC_SHORT -> 1
                        else -> 2
                    }

                }
            }
        }
    }

    /**
     * Every type handled in convert is registered here with its own layout.
     */
    init {
        addItemType(BlockBean.TYPE_COURSE_SHORT, R.layout.item_blocks_course_short)
        addItemType(BlockBean.TYPE_BOOK_SHORT, R.layout.item_blocks_book_short)
        addItemType(BlockBean.TYPE_LIVE_SHORT, R.layout.item_blocks_live_short)
        addItemType(BlockBean.TYPE_TOPIC_SHORT, R.layout.item_blocks_topic_short)
        addItemType(BlockBean.TYPE_COURSE_LONG, R.layout.item_blocks_course_long)
        addItemType(BlockBean.TYPE_BOOK_LONG, R.layout.item_blocks_book_long)
        addItemType(BlockBean.TYPE_LIVE_LONG, R.layout.item_blocks_live_long)
        addItemType(BlockBean.TYPE_TOPIC_LONG, R.layout.item_blocks_topic_long)

        // A tap goes to the block's redirect target only when a user is logged in. Otherwise the
        // login screen opens, and the tapped block is not kept.
        setOnItemClickListener { adapter, view, position ->
            if(BaseApplication.getInstance().isLogin()){
                // The item is read from the adapter's current data by the clicked position. Its
                // three redirect fields are passed unchanged to IntentHelper.
                val item = data[position]
                IntentHelper.jumpRedirectUrl(
                    mContext,
                    item.redirectType,
                    item.redirectUrl,
                    item.redirectSource
                )
            }else{
                IntentHelper.showLoginActivity(mContext)
            }
        }
    }



}
