/*
 * Lets the user review the books proposed for a bag order before moving on to the receiving-info
 * step. On create it wires clicks, attaches a header to the book list, and fires three independent
 * requests for the order summary, the header box item and the bag's book list. The book-list
 * result sets the reCreate flag, which switches the bottom button between regenerating the bag and
 * continuing to a stock check, and it starts a repeating heartbeat that runs until onDestroy. A
 * ReplaceBook event refreshes the summary and list, and a ConfirmBagSuccess event closes the
 * screen.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.ConfirmInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.adapter.BookDetailAdapter
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.WakeLockManager
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.dialog.ChangeBookDialogFragment
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_confirm_bag_v2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmBagV2Activity : CommonActivity() {

    /**
     * Intent extras are read once, on first use; a missing extra yields 1 for the sequence and 0
     * for both ids, and those values are passed on unchanged to requests and later screens.
     */
    private val sequence by lazy { intent.getIntExtra("position", 1) }
    private val bagOrderId by lazy { intent.getIntExtra("id", 0) }
    private val userServiceCardId by lazy { intent.getIntExtra("id_", 0) }
    /**
     * Inflated lazily against the list's parent with attachToRoot false, so it gets matching
     * layout params but is added by the adapter, not the inflater; it must not be touched before
     * the content view containing rv_book_list exists.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_confirm_bag_v2, rv_book_list.parent as ViewGroup, false
        )
    }
    private val adapter by lazy { BookDetailAdapter(1) }
    /**
     * Set by every book-list response; true means the bag must be regenerated, which changes the
     * tip, button text and bottom height through initRecreateStatus and makes the button call
     * recreateOrder instead of the stock check.
     */
    internal var reCreate: Boolean = false
    /**
     * Null until the first successful book-list response starts the heartbeat; the null check in
     * getBookListInBag keeps later refreshes from starting a second one.
     */
    internal var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_service.setOnClickListener(this)
        custom_button.setOnClickListener(this)
        ll_actionbar_back.setOnClickListener(this)
        rv_book_list.layoutManager = LinearLayoutManager(applicationContext)
        rv_book_list.adapter = adapter
        adapter.addHeaderView(headerView)
        // Only taps on the change button are handled. Course-required books and wish-list books
        // get a confirmation dialog first, checked in that order, so a book that is both sees only
        // the course warning; any other book goes straight to changBook.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_change) {
                val bean = adapter.data[position] as ReadBookBean
                if (bean.mustRead) {
                    val content = DialogContent()
                    content.title = "该绘本为【好读宝宝】课程配套专用绘本，换出后将影响课程学习，确认更换？"
                    content.showCancelBtn = true
                    content.cancel = "取消"
                    content.ok = "确认"
                    CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                        CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            changBook(bean)
                        }

                        override fun onClickCancel() {
                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
                } else if (bean.inPreferList) {
                    val content = DialogContent()
                    content.title = "该绘本是心愿单的想借绘本，换出后将被移出书袋，确认更换 ？"
                    content.showCancelBtn = true
                    content.cancel = "取消"
                    content.ok = "确认"
                    CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                        CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            changBook(bean)
                        }

                        override fun onClickCancel() {
                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
                } else {
                    changBook(bean)
                }
            }
        }

        // Tapping the row itself, rather than its change button, opens a detail dialog for that
        // book within this bag order.
        adapter.setOnItemClickListener { adapter, view, position ->
            ChangeBookDialogFragment.newInstance(bagOrderId, adapter.data[position] as ReadBookBean)
                .show(supportFragmentManager, "CommonDialogFragment")
        }
        // The three requests are independent and their callbacks may arrive in any order; only the
        // book-list call shows the progress dialog.
        confirmInfo()
        getBookBox()
        getBookListInBag(true)
    }

    /**
     * Opens the change screen for the book, then records a confirmReplace tracking event whose
     * payload is the book id serialized with fastjson.
     */
    private fun changBook(item: ReadBookBean) {
        checkCouldChangeBook(item.id, item.coverPicture, item.appointmented == true)
        TrackingData.getInstance().dataTrackingStorage(
            applicationContext,
            TrackingData.getInstance().confirmReplace, "", JSON.toJSONString(TrackDataBean(item.id))
        )
    }

    /**
     * Worked case: a reply with 7 books sets reCreate, so the tip shows, the button switches to
     * the regenerate wording and the bottom bar is resized to 140dp; with 8 or more the tip is
     * hidden and the bar is 70dp.
     */
    internal fun initRecreateStatus() {
        tip.visibility = if (reCreate) View.VISIBLE else View.GONE
        custom_button.text = if (reCreate) "重新生成书袋" else "下一步"
        AppUtil.resizeView(bottom, 1, ConvertUtils.dp2px(if (reCreate) 140f else 70f))
    }

    /**
     * Fills the list header from the box item; note that saleTitle goes into tv_des and
     * description into tv_title.
     */
    private fun setHeader(bean: ReadBookBean) {
        headerView.findViewById<SimpleDraweeView>(R.id.sd).setImageURI(bean.coverPicture)
        headerView.findViewById<TextView>(R.id.tv_des).text = bean.saleTitle
        headerView.findViewById<TextView>(R.id.tv_title).text = bean.description
    }

    /**
     * Shown once per contact phone: the stored flag is cleared before the dialog appears, so later
     * taps on the button skip straight to checkOrderStock. Only the OK button continues to the
     * stock check.
     */
    private fun showDialog() {
        SpUtils.putBoolean(
            applicationContext,
            BaseApplication.getInstance().user.accountVo.contactPhone + "_box_dialog",
            false
        )
        val content = DialogContent()
        // The noun in the reminder is picked by whether a logged-in user has a new service; a
        // logged-out user always gets the other wording.
        content.title = "环保书" +
                (if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService) "袋" else "盒") + "须随绘本一起归还哦~"
        content.showCancelBtn = false
        content.ok = "我知道了"
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                checkOrderStock()
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Asks the user to confirm swapping out a pre-arranged wish-list book and, on OK, opens the
     * same change screen with the same arguments that checkCouldChangeBook uses.
     */
    private fun showCouldNotChangeBookDialog(bookId: Int, coverPicture: String?) {
        val content = DialogContent()
        content.title = "此书为提前安排的心愿单绘本，若被换出后无法保证库存，是否确认？"
        content.showCancelBtn = true
        content.ok = "确认"
        content.cancel = "取消"
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                IntentHelper.showChangeReadBookActivity(
                    applicationContext,
                    bagOrderId,
                    bookId,
                    4,
                    coverPicture
                )
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Leaving, from either the system back key or the action-bar back button, only finishes the
     * activity after the user confirms here; cancel keeps the screen open.
     */
    private fun showExitDialog() {
        val content = DialogContent()
        content.title = "是否确认离开？"
        content.content = "离开后，当前书袋将不会为你长时间保留库存。是否确认离开？"
        content.gravity = Gravity.CENTER
        content.showCancelBtn = true
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                finish()
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * The wake lock is acquired on every call, but the Timer is created only once; the heartbeat
     * fires immediately and then every 10 * 60 * 1000 = 600000 ms, ten minutes, on the Timer's own
     * background thread.
     */
    internal fun startTimer() {
        WakeLockManager.instance.acquireWakeLock()
        if (timer == null) {
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    heartbeat()
                }
            }, 0, 10 * 60 * 1000.toLong())
        }
    }

    /**
     * Called from onDestroy to release the wake lock and stop further heartbeats.
     */
    private fun cancelTimer() {
        WakeLockManager.instance.releaseWakeLock()
        timer?.cancel()
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_service -> {
                // A non-empty service-time message means the dialog is shown first and its OK
                // button opens the service screen; an empty message opens that screen directly.
                val customServiceTime = BaseApplication.getInstance().customServiceTime
                if (customServiceTime.isNotEmpty()) {
                    val content = DialogContent()
                    content.title = "当前非服务时间段"
                    content.content = BaseApplication.getInstance().customServiceTime
                    content.ok = "知道了"
                    content.showCancelBtn = false
                    content.gravity = Gravity.START
                    CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                        CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            IntentHelper.showQiyuActivity(applicationContext)
                        }

                        override fun onClickCancel() {
                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
                } else
                    IntentHelper.showQiyuActivity(applicationContext)
            }
            R.id.custom_button -> {
                // When reCreate is false, the first tap for this contact phone shows the
                // bag-return reminder, because the stored flag defaults to true, and every later
                // tap goes directly to the stock check.
                if (reCreate) {
                    recreateOrder()
                    TrackingData.getInstance().dataTrackingStorage(
                        applicationContext,
                        TrackingData.getInstance().confirmRecreate, "", ""
                    )
                } else {
                    if (SpUtils.getBoolean(
                            applicationContext,
                            BaseApplication.getInstance().user.accountVo.contactPhone + "_box_dialog",
                            true
                        )
                    )
                        showDialog()
                    else
                        checkOrderStock()
                }
            }
            R.id.ll_actionbar_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Sends the order id to the heartbeat endpoint; results and failures are both ignored, so a
     * missed beat simply waits for the next tick.
     */
    private fun heartbeat() {
        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.HEARTBEAT,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                }

                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                }
            })
    }

    /**
     * Opens the change-book screen for this bag order and book, passing the cover picture along.
     */
    private fun checkCouldChangeBook(bookId: Int, coverPicture: String?, appointmented: Boolean) {
        IntentHelper.showChangeReadBookActivity(
            applicationContext,
            bagOrderId,
            bookId,
            4,
            coverPicture
        )
    }

    /**
     * showProgress is false for event-driven refreshes so a replace does not flash the progress
     * dialog; when it was shown, it is dismissed on both success and failure.
     */
    private fun getBookListInBag(showProgress: Boolean) {
        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId

        if (showProgress)
            showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            map,
            null,
            Urls.GET_BAG_BOOK_LIST,
            object : RequestHelper.OnDataBack<List<ReadBookBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgress)
                        dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(
                    pData: List<ReadBookBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showProgress)
                        dismissProgressDialog()
                    // A bag with fewer than 8 books has to be regenerated
                    reCreate = pData == null || pData.size < 8
                    initRecreateStatus()
                    // A null reply leaves the old list in place but still counts as needing
                    // regeneration; if any returned book has haveChangeBook set, a one-button
                    // notice says stock changes updated the bag.
                    pData?.apply {
                        adapter.setNewData(this)

                        if (any { it.haveChangeBook }) {
                            val content = DialogContent()
                            content.title = "书袋更新提醒"
                            content.content = "因库存变动，当前推荐的书袋已更新。请重新确认。"
                            content.showCancelBtn = false
                            content.ok = "我知道了"
                            CommonDialogFragment.newInstance(content)
                                .show(supportFragmentManager, "CommonDialogFragment")
                        }

                    }
                    // The heartbeat starts after the first successful list load, even when that
                    // list is short or null.
                    if (timer == null)
                        startTimer()
                }
            })
    }

    /**
     * Asks the server to regenerate the unconfirmed order with no parameters, then reloads the
     * list with the progress dialog; the new list decides again whether reCreate stays on.
     */
    private fun recreateOrder() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            1,
            null,
            null,
            Urls.RECREATE_UNCONFIRM_ORDER,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    getBookListInBag(true)
                }
            })
    }

    /**
     * Only a successful stock check moves on to the receiving-info screen, carrying the order id,
     * sequence and service card id, and logs a confirmNext event; a failure just shows the server
     * message.
     */
    private fun checkOrderStock() {
        val map = ArrayMap<String, Any>()
        map["orderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            1,
            map,
            null,
            Urls.CHECK_ORDER_STOCK,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    IntentHelper.showConfirmReceiveInfoActivity(
                        applicationContext,
                        bagOrderId,
                        sequence,
                        userServiceCardId
                    )
                    TrackingData.getInstance().dataTrackingStorage(
                        applicationContext,
                        TrackingData.getInstance().confirmNext, "", ""
                    )
                }
            })
    }

    /**
     * Unlike the other requests here, the order id goes in the fourth argument array rather than
     * the parameter map. On success the summary shows the description, the age range and the saved
     * amount, which is passed through subZeroAndDot in its toString form and prefixed with the
     * yuan sign.
     */
    private fun confirmInfo() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            arrayOf(bagOrderId.toString()),
            Urls.CONFIRM_INFO,
            object : RequestHelper.OnDataBack<ConfirmInfoBean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(
                    pData: ConfirmInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.apply {
                        tv_name.text = pData.babyDes
                        tv_age_range.text = "年龄段：${pData.ageRange}岁"
                        tv_price.text = "¥${AppUtil.subZeroAndDot(pData.saveMoney.toString())}"
                        sd_img.setActualImageResource(pData.img)
                    }
                }
            })
    }

    /**
     * Loads the item shown in the list header; until it arrives, or if the reply is null, the
     * header keeps its layout defaults.
     */
    private fun getBookBox() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_BOOK_BOX,
            object : RequestHelper.OnDataBack<ReadBookBean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.apply {
                        setHeader(pData)
                    }
                }
            })
    }

    /**
     * Replaced by the exit confirmation, so the back key never finishes the activity directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Stops the heartbeat and releases the wake lock taken in startTimer.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    /**
     * Delivered on the main thread because it updates views; after a book swap it reloads the
     * summary and list without a progress dialog, and the list reload re-evaluates reCreate and
     * the stock-change notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReplaceBook(params: EventBusNotice.ReplaceBook) {
        confirmInfo()
        getBookListInBag(false)
    }

    /**
     * Finishes this screen whenever a ConfirmBagSuccess event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmBagSuccess(params: EventBusNotice.ConfirmBagSuccess) {
        finish()
    }

    override fun getActionBarBackgroundColor(): Int = 0
    override fun showBackBtn(): Boolean = true
    override fun isImmerse(): Boolean = true
    override fun registerEventbus(): Boolean = true
    override fun showActionBar(): Boolean = true
    override fun getLayoutId(): Int = R.layout.activity_confirm_bag_v2
    override fun getActionBarTitle(): String = "确认书袋"
}
