/*
 * Aggregates one customized page: assigned book groups, authors, award works, themes, text and
 * image.
 */
package com.ixtanex.kangarooread.experience.entity

class BookCustomizedBean {
    var appAssignedBookListVoList: MutableList<AssignedBookVoBean> = ArrayList()
     var authors: MutableList<AuthorBean> = ArrayList()
     var awardWinningWorks: MutableList<AwardBean> = ArrayList()
     var bookListIds: MutableList<Int> = ArrayList()
    var content = ""
    var img = ""
     /**
      * Plain ids; no code here keeps them matched to themeVoList.
      */
     var theme: MutableList<Int> = ArrayList()
     var themeVoList: MutableList<ThemeBean> = ArrayList()
     var title = ""
}
