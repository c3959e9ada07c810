/*
 * A serializable book record that holds catalog, stock, pricing, audio, tag and appointment fields
 * and also serves as a multi-type list item. Its item type follows the borrowing flag. Derived
 * read-only properties format the numeric prices and discount through AppUtil, join the
 * recommendation reasons into text, and map appointmentStatus to a label and a colour. They are
 * computed on every read, so they follow later field changes.
 */
package com.ixtanex.kangarooread.read_book.entity

import android.graphics.Color
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.course.entity.AudioBean
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.utils.AppUtil
import java.io.Serializable

class ReadBookBean : Serializable, MultiItemEntity {

    /**
     * These two item types are what getItemType returns, letting a multi-type adapter pick a
     * layout per book.
     */
    companion object {
        val TYPE_IS_READING = 1
        val TYPE_OTHERS = 2
    }

    var maxAge = 0
    var minAge = 0

    var inReadList = false
    var audioCount = 0
    var status = 0
    var btnStatus = 0
    var readCount = 0
    var contextCount = 0
    var author = ""         //作者
    var binding = ""
    var bookCount = 0
    var bookId = 0
    var borrowing = false           //正在借阅
    var bought = false              //购买状态
    var id = 0
    var inPreferList = false
    var isbn = ""           //isbn
    var isbn10 = ""         //isbn10
    var publishDate = ""    //出版日期
    var publishTitle = ""   //出版标题
    var publisher = ""      //出版社
    var allowScore = false      //是否能评分
    var mapped = false
    var bookNo = ""
    var cost = ""                   //成本
    var coverPicture = ""   //封面图片
    var description = ""    //描述
    var deliverStock = 0
    var haveStock = false           //是否有库存
    var lockStock = ""
    var marketPrice = 0f
    var orderStock = 0
    var originTitle = ""    //原标题
    var pages = 0                   //页数
    var recommendReasonArr: List<String> = ArrayList()   //推荐理由
    var salePrice = 0f
    var totalStock = 0
    var translator = ""     //译者
    var mustRead = false        //必读
    var haveGddAudio = false
    var haveRightAge = false
    var haveChangeBook = false
    var shareReward = ""
    var subTitle = ""       //子标题
    var tagArr: List<String> = ArrayList() //标签数据
    var score = 0f      //总评分
    var myBookScore = 0f     //对该书我的评分
    var type = 1
    var discountRate = "0"

    /**
     * The Float is widened to Double before formatting.
     */
    val realSalePrice: String
        get() = AppUtil.subZeroAndDot(AppUtil.doubleToString(salePrice.toDouble()))

    val realMarketPrice: String
        get() = AppUtil.subZeroAndDot(AppUtil.doubleToString(marketPrice.toDouble()))

    //折扣文案，如 "8折"
    val realDiscountRate: String
        get() = AppUtil.subZeroAndDot(AppUtil.doubleToString2(discountRate.toDouble())) + "折"

    //每条推荐理由占一行
    val bookDetail: String
        get() {
            // Each reason is followed by a newline, including the last one. For example, ["a",
            // "b"] gives "a\nb\n", and an empty list gives "".
            val buffer = StringBuffer()
            for (str in recommendReasonArr) {
                buffer.append(str).append("\n")
            }
            return buffer.toString()
        }
    var weight = 0
    var title = ""
    var saleTitle = ""      //售卖标题
    var damageText = ""
    var damageType = 1
    var damageImgs: MutableList<String> = ArrayList()
    var realUploadImgs: MutableList<String> = ArrayList()
    var bookRfid = ""
    var slogan = ""
    var bookAudioVos:List<AudioBean> = ArrayList()
    var tagVos:List<TagBean> = ArrayList()
    var bookAudioTips = ""
    var authorVo = AuthorBean()
    var selected = false
    var subContent = ""
    var appointmentStatus = 0
    var appointmented = false
    var appointTime = ""
    var haveCollected = false
    var storageStatus = 0
    var bookAgeRange = TagBean()
    var bookPrize = TagBean()
    var bagOrderId = 0
    var videoUrl = ""
    var videoCoverPicture = ""
    var haveCreateWriterPost = false
    var brand = ""
    var usedTimes = 0

    /**
     * This replaces tagArr with the given list rather than appending to it.
     */
    fun setTagNameList(list: List<String>) {
        tagArr = list
    }

    override fun getItemType(): Int {
        // Books being borrowed return TYPE_IS_READING (1), and every other book returns
        // TYPE_OTHERS (2).
        return if (borrowing) {
            TYPE_IS_READING
        } else {
            TYPE_OTHERS
        }
    }

    val appointmentStatus_2: String
        get() = when (appointmentStatus) {
            // Codes 0 and -10 and any code other than 1 to 3 give an empty label, so only 1, 2 and
            // 3 show text.
            0, -10 -> {
                ""
            }
            //待预约
            1 -> {
                "待预约"
            }
            //预约中
            2 -> {
                "预约中"
            }
            //预约成功
            3 -> {
                "预约成功"
            }
            else -> {
                ""
            }
        }

    val appointmentStatusColor: Int
        get() = when (appointmentStatus) {
            // A code of 0 or an unknown code returns -1, which as an ARGB int is 0xFFFFFFFF,
            // opaque white.
            0 -> {
                -1
            }
            -10 -> {
                // The -10 code gets a grey colour even though its label is empty.
                Color.parseColor("#BEBEBE")
            }
            //待预约
            1 -> {
                Color.parseColor("#999990")
            }
            //预约中
            2 -> {
                Color.parseColor("#FF8834")
            }
            //预约成功
            3 -> {
                Color.parseColor("#13BD7A")
            }
            else -> {
                -1
            }
        }
}
