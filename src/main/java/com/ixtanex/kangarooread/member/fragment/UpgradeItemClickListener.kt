/*
 * Routes popup item taps back to the fragment by position: 0 opens the upgrade screen, 1 triggers
 * blockMissionAlert, and any other position is ignored.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.utils.OnItemClickListener

class UpgradeItemClickListener constructor(
        private val fragment: MeV2Fragment
) : OnItemClickListener {

    override fun OnItemClick(position: Int) {
        when (position) {
            0 -> fragment.jumpUpgradeActivity()
            1 -> fragment.blockMissionAlert()
            else -> {

            }
        }
    }
}
