/*
 * Renders a list of book bags and routes taps on them to the right next screen. Each row shows
 * either one large image or a strip of up to four book covers, plus a status label whose colours
 * come from labelColor. Tapping a status-0 bag leads to one of three outcomes. If
 * setHasPaused(true) was called, the tap only shows a notice. Otherwise it calls CHECK_CONFIRM_V2
 * and then shows the server's message or opens the confirm screen or the baby info and course
 * screen. Any other status opens the bag detail screen. Dialogs need mContext to be a
 * FragmentActivity and requests need an Activity; a BaseActivity context also gets a progress
 * dialog around each request.
 */
package com.ixtanex.kangarooread.member.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.member.entity.BookBagBean
import com.ixtanex.kangarooread.member.entity.CheckConfirmBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.mxy.fpshadowlayout.FpShadowLayout

/**
 * Starts with an empty mutable list, so rows appear only once the host supplies data through the
 * base adapter.
 */
class BagV2Adapter : CommonAdapter<BookBagBean>(R.layout.item_bag_list, mutableListOf()) {

    /**
     * Read on every tap of a status-0 bag; while false, taps go straight to the server check.
     */
    private var hasPaused = false

    init {
        // The position indexes data directly, and every branch reads the bag's id and sequence at
        // tap time.
        setOnItemClickListener { _, _, position ->
            if (data[position].status == 0) {
                if (hasPaused) {
                    showResumeDialog()
                } else {
                    checkConfirmBag(position)
                }
            } else {
                IntentHelper.showBagDetailActivity(mContext, data[position].id, data[position].sequence)
            }
        }
    }

    /**
     * Has no effect on bound rows; it only changes how later taps of status-0 bags are handled.
     */
    fun setHasPaused(pHasPaused: Boolean){
        hasPaused = pHasPaused
    }

