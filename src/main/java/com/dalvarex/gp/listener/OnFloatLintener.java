package com.dalvarex.gp.listener;

/**
 * Description : 悬浮球服务的回调，由 FloatViewService.FloatViewServiceBinder 实现
 */
public interface OnFloatLintener {
}
