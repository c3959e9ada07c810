/*
 * Video playback states: IDLE (空闲), ISPLAY, ISPAUSE and ISPREPARE (准备).
 */
package com.ixtanex.kangarooread.utils.video;

public enum VideoStatus {
    /** 空闲 */
    IDLE,
    ISPLAY,
    ISPAUSE,
    /** 准备 */
    ISPREPARE;
}
