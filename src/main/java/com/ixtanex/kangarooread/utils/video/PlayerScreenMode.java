/*
 * Two screen modes for the video player: full screen and small screen.
 */
package com.ixtanex.kangarooread.utils.video;

public enum PlayerScreenMode {
    /** 全屏 */
    FULL_SCREEN,

    /** 小屏 */
    SMALL_SCREEN
}
