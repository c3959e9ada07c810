// Stand-in for the Aliyun video player (not served): the player type the factory hands out.
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
