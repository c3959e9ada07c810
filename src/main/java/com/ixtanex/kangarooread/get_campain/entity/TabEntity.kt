package com.ixtanex.kangarooread.get_campain.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of a CommonTabLayout: its title and the two icons (0 for none).
 */
class TabEntity(var title: String, var selectedIcon: Int, var unSelectedIcon: Int) : CustomTabEntity {
    /**
     * The fields are vars, so the title and icons can change after the tabs are built. The layout
     * reads them through these getters.
     */
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
