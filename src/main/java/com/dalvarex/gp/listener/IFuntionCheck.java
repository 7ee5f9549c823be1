/*
 * Callback for the role check; code is 0 when the request or parsing fails.
 */
package com.dalvarex.gp.listener;

/**
 * Description : 角色选择后的检测结果（Status, Msg, Data）
 */
public interface IFuntionCheck {
    void check(int code, String msg, String orderInfo);
}
