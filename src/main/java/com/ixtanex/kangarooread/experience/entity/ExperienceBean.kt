/*
 * Describes one experience card with button text and a redirect target.
 */
package com.ixtanex.kangarooread.experience.entity

class ExperienceBean {

    var btnTxt = ""
    var content = ""
    var redirectType = 0 //0 h5 1 书单id
    var redirectUrl = ""
    var title = ""
}
