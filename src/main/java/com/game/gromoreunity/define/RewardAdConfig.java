/*
 * Settings for requesting a rewarded ad; strings start empty, numbers at 0, IsMute false, and
 * CustomData null until set.
 */
package com.game.gromoreunity.define;

import java.util.Map;

public class RewardAdConfig {
    public String UnitID = ""; // 广告位ID
    public float Volume = 0; // 音量
    public boolean IsMute = false; // 是否静音
    public String RewardName = ""; // 奖励名称
    public int RewardCount = 0; // 奖励数量
    public String UserID = ""; // 用户ID
    public int Orientation = 0; // 屏幕方向，默认为0
    public Map<String, String> CustomData = null; // 自定义数据
}
