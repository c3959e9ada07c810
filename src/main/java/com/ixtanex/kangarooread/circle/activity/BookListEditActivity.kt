/*
 * Loads a book list's current cover, title and introduction from the server, fills the edit form,
 * and sends the edited values back. When the screen is created, the id from the intent drives a
 * fetch, and its result fills the fields and wires the click handlers. Picking a picture stores a
 * local path in localImage. On submit, a non-empty path is compressed and uploaded first, and the
 * upload callback sends the edit with the returned image; otherwise the existing cover address is
 * reused. A successful edit posts an event and closes the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CompressUploadImage
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_book_list_edit.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class BookListEditActivity : CommonActivity(), CompressUploadImage.OnCompressUploadListener {

    /**
     * Read once on first access; a missing extra yields 0, which is still sent as the list id in
     * both requests.
     */
    private val bookId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Stays null until the fetch returns data. While it is null, submitting without a new picture
     * does nothing.
     */
    private var bookBean: BookBean? = null

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "编辑书单信息"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_list_edit
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fetch runs on every onCreate, so the form is reloaded from the server after
        // recreation.
        getGoodsListInfo()
    }

    private fun getGoodsListInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bookId.toString()), Urls.GET_BOOK_LIST_INFO,
            object : RequestHelper.OnDataBack<BookBean> {
                override fun onData(pData: BookBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Null data on success leaves the form empty and never calls init, so the
                    // submit button gets no click handler.
                    pData?.let {
                        bookBean = pData
                        init(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }

            })
    }

    private fun updateGoodsListInfo(image: String, title: String, introduction: String) {
        // Only the title is checked for emptiness; a title of spaces passes, and an empty
        // introduction is sent as is.
        if (title.isEmpty()) {
            AppUtil.showShort("请输入书单标题")
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["bookListId"] = bookId
        params["coverPicture"] = image
        params["title"] = title
        params["introduction"] = introduction
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.EDIT_BOOK_LIST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The returned Boolean is not inspected, so any success callback counts as a
                    // successful edit. The event is posted before finish so other screens can
                    // refresh.
                    EventBus.getDefault().post(EventBusNotice.EditBookListSuccess(""))
                    finish()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }

            })
    }

    private fun init(pData: BookBean) {
        et_title.text = Editable.Factory.getInstance().newEditable(pData.title)
        et_introduce.text = Editable.Factory.getInstance().newEditable(pData.introduction)
        // The counter shows only the current length followed by a slash, e.g. "42/".
        tv_current_count.text = "${et_introduce.text.toString().length}/"
        sd_book_list.setImageURI(pData.coverPicture)
        et_introduce.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                tv_current_count.text = "${s?.length?: 0}/"
            }

        })

        fl_image.setOnClickListener {
            // The request code 11111 must match the one checked in onActivityResult, or the picked
            // picture is ignored.
            Constants.showChooseImagesActivity(this, 1, true, 11111)

        }
        btn.setOnClickListener {
            // A non-empty localImage means a new cover was picked. Compression runs in a
            // background coroutine, and the edit request is sent later from onUploadImageFinish.
            if (localImage.isNotEmpty()) {
                GlobalScope.launch {
                    uploadImage.compressImage(mutableListOf(localImage), this@BookListEditActivity)
                }
            } else {
                bookBean?.let {
                    updateGoodsListInfo(it.coverPicture, et_title.text.toString(), et_introduce.text.toString())
                }
            }

        }
    }

    /**
     * Empty means no new cover was chosen; only onActivityResult sets it.
     */
    var localImage: String = ""
    val uploadImage: CompressUploadImage by lazy {
        CompressUploadImage(applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 11111 && data != null) {
            // On Android 11 and later the picker result is read as one uri string under result_uri
            // and resolved to a path. Earlier versions read a list of paths under result, and only
            // the first is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                showProgressDialog()
                val uri = Uri.parse(data.getStringExtra("result_uri"))
                // Resolve the picked content uri to a file path off the main thread
                CoroutineScope(Dispatchers.IO).launch {
                    val audioPath = ChooseAudioUtils(applicationContext).getPath(applicationContext, uri)
                    // Assigned from the IO thread, so a submit tapped before this finishes still
                    // sees the previous value.
                    localImage = audioPath
                    withContext(Dispatchers.Main) {
                        dismissProgressDialog()
                        sd_book_list.setImageURI("file://$audioPath")
                    }
                }
            } else {
                val uris = data.getStringArrayListExtra("result")
                if (uris != null && uris.isNotEmpty()) {
                    Logs.loge("debug", "path:${uris[0]}")
                    localImage = uris[0]
                    sd_book_list.setImageURI("file://${uris[0]}")
                }
            }
        }
    }

    override fun onUploadImageStart() {
        showProgressDialog()
    }

    override fun onUploadImageFinish(array: Array<String?>) {
        dismissProgressDialog()
        // The edit is sent only when the first uploaded address is non-empty; otherwise the dialog
        // closes with no message and nothing is saved.
        if (array.isNotEmpty() && !array[0].isNullOrEmpty())
            updateGoodsListInfo(array[0]!!, et_title.text.toString(), et_introduce.text.toString())
    }
}
