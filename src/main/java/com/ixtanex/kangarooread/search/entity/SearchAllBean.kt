/*
 * Carries the combined search response as a result count and a list for each category: books, book
 * lists, courses, posts, creators and circles. Counts and lists are separate fields, so nothing
 * here keeps a count equal to its list's size. All fields start at zero or empty.
 */
package com.ixtanex.kangarooread.search.entity

import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.map.entity.LocalCircleBean

class SearchAllBean {
    var bookListNum: Int = 0      //搜索图书列表结果数
    var campaignNum: Int = 0      //搜索大咖课结果数
    var talkTalkNum: Int = 0
    var writerPagesNum: Int = 0   //搜索讲者结果数
    var circleNum: Int = 0    //搜索社区结果数
    var bookInfoNum: Int = 0    //搜索图书结果数
    var bookInfoVos: List<SearchBook> = ArrayList()   //图书搜索信息
    var bookListVos: List<BookBean> = ArrayList()     //图书列表搜索信息
    var campaignVos: List<CampaignBean> = ArrayList() //大咖课搜索信息
    var talkTalkVos: List<PostBean> = ArrayList()     //帖子搜索信息
    var writerPages: List<WriterPageBean> = ArrayList() //讲者信息
    var nearCircleVos: List<LocalCircleBean> = ArrayList() //社区
}
