/*
 * Shows a set of feature tags fetched from the server and lets a logged-in user pick some or write
 * free text, then submits the choice. When the activity is created it loads the tags, appends a
 * local entry with id -999, and builds a flow layout from the list. Taps on the layout flip a
 * tag's selection, keep the list of selected ids in step with it, and show or hide the text field
 * when the -999 entry is tapped. The button then posts the selected ids and the text, and closes
 * the screen on success.
 */
package com.ixtanex.kangarooread.creator.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.creator.entity.CreatorTagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_creator_idea.*

class CreatorIdeaActivity : CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_creator_idea
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "我想了解"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    // Holds the loaded tags plus the appended -999 entry at the end. It is replaced as a whole
    // when the tags arrive, and the click listener indexes into it by position.
    private var tags: MutableList<CreatorTagBean> = mutableListOf()
    // Ids of the currently selected tags, in the order they were tapped. The -999 entry is never
    // added.
    private val tagIds: MutableList<Int> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts loading the tags. The layout is only built once the response arrives, so tags
        // stay empty and nothing is shown until then.
        getUserFeatureTags()

        tv_btn.setOnClickListener {
            // Submission needs at least one selected tag or some typed text; either is enough on
            // its own.
            if (tagIds.isEmpty() && et.text.toString().isEmpty()){
                AppUtil.showShort("请先选择标签")
                return@setOnClickListener
            }
            commitMyFeature()
        }

    }

    private fun setTabLayout() {
        // Builds each tag view from the current tags list. The adapter is created once per load,
        // and the click handler refreshes it.
        val tagAdapter: TagAdapter<CreatorTagBean> = object : TagAdapter<CreatorTagBean>(tags) {
            override fun getView(
                parent: FlowLayout,
                position: Int,
                item: CreatorTagBean?
            ): View {

                val tagView = LayoutInflater.from(this@CreatorIdeaActivity)
                    .inflate(R.layout.item_creator_tag, flowlayout, false) as TextView
                item?.let {
                    // mutate() gives this view its own copy of the background drawable, so setting
                    // stroke and fill here does not change other tag views that share the same
                    // resource.
                    val background = tagView.background.mutate() as GradientDrawable
                    // The -999 entry gets no visible stroke and uses a solid fill that switches
                    // between two fixed colour pairs.
                    if (item.id == -999) {
                        background.setStroke(0 , Color.WHITE)
                        if (!item.isSelected) {
                            background.setColor(Color.parseColor("#E5E5E5"))
                            tagView.setTextColor(Color.parseColor("#666666"))
                        } else {
                            background.setColor(Color.parseColor("#FFD556"))
                            tagView.setTextColor(Color.parseColor("#75310E"))
                        }
                    } else {
                        // Other tags cycle through five styles by position modulo 5. For example,
                        // position 7 fails the first two checks, and (7 - 2) % 5 == 0 picks the
                        // third style. Unselected tags only get a coloured stroke and text;
                        // selected ones are filled in the stroke colour with white text.
                        if (position % 5 == 0) {
                            background.setStroke(ConvertUtils.dp2px(0.5f), Color.parseColor("#FFB9B9"))
                            if (!item.isSelected) {
                                tagView.setTextColor(Color.parseColor("#FF9D9D"))
                            } else {
                                background.setColor(Color.parseColor("#FFB9B9"))
                                tagView.setTextColor(Color.WHITE)
                            }
                        } else if ((position - 1) % 5 == 0) {
                            background.setStroke(ConvertUtils.dp2px(0.5f), Color.parseColor("#9DA8FF"))
                            if (!item.isSelected) {
                                tagView.setTextColor(Color.parseColor("#9DA8FF"))
                            } else {
                                background.setColor(Color.parseColor("#9DA8FF"))
                                tagView.setTextColor(Color.WHITE)
                            }
                        } else if ((position - 2) % 5 == 0) {
                            background.setStroke(ConvertUtils.dp2px(0.5f), Color.parseColor("#25D99E"))
                            if (!item.isSelected) {
                                tagView.setTextColor(Color.parseColor("#25D99E"))
                            } else {
                                background.setColor(Color.parseColor("#25D99E"))
                                tagView.setTextColor(Color.WHITE)
                            }
                        } else if ((position - 3) % 5 == 0) {
                            background.setStroke(ConvertUtils.dp2px(0.5f), Color.parseColor("#FFCF41"))
                            if (!item.isSelected) {
                                tagView.setTextColor(Color.parseColor("#FFCF41"))
                            } else {
                                background.setColor(Color.parseColor("#FFCF41"))
                                tagView.setTextColor(Color.WHITE)
                            }
                        } else {
                            background.setStroke(ConvertUtils.dp2px(0.5f), Color.parseColor("#50B1FF"))
                            if (!item.isSelected) {
                                tagView.setTextColor(Color.parseColor("#50B1FF"))
                            } else {
                                background.setColor(Color.parseColor("#50B1FF"))
                                tagView.setTextColor(Color.WHITE)
                            }
                        }
                    }
                    tagView.text = it.name
                }

                return tagView
            }
        }
        flowlayout.adapter = tagAdapter
        // The listener receives the tapped position, which lines up with tags because the adapter
        // was built from that same list.
        flowlayout.setOnTagClickListener { _, i, _ ->
            tags[i].isSelected = !tags[i].isSelected
            // Only the -999 entry controls the text field: it is shown while that entry is
            // selected and hidden otherwise.
            if (tags[i].id == -999) {
               et.visibility = if (tags[i].isSelected) View.VISIBLE else View.GONE
            }
            // Redraws every tag so the flipped selection shows up in the colours chosen in
            // getView.
            flowlayout.adapter.notifyDataChanged()
            if (tags[i].id != -999){
                if (tags[i].isSelected) {
                    tagIds.add(tags[i].id)
                } else {
                    // Removes the id by value, dropping the first equal entry from the list.
                    tagIds.remove(tags[i].id)
                }
            }
            // Returning true marks the tap as handled.
            true
        }

    }

    private fun getUserFeatureTags() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.USER_FEATURE_TAGS,
            object : RequestHelper.OnDataBack<List<CreatorTagBean>> {

                override fun onData(
                    pData: List<CreatorTagBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let {
                        // The server list becomes the backing list, and the -999 entry is added to
                        // it so it always shows last. If pData is null, the list stays empty and
                        // no layout is built.
                        tags = it as MutableList<CreatorTagBean>
                        val bean = CreatorTagBean()
                        bean.id = -999
                        bean.name = "其他"
                        tags.add(bean)
                        setTabLayout()
                    }
                }

                // On failure, the dialog is closed and the server message is shown if there is
                // one; the tag area stays empty.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }


    private fun commitMyFeature() {
        // Users who are not logged in are sent to the login screen instead, with no request and no
        // progress dialog.
        if (BaseApplication.getInstance().isLogin) {
            showProgressDialog()
            val map: ArrayMap<String, Any?> = ArrayMap()

            // Each key is only put in the map when it has content, so the request can carry
            // content, tagIds or both. The button handler ensures at least one of them is present.
            if (et.text.toString().isNotEmpty()) { //0. 选择其他并且填写内容
                map["content"] = et.text.toString()
            }

            if (tagIds.isNotEmpty()) { //1.直接选择标签
                // The live tagIds list is placed in the map as it is, not a copy.
                map["tagIds"] = tagIds
            }

            RequestHelper.doBaseRequest(
                this,
                1,
                map,
                null,
                Urls.COMMIT_MY_FEATURE,
                object : RequestHelper.OnDataBack<Boolean> {

                    override fun onData(
                        pData: Boolean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        dismissProgressDialog()
                        AppUtil.showShort("提交成功")
                        // After a successful submit, the screen closes whatever value pData holds.
                        finish()
                    }

                    // On failure, the screen stays open with the current selection, so the user
                    // can try again.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }

                }
            )

        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }


}
