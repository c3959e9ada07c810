// Stand-in for the Aliyun video player (not served): kinds of info the player reports.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    BufferedPosition,
    AudioCodecNotSupport,
    AudioDecoderDeviceError
}
