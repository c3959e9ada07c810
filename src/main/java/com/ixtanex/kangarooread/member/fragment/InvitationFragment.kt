/*
 * Shows one invitation image taken from a `ShareBean` passed as the serializable "bean" argument.
 * `onCreateView` stores the bean before handing off to the base class. `initView` then loads the
 * bean's `img` into the image view, resized to 320×440dp. Without a bean, nothing is loaded.
 */
package com.ixtanex.kangarooread.member.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.member.entity.ShareBean
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

class InvitationFragment : SimpleFragment() {



    private var shareBean: ShareBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_invitation
    }

    override fun initData() {
    }


    override fun initView(view: View?) {

        shareBean?.apply {
            var uri = Uri.parse(img)
            // The 320×440dp target is converted to pixels for the current screen density before
            // Fresco resizes the image.
            showResizeImg(uri, 
                this@InvitationFragment.view!!.findViewById<SimpleDraweeView>(R.id.img),
                ConvertUtils.dp2px(320f), ConvertUtils.dp2px(440f)
            )
        }

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.apply {
            this.getSerializable("bean")?.apply {
                // A "bean" holding any other `Serializable` type throws `ClassCastException` here.
                shareBean = this as ShareBean
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
