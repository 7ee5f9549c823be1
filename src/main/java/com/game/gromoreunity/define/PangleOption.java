/*
 * Holds extra ad options; only AllowPopupNotify starts true, and both strings start empty.
 */
package com.game.gromoreunity.define;

public class PangleOption {
    public boolean IsPaid = false; // 是否要设置付费用户
    public boolean AllowPopupNotify = true; // 推送，默认为true
    public String ExtraData = ""; // 穿山甲额外参数
    public String Keywords = ""; // 关键词
}
