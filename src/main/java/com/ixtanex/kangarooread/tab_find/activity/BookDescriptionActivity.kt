/*
 * Shows one book's detail page. On create it first fetches the baby's age range and then the
 * book's details, and fills in the title, the publisher info, the recommendation text and a list
 * of tags that can be tapped. The two requests run one after the other: the book request starts
 * only after the baby-info request succeeds. The progress dialog opened before the first request
 * stays up until the second one returns. The age range stored from the first response is used
 * later when a tag is tapped.
 */
package com.ixtanex.kangarooread.tab_find.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.zhy.view.flowlayout.TagFlowLayout

class BookDescriptionActivity : CommonActivity() {

    /**
     * Book id from the launching intent under the key "id". It is 0 when the extra is absent and
     * is sent unchanged with the book request.
     */
    private val bookId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Age range as "a-b" text, taken from the baby info or set to the "0-2" fallback; it is read
     * when a tag is tapped.
     */
    private var babyRange: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBabyInfo()
    }

    private fun getBabyInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_BABY_INFO,
            object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(
                    pData: BabyInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null payload still continues the chain with the "0-2" fallback, so the
                    // book loads even without baby data.
                    if (pData != null) babyRange = pData.babyRange else babyRange = "0-2"
                    getBookInfo()
                }

                // On failure the chain stops here, so the book details are never requested and the
                // page stays unfilled.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    private fun getBookInfo() {
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.BOOK_INFO,
            object : RequestHelper.OnDataBack<ReadBookBean> {
                override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        findViewById<TextView>(R.id.tv_book_title).text = it.saleTitle
                        findViewById<TextView>(R.id.tv_baby_age).text = it.bookAgeRange.name
                        // The brand takes priority over the publisher, and the label text set
                        // below follows the same choice: the brand label or the publisher label.
                        findViewById<TextView>(R.id.tv_award).text =
                            if (it.brand.isNotEmpty()) it.brand else it.publisher
                        // INVISIBLE rather than GONE, so the row keeps its space when both brand
                        // and publisher are empty.
                        findViewById<TextView>(R.id.tv_award).visibility =
                            if (it.publisher.isNotEmpty() || it.brand.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                        findViewById<TextView>(R.id.tv_award_title).visibility =
                            if (it.publisher.isNotEmpty() || it.brand.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                        findViewById<TextView>(R.id.tv_award_title).text =
                            if (it.brand.isNotEmpty()) "出版品牌" else "出版社"
                        // Each optional line is added only when its field is non-empty, and it
                        // ends with a newline. The price line always comes last. For example, an
                        // author with no translator and no publisher gives exactly two lines:
                        // author, then price.
                        findViewById<TextView>(R.id.tv_book_info).text = buildString {
                            append(if (it.author.isNotEmpty()) "作者：${it.author}\n" else "")
                            append(if (it.translator.isNotEmpty()) "译者：${it.translator}\n" else "")
                            append(if (it.publisher.isNotEmpty()) "出版社：${it.publisher}\n" else "")
                            append("定价：${AppUtil.doubleToString(it.marketPrice)}元")
                        }
                        var result = ""
                        // Reasons are joined with no separator. A newline is added after every
                        // entry equal to the last entry, so the text ends with a line break.
                        it.recommendReasonArr.forEach { s ->
                            var str = s
                            if (s == it.recommendReasonArr[it.recommendReasonArr.size - 1]) {
                                str += "\n"
                            }
                            result += str
                        }
                        findViewById<TextView>(R.id.book_des).text = result
                        findViewById<TagFlowLayout>(R.id.flowlayout).adapter =
                            BookTagAdapter(this@BookDescriptionActivity, it.tagVos)
                        findViewById<TagFlowLayout>(R.id.flowlayout).setOnTagClickListener { _, position, _ ->
                            val tab = it.tagVos[position]
                            // Passes the upper bound of the age range minus one: "0-2" splits into
                            // "0" and "2", which gives 1. This needs babyRange to contain a "-"
                            // followed by an integer.
                            IntentHelper.showBookTopicTagActivity(applicationContext,tab.id,babyRange.split("-")[1].toInt()-1)
                            true
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_description
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
