/*
 * Holds app settings for ad SDK setup; logging starts on, the test entry starts off, and
 * LocalExtra starts as an empty map.
 */
package com.game.gromoreunity.define;

import java.util.HashMap;
import java.util.Map;

public class GMAdInfo {
    public String AppID = ""; // 应用ID
    public String AppName = ""; // 应用名称
    public boolean IsDebug = true; // 是否开启日志（默认为true）
    public boolean OpenAdnTest = false; // 是否开启平台测试入口（默认为false）

    public Map<String, Object> LocalExtra = new HashMap<String, Object>(); // 初始化额外参数
}
