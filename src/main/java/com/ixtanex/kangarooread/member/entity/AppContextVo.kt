package com.ixtanex.kangarooread.member.entity

class AppContextVo{
    /**
     * Size and color are kept as given; no unit or format is checked here.
     */
    var size = 0//字体大小
    var content: String = ""//文字内容
    var color: String = ""//颜色
}
