/*
 * Describes a granted reward: name, count, and custom data that is null by default.
 */
package com.game.gromoreunity.define;

import java.util.Map;

public class Reward {
    public String Name = ""; // 奖励名称
    public int Count = 0; // 奖励数量
    public Map<String, String> CustomData = null; // 自定义数据
}
