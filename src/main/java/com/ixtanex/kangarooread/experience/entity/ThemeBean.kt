/*
 * Holds one theme's id, name and image, as listed in BookCustomizedBean.themeVoList.
 */
package com.ixtanex.kangarooread.experience.entity

class ThemeBean {

    var id = 0
    var img = ""
    var name = ""

}
