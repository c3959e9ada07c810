/*
 * Loads the book entries for one bag order, shows one scoring fragment per book in a ViewPager,
 * and sends all the scores in one request. onCreate calls getBookList, and its success callback
 * fills data before calling init. The pager, its page listener and the button handlers are
 * therefore set up only after the request returns a non-null list. On submit, every fragment is
 * checked and the pager jumps to the first book with an unscored line. Otherwise commit gathers
 * each fragment's scores, selected tags and advice, then shows a result popup that closes the
 * activity when dismissed.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.score.entity.BookScoreBean
import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.score.entity.CommitBookListBean
import com.ixtanex.kangarooread.score.entity.CommitScoreBean
import com.ixtanex.kangarooread.score.fragment.BookListScoreFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ScorePopup
import com.ixtanex.kangarooread.utils.popup.ScoreWithoutPointsPopup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_book_list_score.*
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow

class BookListScoreActivity : CommonActivity() {

    /**
     * Read lazily from the "id" intent extra, defaulting to 0 when it is absent, and sent as
     * bagOrderId in both the list request and the commit request.
     */
    private val bagOrderId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Holds one BookListScoreFragment per entry in data, in the same order. The submit and commit
     * code cast each element back to that type.
     */
    private val mFragments = mutableListOf<Fragment>()
    private val data = mutableListOf<BookScoreBean>()

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun isImmerse() = true

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun getActionBarTitle() = "绘本评分"

    override fun registerEventbus() = false

    override fun getLayoutId() = R.layout.activity_book_list_score

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitsSystemWindows(true)
        // The UI is built only in the success callback of this request, so nothing in init runs
        // before the book list arrives.
        getBookList()
    }

    private fun init() {
        data.map {
            val fragment = BookListScoreFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", it)
            fragment.arguments = bundle
            mFragments.add(fragment)
        }

        // The initial sub-text counts the books after the first page, so 4 books give 3.
        // onPageSelected does not fire for the starting page, so this line covers page 0.
        btn_next_single.setSubText("剩余${mFragments.size - 1}本")

        view_pager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        view_pager.pageMargin = ConvertUtils.dp2px(12f)
        // Keeps every page's fragment alive, so scores entered on pages that are off screen are
        // kept and commit can read them all.
        view_pager.offscreenPageLimit = mFragments.size
        view_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // For 4 pages, position 0 shows only the single next button. Positions 1 and 2 show
            // previous and multi next, with remaining counts 2 and 1. Position 3 shows previous
            // and submit. With fewer than 3 pages, multi next stays hidden.
            override fun onPageSelected(position: Int) {
                btn_next_multi.setSubText("剩余${mFragments.size - position - 1}本")
                btn_next_single.visibility = if(mFragments.size == 1 || position != 0) GONE else VISIBLE
                btn_previous.visibility = if (mFragments.size == 1 || position <= 0) GONE else VISIBLE
                btn_next_multi.visibility = if (mFragments.size < 3 || position <= 0 || position >= mFragments.size - 1) GONE else VISIBLE
                btn_submit.visibility = if (position != mFragments.size - 1) GONE else VISIBLE
            }
        })

        btn_next_single.setOnClickListener {
            view_pager.currentItem += 1
        }
        btn_next_multi.setOnClickListener {
            view_pager.currentItem += 1
        }
        btn_previous.setOnClickListener {
            view_pager.currentItem -= 1
        }

        btn_submit.setOnClickListener {
            // If any fragment has no bookScoreBean yet, the click returns with no message.
            val bol = mFragments.any {
                (it as BookListScoreFragment).bookScoreBean == null
            }
            if (bol) return@setOnClickListener

            // A score of 0 marks a line the user has not rated yet.
            val score0Bol = mFragments.any { fragment ->
                (fragment as BookListScoreFragment).bookScoreBean!!.scoreList.any { it.score == 0 }
            }
            if (score0Bol) {
                AppUtil.showShort("请选择此绘本的评分")
                // Uses the same test as above, so the pager moves to the first book that still has
                // an unrated line.
                val currentFragment = mFragments.find {
                    (it as BookListScoreFragment).bookScoreBean!!.scoreList.any { it.score == 0 }
                }
                val index = mFragments.indexOf(currentFragment)
                if (index != -1)
                    view_pager.currentItem = index
            } else {
                commit()
            }
        }
    }

    private fun getBookList() {
        showProgressDialog()
        val params = ArrayMap<String, Any>().apply {
            put("bagOrderId", bagOrderId)
        }
        RequestHelper.doBaseRequest(
            this, 0, params, null, Urls.GET_BOOK_LIST_APPRAISE_DETAIL,
            object : RequestHelper.OnDataBack<List<BookScoreBean>> {
                override fun onData(pData: List<BookScoreBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null list leaves the screen without a pager or button handlers.
                    pData?.let {
                        data.addAll(pData)
                        init()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run { AppUtil.showShort(message) }
                }
            }
        )
    }

    private fun commit() {
        showProgressDialog()

        val bookAppraiseReqs = mutableListOf<CommitBookListBean>()
        // Fragments whose bookScoreBean is null add no entry to the request.
        mFragments.map {
            val bookFragment = it as BookListScoreFragment
            if (bookFragment.bookScoreBean != null) {
                val scoreList = mutableListOf<CommitScoreBean>()
                bookFragment.bookScoreBean!!.scoreList.map { starLine ->
                    val scoreBean = CommitScoreBean()
                    scoreBean.score = starLine.score
                    scoreBean.id = starLine.id
                    // The score is used as a 1-based index into starInfoList, so a score of 3
                    // reads starInfoList[2], and only the tags selected at that star level are
                    // sent. Submit has already ruled out a score of 0, which would index -1.
                    scoreBean.tagIds = starLine
                        .starInfoList[starLine.score.minus(1)]
                        .tagList
                        .filter { tag ->
                            tag.isSelected
                        }
                        .map { tag ->
                            tag.id
                        }
                        .toMutableList()
                    scoreList.add(scoreBean)
                }

                val bookBean = CommitBookListBean()
                bookBean.advice = bookFragment.getAdvice()
                bookBean.bookId = bookFragment.bookScoreBean!!.bookId
                bookBean.scoreList = scoreList

                bookAppraiseReqs.add(bookBean)
            }
        }

        // All books are sent together under the one bagOrderId, as a list of per-book score
        // entries.
        val params = ArrayMap<String, Any>().apply {
            put("bagOrderId", bagOrderId)
            put("bookAppraiseReqs", bookAppraiseReqs)
        }

        RequestHelper.doBaseRequest(
            this, 1, params, null, Urls.COMMIT_BAG_BOOK_APPRAISE,
            object : RequestHelper.OnDataBack<CommitBean> {
                override fun onData(pData: CommitBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.run {
                        // If content is empty and points are 0, the popup without points is shown
                        // and closes the activity on dismiss. Otherwise ScorePopup receives the
                        // CommitBean and posts CompleteScore before finishing.
                        if (content.isEmpty() && points == 0) {
                            ScoreWithoutPointsPopup(this@BookListScoreActivity)
                                .setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                                    override fun onDismiss() {
                                        finish()
                                    }
                                })
                                .showPopupWindow()
                        } else {
                            ScorePopup(this@BookListScoreActivity, this)
                                .setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                                    override fun onDismiss() {
                                        // Posted on the default EventBus only on this branch; this
                                        // activity does not register for events itself.
                                        EventBus.getDefault().post(EventBusNotice.CompleteScore(""))
                                        finish()
                                    }
                                })
                                .showPopupWindow()
                        }
                    }
                }

                // On failure the activity stays open with the entered scores, so submit can be
                // pressed again.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run { AppUtil.showShort(message) }
                }
            }
        )
    }
}
