// Stand-in for the Aliyun video player (not served): facts about the prepared media.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private final int duration;

    public MediaInfo(int duration) {
        this.duration = duration;
    }

    /** Duration in ms, 0 when unknown. */
    public int getDuration() {
        return duration;
    }
}
