/*
 * Builds a static introduction page from the fragment arguments: a headline of several lines, an
 * optional author card, and two optional string lists shown in RecyclerViews. onCreateView copies
 * the arguments into fields before calling super, and initView then reads only those fields to
 * fill each section and show or hide it. Each list section and the author card are hidden when
 * their data is empty, so the layout collapses instead of showing blank headers.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.utils.IntentHelper

class GetIntroduceV2Fragment : BaseFragment() {

    /**
     * Headline lines from the "LIST" argument, which initView joins with newlines.
     */
    private val descStrList = arrayListOf<String>()

    /**
     * Rows for the introduce list, read from "LIST_".
     */
    private val courseDescList = arrayListOf<String>()

    /**
     * Rows for the outline list, read from "LIST__".
     */
    private val preifDescList = arrayListOf<String>()

    /**
     * Stays 0 when the "id" argument is absent; it is passed to the author's page when the card is
     * tapped.
     */
    private var authorId: Int = 0

    private var authorAvatar: String = ""

    private var authorName: String = ""

    private var authorDesc: String = ""

    /**
     * Both adapters start with empty lists and get their rows through setNewData in initView.
     */
    private val adapterIntroduce by lazy { IntroduceAdapter(arrayListOf()) }

    private val adapterOutline by lazy { OutlineAdapter(arrayListOf()) }

    override fun initData() {

    }

    override fun initView(view: View) {
        val insert = StringBuffer()
        // The lines are joined without a trailing newline: ["a", "b", "c"] gives "a\nb\nc", and an
        // empty list leaves the title blank.
        descStrList.forEachIndexed { index, s ->
            insert.append(s)
            if (index != descStrList.size - 1) {
                insert.append("\n")
            }
        }
        requireView().findViewById<android.widget.TextView>(R.id.tv_title).text = insert
        // The author card and its divider are hidden only when the avatar, name and description
        // are all empty; any one non-empty value shows the whole card.
        if (authorAvatar.isEmpty() && authorName.isEmpty() && authorDesc.isEmpty()) {
            requireView().findViewById<android.widget.LinearLayout>(R.id.ll_author_layout).visibility = View.GONE
            requireView().findViewById<android.view.View>(R.id.view_author).visibility = View.GONE
        } else {
            requireView().findViewById<android.widget.LinearLayout>(R.id.ll_author_layout).visibility = View.VISIBLE
            requireView().findViewById<android.view.View>(R.id.view_author).visibility = View.VISIBLE
            requireView().findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.sd_author_avatar).setImageURI(authorAvatar)
            requireView().findViewById<android.widget.TextView>(R.id.tv_author_name).text = authorName
            requireView().findViewById<android.widget.TextView>(R.id.tv_author_desc).text = authorDesc
            requireView().findViewById<android.widget.LinearLayout>(R.id.ll_author_layout).setOnClickListener {
                IntentHelper.showUserHomeV2Activity(context, authorId)
            }
        }
        // The introduce header and list appear only when there are rows; otherwise both are set to
        // GONE.
        if (courseDescList.isNotEmpty()) {
            requireView().findViewById<android.widget.TextView>(R.id.tv_introduce).visibility = View.VISIBLE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_introduce).visibility = View.VISIBLE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_introduce).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_introduce).adapter = adapterIntroduce
            adapterIntroduce.setNewData(courseDescList)
        } else {
            requireView().findViewById<android.widget.TextView>(R.id.tv_introduce).visibility = View.GONE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_introduce).visibility = View.GONE
        }
        // The outline section also has a divider view, which is shown or hidden together with its
        // header and list.
        if (preifDescList.isNotEmpty()) {
            requireView().findViewById<android.widget.TextView>(R.id.tv_outline).visibility = View.VISIBLE
            requireView().findViewById<android.view.View>(R.id.view_outline).visibility = View.VISIBLE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_outline).visibility = View.VISIBLE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_outline).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_outline).adapter = adapterOutline
            adapterOutline.setNewData(preifDescList)
        } else {
            requireView().findViewById<android.widget.TextView>(R.id.tv_outline).visibility = View.GONE
            requireView().findViewById<android.view.View>(R.id.view_outline).visibility = View.GONE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_outline).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each list is cleared and refilled only when its key is present, so a missing key keeps
        // the list's current contents.
        arguments?.let {
            if (it.getSerializable("LIST") != null) {
                descStrList.clear()
                descStrList.addAll(it.getSerializable("LIST") as MutableList<String>)
            }
            if (it.getSerializable("LIST_") != null) {
                courseDescList.clear()
                courseDescList.addAll(it.getSerializable("LIST_") as MutableList<String>)
            }
            if (it.getSerializable("LIST__") != null) {
                preifDescList.clear()
                preifDescList.addAll(it.getSerializable("LIST__") as MutableList<String>)
            }
            // A missing string key keeps the field's previous value, which starts out empty.
            it.getString("image")?.let { image -> authorAvatar = image }
            it.getString("name")?.let { name -> authorName = name }
            it.getString("content")?.let { desc -> authorDesc = desc }
            authorId = it.getInt("id", 0)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_get_introduce_v2
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

}
