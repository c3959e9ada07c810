package com.ixtanex.kangarooread.utils.video;

/**
 * Playback rates offered, from normal speed up to double speed.
 */
public enum Speed {
    /** 1倍速 */
    SPEED_1X,

    /** 1.25倍速 */
    SPEED_1_25X,

    /** 1.5倍速 */
    SPEED_1_5X,

    /** 2倍速 */
    SPEED_2X
}
