/*
 * Shows one of two modes for a post, picked by the FLAG extra. In the read-only mode it fetches
 * the saved mood and shows it. In the input mode the user picks a mood, may type text and add
 * images, then submits. On submit, selected images go through CompressUploadImage on an IO
 * coroutine. The strings it returns in onUploadImageFinish feed setMood, which sends the reply. On
 * success, setMood broadcasts SyncMood over EventBus and closes the screen. The selected mood is
 * read from adapterMood's data at click time and again when the request succeeds, so the selection
 * must not change in between.
 */
package com.ixtanex.kangarooread.circle.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.adapter.ImageAdapter
import com.ixtanex.kangarooread.circle.adapter.MoodAdapter
import com.ixtanex.kangarooread.circle.entity.MoodBean
import com.ixtanex.kangarooread.circle.entity.MoodDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CompressUploadImage
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.android.synthetic.main.activity_set_mood.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class SetMoodActivity : CommonActivity(),
    TextWatcher,
    CompressUploadImage.OnCompressUploadListener {
    /**
     * Request code handed to ImageAdapter and checked again in onActivityResult, so both must use
     * this same value for picked images to be accepted.
     */
    private val RESULT_ADD_IMAGE = 1001

    /**
     * Missing extra gives 0; the value is sent to both endpoints and carried in the SyncMood
     * event.
     */
    private val postId: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    private val type: Int by lazy {
        intent.getIntExtra("TYPE", 0)
    }

    /**
     * True selects the read-only mode, where the saved mood is fetched instead of the mood list.
     */
    private val isSet: Boolean by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    /**
     * Built from the application context; results come back through this activity's listener
     * callbacks.
     */
    private val uploadImage: CompressUploadImage by lazy {
        CompressUploadImage(applicationContext)
    }

    private val adapterMood: MoodAdapter by lazy {
        MoodAdapter()
    }

    private val adapterImage: ImageAdapter by lazy {
        ImageAdapter(RESULT_ADD_IMAGE)
    }

    /**
     * Both grids are set up before the mode branch because both modes fill them. Read-only mode
     * removes the mood click listener so nothing can be selected. It leaves tv_content and
     * rv_image visibility to getMoodDetail's response. Only input mode seeds the image grid with
     * defaultImage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMoodList()
        initImageList()
        if (isSet) {
            getMoodDetail()
            adapterMood.onItemClickListener = null
            et_content.visibility = View.GONE
            tv_content_count.visibility = View.GONE
            tv_btn.visibility = View.GONE
        } else {
            initEditText()
            getMoodList()
            adapterImage.addImage(adapterImage.defaultImage)
            tv_content.visibility = View.GONE
            et_content.visibility = View.VISIBLE
            tv_content_count.visibility = View.VISIBLE
            tv_btn.visibility = View.VISIBLE
        }
        setOnClick()
    }

    private fun setOnClick() {
        // A selected mood is required; without one only a toast appears. With images,
        // compressImage runs on Dispatchers.IO and the flow resumes in onUploadImageFinish.
        // Without images, setMood is called at once with an empty list.
        tv_btn.setOnClickListener {
            //set mood
            val bean = adapterMood.data.firstOrNull { it.select == true }
            if (bean == null)
                AppUtil.showShort("请选择心情")
            else {
                //set mood image
                if (adapterImage.realData.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        uploadImage.compressImage(
                            adapterImage.realData,
                            this@SetMoodActivity
                        )
                    }
                } else {
                    setMood(mutableListOf())
                }
            }
        }
    }

    private fun initEditText() {
        et_content.addTextChangedListener(this)
    }

    private fun initMoodList() {
        // Four columns with 22dp spacing converted to pixels; the column count is passed to the
        // decoration too and must match the layout manager.
        rv_mood.layoutManager = GridLayoutManager(applicationContext, 4)
        rv_mood.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(22f), 4, false))
        rv_mood.adapter = adapterMood
    }

    private fun initImageList() {
        rv_image.layoutManager = GridLayoutManager(applicationContext, 3)
        rv_image.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 3, false))
        rv_image.adapter = adapterImage
    }

    /**
     * Loads the selectable moods into adapterMood. A null payload leaves the grid unchanged, and a
     * failure only shows the server message. The dialog is dismissed on both paths.
     */
    private fun getMoodList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_MOOD_LIST,
            object :
                RequestHelper.OnDataBack<List<MoodBean>> {
                override fun onData(
                    pData: List<MoodBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.apply {
                        adapterMood.setNewData(this)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(this.message)
                    }
                }
            })
    }

    /**
     * Optional fields are added only when present. For example, no text and no images gives a map
     * with just moodId, postId and type. moodId falls back to 0 if no mood is selected.
     */
    private fun setMood(image: MutableList<String>) {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        val content = et_content.text.toString()
        if (content.isNotEmpty()) {
            map["content"] = content
        }
        val bean = adapterMood.data.firstOrNull { it.select }
        map["moodId"] = bean?.moodId ?: 0
        map["postId"] = postId
        if (image.isNotEmpty()) {
            map["imageList"] = image
        }
        map["type"] = type
        RequestHelper.doBaseRequest(
            this@SetMoodActivity,
            1,
            map,
            null,
            Urls.ADD_DYNAMIC_REPLY,
            object :
                RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Runs for any non-null result, false included. The event is posted and the
                    // screen finished only if a mood is still selected in the adapter.
                    pData?.apply {
                        val moodData = adapterMood.data.firstOrNull { it.select }
                        if (moodData != null) {
                            EventBus.getDefault().post(
                                EventBusNotice.SyncMood(
                                    "",
                                    postId,
                                    type,
                                    moodData.moodUrl
                                )
                            )
                            finish()
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(this.message)
                    }
                }

            })
    }

    /**
     * Read-only path. The detail is turned into a single MoodBean so the same mood grid can
     * display it. Content text and the image grid are shown or hidden depending on whether the
     * response has them.
     */
    private fun getMoodDetail() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["postId"] = postId
        map["type"] = type
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.GET_DYNAMIC_REPLY,
            object : RequestHelper.OnDataBack<MoodDetailBean> {
                override fun onData(pData: MoodDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.apply {
                        val bean = MoodBean()
                        bean.moodUrl = this.moodUrl
                        bean.desc = this.desc
                        adapterMood.setNewData(mutableListOf(bean))
                        if (this.content.isNotEmpty()) {
                            tv_content.visibility = View.VISIBLE
                            tv_content.text = this.content
                        } else {
                            tv_content.visibility = View.GONE
                        }
                        if (this.imageUrls.isNotEmpty()) {
                            rv_image.visibility = View.VISIBLE
                            adapterImage.setNewData(this.imageUrls)
                        } else {
                            rv_image.visibility = View.GONE
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(this.message)
                    }
                }

            })
    }

    /**
     * Cancelled picks, other request codes and missing or empty "result" lists are ignored. Each
     * returned entry is appended to the image grid in order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ADD_IMAGE && data != null) {
            val list = data.getStringArrayListExtra("result")
            if (list != null && list.isNotEmpty()) {
                list.forEach {
                    adapterImage.addImage(it)
                }
            }
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * The counter shows the current length over 200. For example, 37 typed characters gives
     * "37/200". Nothing here limits the input.
     */
    override fun afterTextChanged(p0: Editable?) {
        if (p0 != null)
            tv_content_count.text = "${p0.length}/200"
        else
            tv_content_count.text = "0/200"
    }

    /**
     * Returns 0 as the action bar background color.
     */
    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "心情记录"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_mood
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * The dialog opened here is closed in onUploadImageFinish.
     */
    override fun onUploadImageStart() {
        showProgressDialog()
    }

    /**
     * Null entries are dropped before the reply is sent. For example, [a, null, b] becomes [a, b].
     * An empty array dismisses the dialog without calling setMood, so nothing is sent.
     */
    override fun onUploadImageFinish(array: Array<String?>) {
        dismissProgressDialog()
        if (array.isNotEmpty()) {
            val list = array.filterNotNull()
            setMood(list.toMutableList())
        }
    }

    /**
     * Returns false; this screen only posts to EventBus and does not register to receive events.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

}
