/*
 * Holds user profile values for SDK setup; Gender defaults to "unknow", Age to 0, and CustomInfo
 * stays null until set.
 */
package com.game.gromoreunity.define;

import java.util.Map;

public class ConfigUserInfo {
    public String UserID = "";  // 用户信息
    public String Gender = "unknow"; // 性别，默认为unknow
    public int Age = 0; // 年龄，默认为0
    public String Channel = ""; // 渠道
    public String SubChannel = ""; // 子渠道
    public String Group = ""; // 分组
    public Map<String, String> CustomInfo = null; // 自定义信息
}