    override fun convert(helper: BaseViewHolder, item: BookBagBean?) {
        item?.let{
            // setGone shows the view when the flag is true and hides it otherwise, so the
            // conditions are complementary. The image shows only for status 0 with a non-empty
            // bagImage, and the cover strip and tip show in every other case. For example, status
            // 0 with an empty bagImage shows the strip and tip.
            helper.setGone(R.id.bg_img,it.status == 0 && it.bagImage.isNotEmpty())
                    .setGone(R.id.rv_bag_book,it.status != 0 || it.bagImage.isEmpty())
                    .setGone(R.id.tv_confirm_tip,it.status != 0 || it.bagImage.isEmpty())
            val imageView: SimpleDraweeView = helper.getView(R.id.bg_img)
            // The image is sized to the screen width less 30dp.
            showImage(imageView, it.bagImage, BaseActivity.screenWidth - ConvertUtils.dp2px(30f))

            val lm = LinearLayoutManager(mContext)
            lm.orientation = LinearLayoutManager.HORIZONTAL
            // Holders are recycled, so the horizontal layout manager is attached only on first
            // bind; the new one built above is discarded on later binds.
            if(helper.getView<RecyclerView>(R.id.rv_bag_book).layoutManager == null){
                helper.getView<RecyclerView>(R.id.rv_bag_book).layoutManager = lm
            }
            helper.getView<RecyclerView>(R.id.rv_bag_book).run {
                // A fresh inner adapter is built on every bind. It drops type-3 books and keeps
                // the first four of the rest, so six books with one of type 3 show the first four
                // of the remaining five.
                this.adapter = object : CommonAdapter<ReadBookBean>(R.layout.item_single_book, it.bookVos.filter { item -> item.type != 3 }.take(4)) {

                    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                        if (item != null) {
                            helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
                        }
                    }

                }
                // A frozen RecyclerView drops scroll calls and touch events, so the cover strip
                // cannot be scrolled by the user.
                isLayoutFrozen = true
            }

            // Unknown or missing labelColor values fall back to the same shadow as "success" and
            // "info".
            val shadowColor = when(it.labelColor){
                "success"->Color.parseColor("#BAD7D7D7")
                "danger"->Color.parseColor("#baffd4d4")
                "normal"->Color.parseColor("#BAFFD771")
                "info"->Color.parseColor("#BAD7D7D7")
                else->Color.parseColor("#BAD7D7D7")
            }
            helper.getView<FpShadowLayout>(R.id.shadow_status).setShadowColor(shadowColor)

            // The count text is built from bookCount, so 5 gives "共5本". The label background and
            // text colour use the same keys as the shadow, and unknown keys again match "info".
            helper.setText(R.id.tv_bag_status, it.statusStr)
                    .setText(R.id.tv_sequence, it.sequence.toString())
                    .setText(R.id.tv_book_count, "共${it.bookCount}本")
                    .setText(R.id.tv_confirm_tip, it.tip)

                    .setBackgroundRes(R.id.tv_bag_status,when(it.labelColor){
                        "success"->R.drawable.bg_status_info
                        "danger"->R.drawable.bg_status_error
                        "normal"->R.drawable.bg_like_list
                        "info"->R.drawable.bg_status_info
                        else->R.drawable.bg_status_info
                    })
                    .setTextColor(R.id.tv_bag_status,when(it.labelColor){
                        "success"-> Color.parseColor("#666666")
                        "danger"-> Color.parseColor("#FFFFFF")
                        "normal"-> Color.parseColor("#75310E")
                        "info"-> Color.parseColor("#666666")
                        else-> Color.parseColor("#666666")
                    })
        }
    }

    /**
     * An informational notice only: both callbacks are empty, so tapping the single button just
     * closes it.
     */
    private fun showResumeDialog(){
        if(mContext is FragmentActivity) {
            val dialogContent = DialogContent().apply {
                title = "订阅服务已暂停"
                content = "你已申请了暂停订阅服务，无法确认书袋。请先申请恢复订阅。"
                showCancelBtn = false
                ok = "知道了"
            }
            val fragment = CommonDialogFragment.newInstance(dialogContent)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickCancel() {}
                        override fun onClickOk() {}
                    })
            fragment.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * Shows the server's message. The cancel button is hidden, so the nextStep navigation runs
     * when the user taps "知道了".
     */
    private fun showDialog(title:String,nextStep:Boolean,position: Int,needCourse:Boolean,needBabyInfo:Boolean){
        if(mContext is FragmentActivity) {
            val dialogContent = DialogContent().apply {
                this.title = title
                content = ""
                showCancelBtn = false
                ok = "知道了"
            }
            val fragment = CommonDialogFragment.newInstance(dialogContent)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        // This repeats the routing in checkConfirmBag. needCourse chooses between
                        // the two screens, and needBabyInfo becomes the "1"/"0" flag.
                        override fun onClickOk() {
                            if(nextStep){
                                if(!needCourse){
                                    IntentHelper.showConfirmBagActivity(mContext,data[position].id,data[position].sequence,data[position].userServiceCardId)
                                }else{
                                    IntentHelper.showBabyInfoAndCourseActivity(mContext,if(needBabyInfo) "1" else "0",if(!needCourse) "0" else "1",data[position].id.toString(),data[position].userServiceCardId.toString())
                                }
                            }
                        }
                        override fun onClickCancel() {}
                    })
            fragment.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * The cancel button ("不等了") cancels the wish list and then continues to confirmation, while OK
     * only closes the dialog.
     */
    private fun showAppointmentBlockDialog(position:Int){
        if(mContext is FragmentActivity) {
            val dialogContent = DialogContent().apply {
                title = "当前书袋帮您提前采购的心愿单绘本还没准备好，是否等待"
                gravity = Gravity.CENTER
                content = ""
                showCancelBtn = true
                ok = "我再等等"
                cancel = "不等了"
            }
            val fragment = CommonDialogFragment.newInstance(dialogContent)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickCancel() {
                            cancelWishList(position)
                        }
                        override fun onClickOk() {}
                    })
            fragment.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * Nothing is sent unless mContext is an Activity. The progress dialog is dismissed in both
     * callbacks before anything else runs.
     */
    private fun cancelWishList(position:Int){
        if(mContext is Activity){
            if(mContext is BaseActivity){
                (mContext as BaseActivity).showProgressDialog()
            }
            // The request is sent with no arguments to CANCEL_WISH_LIST.
            RequestHelper.doBaseRequest<Boolean>(mContext as Activity,0,null,null, Urls.CANCEL_WISH_LIST,object: RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, pHasMore: Boolean?, DataCount: String?) {
                    if(mContext is BaseActivity){
                        (mContext as BaseActivity).dismissProgressDialog()
                    }
                    // Any non-null result, true or false, opens the confirm screen; only a null
                    // result stops here.
                    if(pData != null){
                        IntentHelper.showConfirmBagActivity(mContext,data[position].id,data[position].sequence,data[position].userServiceCardId)
                    }
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if(mContext is BaseActivity){
                        (mContext as BaseActivity).dismissProgressDialog()
                    }
                    // A null failure status shows no message.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
        }
    }

    // Asks the server whether the bag can be confirmed, then shows its message or opens the next step
    private fun checkConfirmBag(position: Int){
        if(mContext is Activity){
            if(mContext is BaseActivity){
                (mContext as BaseActivity).showProgressDialog()
            }
            // The bag id is sent as the only element of a one-element string array.
            RequestHelper.doBaseRequest<CheckConfirmBean>(mContext as Activity,0,null,Array(1,init = {data[position].id.toString()}), Urls.CHECK_CONFIRM_V2,object: RequestHelper.OnDataBack<CheckConfirmBean>{
                override fun onData(pData: CheckConfirmBean?, pHasMore: Boolean?, DataCount: String?) {
                    if(mContext is BaseActivity){
                        (mContext as BaseActivity).dismissProgressDialog()
                    }
                    // A null response only dismisses the progress dialog.
                    pData?.let{
                        // A non-empty message defers navigation to the dialog's OK button, while
                        // an empty message acts on nextStep at once. In this branch needCourse is
                        // true whenever the course screen opens, so its course flag is always "1".
                        if (it.message.isNotEmpty()){
                            showDialog(it.message,it.nextStep,position,it.needCourse,it.needBabyInfo)
                        }else{
                            if (it.nextStep){
                                if(!it.needCourse){
                                    IntentHelper.showConfirmBagActivity(mContext,data[position].id,data[position].sequence,data[position].userServiceCardId)
                                }else{
                                    IntentHelper.showBabyInfoAndCourseActivity(mContext,if(it.needBabyInfo) "1" else "0",if(!it.needCourse) "0" else "1",data[position].id.toString(),data[position].userServiceCardId.toString())
                                }
                            }
                        }
                    }
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if(mContext is BaseActivity){
                        (mContext as BaseActivity).dismissProgressDialog()
                    }
                    // The server's failure message is shown as a short toast, and a null status
                    // shows nothing.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
        }
    }

}
