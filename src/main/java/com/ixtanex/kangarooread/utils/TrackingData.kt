/*
 * Sends user-action tracking events to the server through one shared instance. That instance holds
 * fixed event-code strings grouped by screen, and dataTrackingStorage posts one event as content,
 * current and parent values. Most codes are constants; the ones ending in %s are mutable templates
 * whose placeholder must be filled before sending. Each call is fire-and-forget, and no result
 * reaches the caller.
 */
package com.ixtanex.kangarooread.utils

import android.content.Context
import android.util.ArrayMap
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

//数据埋点统计工具
class TrackingData {

    companion object {
        /**
         * Renaming the getter avoids a JVM clash: its default name getInstance would collide with
         * the explicit getInstance() below, so Java sees sharedInstance() and getInstance()
         * returning the same object.
         */
        @get:JvmName("sharedInstance")
        val instance: TrackingData by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            // Runs once, on the first read of instance; the synchronized lazy mode makes
            // concurrent first readers wait and all receive this object.
            TrackingData()
        }

        // Callers also ask for the shared instance as getInstance().
        fun getInstance() = instance
    }

    /**
     * 导购
     */
    //banner
    val homeBanner : String = "HOME_BANNER"
    //推荐绘本单个
    val homeBookRecommend : String = "HOME_BOOKRECOMMEND"
    //推荐绘本换一批
    val homeBookChange : String = "HOME_BOOKCHANGE"
    //各领域绘本列表
    var homeBookListIndex : String = "HOME_BOOKLIST_%s"
    //各领域绘本列表查看更多
    val homeBookListAll : String = "HOME_BOOKLISTALL"
    //写实类绘本列表
    var homeWriterIndex : String = "HOME_WRITER_%s"
    //写实类绘本列表查看更多
    val homeWriterAll : String = "HOME_WRITERALL"
    //特殊绘本列表
    var homeSpBookListIndex : String = "HOME_SPBOOKLIST_%s"
    //特殊绘本列表查看更多
    val homeSpBookListAll : String = "HOME_SPBOOKLISTALL"
    //切换到TAB页埋点
    val homeTab : String = "HOME_TAB"
    //TAB切换到绘本
    val homeTabBook : String = "HOME_TABBOOK"
    //展示更多绘本
    val homeTabBookLoadMore : String = "HOME_TABBOOKLOADMORE"
    //宝宝年龄
    val homeBabyAge : String = "HOME_BABYAGE"
    //搜索页
    val homeSearch : String = "HOME_SEARCH"


    //编辑页
    //点击替换
    val confirmReplace : String = "CONFIRM_REPLACE"
    //单本保存
    val confirmNext : String = "CONFIRM_NEXT"
    //重新生成
    val confirmRecreate : String = "CONFIRM_RECREATE"


    //搜繪本-替換
    //搜索书籍
    val replaceSearch : String = "REPLACE_SEARCH"
    //替换书籍
    val replaceBook : String = "REPLACE_BOOK"


    //绘本下单成功页面
    //PC版推荐列表进入下单页
    val confirmSucRecommend : String = "CONFIRMSUC_RECOMMEND"
    //推荐绘本进入下单页
    val confirmSucBook : String = "CONFIRMSUC_BOOK"
    //分享页点赞
    val confirmSucLike : String = "CONFIRMSUC_LIKE"
    //取消点赞
    val confirmSucCancelLike : String = "CONFIRMSUC_CANCELLIKE"
    //分享至社区
    val confirmSucPost : String = "CONFIRMSUC_POST"


    //会员页
    //会员banner进入
    val memberBannerEnter : String = "MEMBER_BANNERENTER"

    //开通会员成功页面
    //宝宝绘本进入
    val subSucEnter : String = "SUBSUC_ENTER"

    //会员权益领取页面
    //领取礼品
    val subSucFinish : String = "SUBSUC_FINISH"






    /**
     * PC版
     */
    //PC版搜索推荐
    val searchRecommend : String = "SEARCH_RECOMMEND"
    //PC版搜索Query
    val searchQuery : String = "SEARCH_QUERY"
    //PC版绘本详情
    val searchBookDetail : String = "SEARCH_BOOKDETAIL"
    //PC版绘本列表
    val searchBookList : String = "SEARCH_BOOKLIST"
    //PC版写实详情
    val searchWriteDetail : String = "SEARCH_WRITEDETAIL"
    //PC版GET能力详情
    val searchGetDetail : String = "SEARCH_GETDETAIL"
    //PC版常规单品详情
    val searchRegularPricedDetail : String = "SEARCH_REGULARPRICEDDETAIL"
    //PC版绘本圈单品详情
    val searchCircleDetail : String = "SEARCH_CIRCLEDETAIL"


    //积分商品
    //分享积分商品详情页
    val pointItemDetailShare : String = "POINTITEMDETAIL_SHARE"
    //积分商城进入商品详情页
    val pointShopItemDetail : String = "POINTSSHOP_ITEMDETAIL"
    //查看积分商品详情页二维码
    val pointItemDetailQrcode : String = "POINTITEMDETAIL_QRCODE"




    /**
     * The three strings are sent as given, so a template must be formatted first;
     * String.format(homeBookListIndex, 2) gives HOME_BOOKLIST_2.
     */
    fun dataTrackingStorage(context : Context, current : String, parent : String, content : String) {
        // The map keys name the three request values passed to RequestHelper.
        val map: ArrayMap<String, Any> = ArrayMap()
        map["content"] = content
        map["current"] = current
        map["parent"] = parent
        // The outcome comes only through the OnDataBack callback, not as a return value.
        RequestHelper.doBaseRequest(
            context,
            1,
            map,
            null,
            Urls.DATA_TRACKING_STORAGE,
            object : RequestHelper.OnDataBack<Boolean> {
                // A successful reply is dropped: nothing is stored or shown.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

                }

                // A failure is dropped as well; nothing is retried here and the caller is not
                // told.
                override fun onFail(resultStatus: ResultStatusBean?) {

                }
            })
    }
}
