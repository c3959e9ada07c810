/*
 * Lets a member report damaged books from one bag order and, if the parcel switch is on, a damaged
 * parcel. The bag's unbought books fill ReportDamageAdapter under a header that holds the switch
 * and the parcel photo grid. On submit the form is validated, confirmed in a dialog, and every
 * chosen photo is uploaded to the object store. A CountDownLatch holds one count for each selected
 * book that needs photos, plus one for the parcel. A background coroutine waits on it and then
 * posts the report, using the URLs gathered by the upload callbacks. Picked images come back
 * through onActivityResult, routed by addImgPosition.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.entity.BagOrderInfoBean
import com.ixtanex.kangarooread.member.adapter.UploadAdapter
import com.ixtanex.kangarooread.member.entity.BadProductsBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.suke.widget.SwitchButton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch

class ReportDamageActivity : BaseListActivity() {
    /**
     * Inflated against the list's parent so layout params resolve, but not attached;
     * adapter.addHeaderView in onCreate attaches it.
     */
    private val headerView: View by lazy { val builder = layoutInflater
            builder.inflate(R.layout.header_report_damage, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
            }



    private val ossClient: AliYunPutClient by lazy { AliYunPutClient(applicationContext) }

    private fun initHeaderView() {
        initPackageDamageReportRecyclerView()
        initSwitchButton()
    }

    /**
     * Fresco resource URI of the add tile; every image list holds this exact string as a marker,
     * and all photo counts filter it out by equality.
     */
    val defaultAddImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_add_damage_image}"

    /* Express package pictures */
    private var packageDamageImgs: MutableList<String> = mutableListOf(defaultAddImg)

    /* Uploaded express package picture URLs */
    private var realPackageDamageImgs: MutableList<String> = mutableListOf(defaultAddImg)

    /**
     * The adapter holds the packageDamageImgs list itself, so changes to that list need only a
     * notify call.
     */
    private val packageDamageAdapter: UploadAdapter by lazy { UploadAdapter(ConvertUtils.dp2px(60f), packageDamageImgs) }

    private fun initPackageDamageReportRecyclerView() {
        //相册点击事件

        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        headerView.findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView).layoutManager = layoutManager
        // This guard keeps the decoration from being added a second time if this setup runs again.
        if (headerView.findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView).itemDecorationCount == 0) {
            headerView.findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
        }
        headerView.findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView).adapter = packageDamageAdapter

        packageDamageAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter.data[position] == defaultAddImg) {
                // -1 tells onActivityResult that the picks are package images.
                addImgPosition = -1
                // Asks for at most 9 minus the real photos already chosen, e.g. 4 chosen lets 5
                // more be picked.
                Constants.showChooseImagesActivity(this, maxImageCount - packageDamageImgs.filter { it != defaultAddImg }.size, false, 11111)
            }
        }
        packageDamageAdapter.setOnItemChildClickListener { adapter, view, position ->
            packageDamageImgs.removeAt(position)
            // After a removal the list may drop below nine entries, and then the add tile is put
            // back.
            onImageListChanges(packageDamageImgs)
            packageDamageAdapter.notifyDataSetChanged()
        }

    }

    private fun initSwitchButton() {
        // Only shows or hides the parcel photo area; validation, upload and submit each read the
        // switch state again.
        headerView.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).setOnCheckedChangeListener { view, isChecked ->
            headerView.findViewById<View>(R.id.ll_backage_report_damage_imgs).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // Child clicks from a book row change its bean first and then rebind only that row, so
        // convert redraws it from the bean.
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            val bean = adapter.data[position]
            // the header view shifts adapter positions by one
            val realPosition = position + 1
            when (view.id) {
                R.id.ll_checkbox_report -> {
                    // Toggling selection also shows or hides the row's form, through setGone in
                    // convert.
                    bean.selected = !bean.selected
                    adapter.notifyItemChanged(realPosition)
                }
                R.id.tv_damage_type_1 -> {
                    // Type 1 rows need neither text nor photos; types 2 and 99 need both at
                    // validation, and only those rows upload images.
                    bean.damageType = 1
                    adapter.notifyItemChanged(realPosition)
                }
                R.id.tv_damage_type_2 -> {
                    bean.damageType = 2
                    adapter.notifyItemChanged(realPosition)
                }
                R.id.tv_damage_type_99 -> {
                    bean.damageType = 99
                    adapter.notifyItemChanged(realPosition)
                }
                else -> {
                }
            }
        }
        return adapter
    }

    /**
     * Defaults to 0 when the launching intent carries no id.
     */
    private val bagOrderId by lazy { intent.getIntExtra("id", 0) }

    private val adapter: ReportDamageAdapter by lazy { ReportDamageAdapter(this, mutableListOf()) }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemWithBorderV2Decoration(com.blankj.utilcode.util.ConvertUtils.dp2px(10f), 0, 0)
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "报损"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Adapter position of the book row whose add tile was tapped, including the header offset;
     * data index is this minus 1. -1 stands for the package tile in the header.
     */
    var addImgPosition = 0
    /**
     * The add tile is dropped above this size and the chooser's quota is computed from it.
     */
    var maxImageCount = 9
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F8F8F8"))
        (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The list is loaded once, so paging and pull-to-refresh are switched off, and onRefresh
        // and onLoadmore stay empty.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)


        setCoverLayout(R.layout.cover_report_damage)
        setCoverLayoutGravity(Gravity.BOTTOM)
        // Submit runs checkVaild first; only an empty message opens the confirmation dialog.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.btn_submit_report_damage_submit).setOnClickListener {
            val error = checkVaild()
            if (!TextUtils.isEmpty(error)) {
                AppUtil.showShort(error)
            } else {
                popVisible()
            }
        }
        adapter.addHeaderView(headerView)
        initHeaderView()

        AppUtil.addBottomFooter(applicationContext, ConvertUtils.dp2px(150f), adapter)

        getBookListInBag()


    }


    private fun popVisible() {
        val isPackageDamageReport = headerView.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).isChecked
        val selectedList = adapter.data.filter { it.selected }
        // The dialog text reports how many books are selected, e.g. three selected books end it
        // with 3本绘本.
        val contentStr = """一个书袋仅支持1次报损，
请仔细核对是否已报损完毕！
已报损：${selectedList.size}本绘本""".trimMargin()

        val dialogContent = DialogContent()
        dialogContent.title = "是否确认提交？"
        dialogContent.content = contentStr
        dialogContent.ok = "提交"
        val dialog = CommonDialogFragment.newInstance(dialogContent)
        // Confirming starts uploadImages; cancel only closes the dialog.
        dialog.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                uploadImages()
            }

            override fun onClickCancel() {
            }
        }).show(
                supportFragmentManager, "CommonDialogFragment")
    }

    /* Upload package image hint dialog */
    private fun UploadPackageImagePopVisible() {
        val dialogContent = DialogContent()
        dialogContent.title = "请在报损页面最上方选择与快递有关并上传包装照片"
        dialogContent.content = ""
        dialogContent.showCancelBtn = false
        dialogContent.ok = "知道了"
        val dialog = CommonDialogFragment.newInstance(dialogContent)
        dialog.show(
                supportFragmentManager, "CommonDialogFragment")

    }


    /**
     * Returns an empty string when the form is valid, otherwise a single message. return@forEach
     * only moves on to the next book, so the last failing book's message wins. A book with empty
     * text gets only the text message, since its photo check is skipped. A missing parcel photo
     * returns at once, and having no selected book replaces any book message.
     */
    private fun checkVaild(): String {
        var bookCount = 0
        var errorMsg = ""
        adapter.data.forEach {
            if (it.selected) {
                bookCount += 1
            }
            if (it.selected && it.damageType != 1) {
                //检查损坏描述
                if (TextUtils.isEmpty(it.damageText)) {
                    // Type 2 words the message as 破损 and any other type as 报损.
                    errorMsg = "请填写《${it.saleTitle}》的${if (it.damageType == 2) "破损" else "报损"}说明"
                    return@forEach
                }
                //检查图片
                val hasImg = it.damageImgs.filter { img -> img != defaultAddImg }
                if (hasImg.isEmpty()) {
                    errorMsg = "请上传《${it.saleTitle}》的${if (it.damageType == 2) "破损" else "报损"}图片"
                }
            }
        }
        val isPackageDamageReport = headerView.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).isChecked
        if (isPackageDamageReport) {
            // all is true for a list that holds only the add tile, so the parcel needs at least
            // one real photo.
            if (packageDamageImgs.all { it == defaultAddImg }) {
                return "请上传快递外包装照片"
            }
        }
        if (bookCount == 0) {
            errorMsg = "请至少选择一本绘本进行报损"
        }
        return errorMsg
    }


    /**
     * Created anew on each submit in uploadImages and counted down by the parcel callbacks and
     * DamageImageUploadCallback, which is why it is public.
     */
    var countDownLatch: CountDownLatch? = null
    /**
     * Lets only the first parcel upload failure count down; it is guarded by the same lock as the
     * success path.
     */
    private var packageUploadFailed = false
    private fun uploadImages() {
        showProgressDialog()
        val isPackageDamageReport = headerView.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).isChecked
        // Example: books of type 2, 99 and 1 are selected and the parcel switch is on; the type 1
        // book is skipped, giving a count of 3.
        var countDownLatchCount = adapter.data.filter { it.selected && it.damageType != 1 }.count()
        if (isPackageDamageReport) {
            countDownLatchCount += 1
        }
        Logs.loge("debug", "countDownLatchCount: $countDownLatchCount")
        // A count of 0, e.g. only type 1 books and no parcel, lets await return at once, so the
        // report is posted without uploads.
        countDownLatch = CountDownLatch(countDownLatchCount)
        if (isPackageDamageReport) {
            /* Upload package pictures */
            realPackageDamageImgs.clear()
            // Reset on each submit so a failure from an earlier attempt does not block this one's
            // countdown.
            packageUploadFailed = false
            val hasImg = packageDamageImgs.filter { it != defaultAddImg }
            // All parcel uploads add to realPackageDamageImgs, so a single countdown happens when
            // its size reaches the real photo count, e.g. on the third success for 3 photos.
            hasImg.forEach {
                ossClient.putImage(it, "resource/damage/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        if (request != null) {
                            // Callbacks may arrive on other threads; the lock keeps each add and
                            // its size comparison together, so two callbacks cannot both see the
                            // full size.
                            synchronized(realPackageDamageImgs) {
                                realPackageDamageImgs.add(Constants.getImageDomain() + request.objectKey)
                                Logs.loge("debug", "包裹报损:${Constants.getImageDomain() + request.objectKey}")
                                Logs.loge("debug", "包裹报损:${realPackageDamageImgs.size} / ${packageDamageImgs.filter { it != defaultAddImg }.size}")
                                if (packageDamageImgs.filter { it != defaultAddImg }.size == realPackageDamageImgs.size) {
                                    Logs.loge("debug", "包裹报损全部完毕")
                                    countDownLatch?.countDown()
                                }
                            }

                        } else {
                            AppUtil.showShort("图片上传失败")
                        }
                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        AppUtil.showShort("图片上传失败")
                        synchronized(realPackageDamageImgs) {
                            if (!packageUploadFailed) {
                                packageUploadFailed = true
                                countDownLatch?.countDown()
                            }
                        }
                    }
                })
            }
        }
        // Uses the same filter as the latch count, so each counted book gets exactly one callback
        // that can count it down.
        adapter.data.filter { it.selected && it.damageType != 1 }.forEach { item: ReadBookBean ->
            // One callback per book, so its failure counts down once for the book.
            val callback = DamageImageUploadCallback(item, this)
            item.damageImgs.filter { it != defaultAddImg }.forEach {
                ossClient.putImage(it, "resource/damage/", callback)
            }
        }
        // await blocks a GlobalScope worker, not the main thread. A failure counts down in place
        // of a success, so the report may then be posted with only the URLs that did arrive.
        GlobalScope.launch {
            countDownLatch?.await()
            Logs.loge("debug", "finish-------")
            addDamageReport()
        }
    }


    /**
     * Loads the bag's books by bagOrderId and keeps those whose bought flag is false; a null
     * payload leaves the list empty but still hides the progress dialog.
     */
    private fun getBookListInBag() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bagOrderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_BAG_ORDER_INFO, object : RequestHelper.OnDataBack<BagOrderInfoBean> {
            override fun onData(pData: BagOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    adapter.setNewData(pData.bookVos.filter { !it.bought })
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Builds one entry for each selected book from its type, uploaded URLs, id, title and text,
     * with 1 as the fifth argument. When the switch is on, it adds a parcel entry with type 0, id
     * 0 and 2 as the fifth argument. Type 1 books pass whatever realUploadImgs they already hold,
     * since none were uploaded for them.
     */
    private fun addDamageReport() {
        val badProducts: MutableList<BadProductsBean> = mutableListOf()
        val isPackageDamageReport = headerView.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).isChecked

        adapter.data.filter { it.selected }.forEach {
            badProducts.add(BadProductsBean(it.damageType, it.realUploadImgs, it.id, it.saleTitle, 1, it.damageText))
        }
        if (isPackageDamageReport) {
            badProducts.add(BadProductsBean(0, realPackageDamageImgs, 0, "", 2, ""))
        }
        val params: MutableMap<String, Any> = ArrayMap()
        params["bagOrderId"] = bagOrderId
        params["badProducts"] = badProducts
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.ADD_DAMAGE_REPORT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("报损成功")
                // The screen closes only after the server accepts the report; on failure it stays
                // open with the server's message.
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }


    /**
     * Keeps the add tile only while there is room. For example, 5 photos gain the tile and 10
     * entries lose it. A list of exactly nine entries, such as 9 photos, or 8 photos plus the
     * tile, is left as it is.
     */
    fun onImageListChanges(list: MutableList<String>) {
        if (list.size > maxImageCount) {
            if (list.contains(defaultAddImg)) {
                list.remove(defaultAddImg)
            }
        } else if (list.size < maxImageCount) {
            if (!list.contains(defaultAddImg)) {
                list.add(defaultAddImg)
            }
        }
    }

    /**
     * Routes picked paths by addImgPosition: -1 means the parcel grid, and 1 or more is a book
     * row's adapter position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11111 is the request code passed to the image chooser from the book rows and the package tile.
        if (resultCode == Activity.RESULT_OK && requestCode == 11111 && data != null) {
            val list = data.getStringArrayListExtra("result")
            if (list != null && list.isNotEmpty()) {
                if (addImgPosition == -1) {
                    // New paths are inserted where the add tile sits, so it stays last, e.g. [a,
                    // add] plus [b, c] gives [a, b, c, add]; normalizing then drops the tile if
                    // the list passed nine.
                    packageDamageImgs.addAll(packageDamageImgs.indexOf(defaultAddImg), list)
                    onImageListChanges(packageDamageImgs)
                    packageDamageAdapter.notifyDataSetChanged()
                } else if (addImgPosition - 1 >= 0) {
                    // The data index is the adapter position minus the header; when the list has
                    // no add tile, the paths are appended.
                    val indexOfDefaultAddImg = adapter.data[addImgPosition - 1].damageImgs.indexOf(defaultAddImg)
                    if (indexOfDefaultAddImg != -1) {
                        adapter.data[addImgPosition - 1].damageImgs.addAll(indexOfDefaultAddImg, list)
                    } else {
                        adapter.data[addImgPosition - 1].damageImgs.addAll(list)
                    }

                    // Takes the adapter position itself, and the rebind normalizes the add tile
                    // through onImageListChanges.
                    adapter.notifyItemChanged(addImgPosition)
                }
            }

        }
    }
}
