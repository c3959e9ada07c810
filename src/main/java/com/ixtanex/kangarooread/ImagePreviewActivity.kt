/*
 * Shows a swipeable, full-screen gallery of image paths passed in the intent, and can save the
 * visible image to the device. The list is read lazily from the "IMAGE_LIST" extra with OSS
 * processing suffixes removed, and one ImageFragment is built per entry in the same order.
 * currentIndex starts from the "INDEX" extra and is updated on every page change, so the position
 * label and the save button both use it. Saving runs on an IO coroutine: it gets a Bitmap through
 * Fresco or from a local path, hands it to DownloadBitmap2LocalUtils, and recycles it once saving
 * succeeds.
 */
package com.ixtanex.kangarooread

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.member.fragment.ImageFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.ixtanex.kangarooread.utils.QRCodeUtil
import com.ixtanex.kangarooread.utils.fresco.getFrescoMainFile
import com.ixtanex.kangarooread.utils.qmui.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_image_preview.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImagePreviewActivity : SimpleActivity() {

    private var currentIndex: Int = 0
    private val fragments: MutableList<Fragment> = ArrayList()
    private val imageList by lazy {
        if (intent.getSerializableExtra("IMAGE_LIST") == null) {
            ArrayList<String>()
        } else {
            // 去掉 OSS 图片处理参数
            (intent.getSerializableExtra("IMAGE_LIST") as MutableList<String>).map {
                // Keeps the text before the first "?x-oss", so "a.jpg?x-oss-process=resize"
                // becomes "a.jpg"; paths without it stay unchanged.
                it.split("?x-oss")[0]
            }
        }
    }
    /**
     * The save button is shown unless the caller passes FLAG as false.
     */
    private val showDownload: Boolean by lazy {
        intent.getBooleanExtra("FLAG", true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_preview
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏更改黑色字体
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        BarUtils.addMarginTopEqualStatusBarHeight(actionbar)
        currentIndex = intent.getIntExtra("INDEX", 0)
        // The label is one-based, so INDEX 0 is shown as "1".
        tv_current_position.text = (currentIndex + 1).toString()
        tv_total_count.text = " / " + imageList.size
        actionbar.showEndText(showDownload)
        actionbar.setOnEndBtnClickListener(this)
        initData()
    }

    private fun initData() {
        // map is used only for its side effect, so fragments line up one-to-one with imageList
        // indices.
        imageList.map {
            val imageFragment = ImageFragment()
            val bundle = Bundle()
            bundle.putString("image", it)
            imageFragment.arguments = bundle
            fragments.add(imageFragment)
        }
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // This is set after the adapter is attached, so the starting page exists when the pager
        // moves to it.
        viewPager.currentItem = currentIndex
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                currentIndex = p0
                tv_current_position.text = (currentIndex + 1).toString()
            }

        })
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt when swiping back and forth.
        viewPager.offscreenPageLimit = 3
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.right_t -> {
                // An index past the end or an empty path shows the failure message instead of
                // starting a save.
                if ((imageList.size <= currentIndex) || (imageList[currentIndex].isEmpty())) {
                    AppUtil.showShort("下载失败")
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        var bitmap: Bitmap? = null
                        // Paths starting with "http" are fetched through Fresco; any other path is
                        // opened as a local image.
                        bitmap = if (imageList[currentIndex].startsWith("http") || imageList[currentIndex].startsWith("https")) {
                            getFrescoMainFile(
                                imageList[currentIndex]
                            )
                        } else {
                            val openImage = QRCodeUtil.openImage(imageList[currentIndex])
                            openImage
                        }
                        // If no bitmap was obtained, nothing is saved and no message is shown.
                        bitmap?.let {
                            DownloadBitmap2LocalUtils(applicationContext, object : DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
                                override fun onDownloadBitmapSuccess() {
                                    // The bitmap is recycled only from the success callback, after
                                    // it has been written.
                                    if (!it.isRecycled) {
                                        it.recycle()
                                    }
                                }
                            }).downloadBitmap(it)
                        }
                    }
                }
            }
        }
    }
}
