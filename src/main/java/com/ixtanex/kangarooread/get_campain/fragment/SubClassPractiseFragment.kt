/*
 * Shows a status image and message for a sub-class's practise exercise, chosen from the course
 * bean's haveExercise and finishExercise flags. The bean arrives through newInstance arguments, is
 * read in onCreateView and drawn by setView from initView; setData replaces it later and redraws.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean

class SubClassPractiseFragment : BaseFragment() {

    companion object {

        fun newInstance(
            getCourseDetailBean: GetCourseDetailBean
        ): SubClassPractiseFragment {

            val args = Bundle().apply {
                putSerializable("bean", getCourseDetailBean)
            }

            val fragment = SubClassPractiseFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Stays null if the arguments hold no bean; in that case setView leaves the layout unchanged.
     */
    private var getCourseDetailBean : GetCourseDetailBean?= null

    override fun getLayoutId(): Int {
        return R.layout.fragment_subclass_practise
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            (it.getSerializable("bean") as? GetCourseDetailBean)?.let {
                getCourseDetailBean = it
            }
        }


        return super.onCreateView(inflater, container, savedInstanceState)

    }



    override fun initView(view: View) {
        setView()
    }

    override fun initData() {

    }

    /**
     * Called by SubClassAudioFragment after an EventBus update; the fragment's view must already
     * exist.
     */
    fun setData(getCourseDetailBean : GetCourseDetailBean){
        this.getCourseDetailBean = getCourseDetailBean
        setView()
    }

    /**
     * Three outcomes: no exercise shows the no-practise image and message; with an exercise the
     * practise image shows, and finishExercise picks the message, so haveExercise true and
     * finishExercise true gives the completed message.
     */
    private fun setView(){
        if(getCourseDetailBean!= null){
            if(!getCourseDetailBean!!.haveExercise){
                view!!.findViewById<AppCompatImageView>(R.id.iv).setImageResource(R.mipmap.ic_no_practise)
                view!!.findViewById<TextView>(R.id.tv).text = "本节无练习，\n休息一下，陪陪家人吧～"
            }else{
                view!!.findViewById<AppCompatImageView>(R.id.iv).setImageResource(R.mipmap.ic_practise)

                if(getCourseDetailBean!!.finishExercise){
                    view!!.findViewById<TextView>(R.id.tv).text = "太棒了，您已完成本小节练习～"
                }else{
                    view!!.findViewById<TextView>(R.id.tv).text = "趁热打铁巩固本小节知识吧～"
                }
            }
        }
    }

}
