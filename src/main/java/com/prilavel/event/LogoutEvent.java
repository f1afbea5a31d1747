package com.prilavel.event;

/**
 * @ClassName LogoutEvent
 * @Description 用户退出登录事件
 *
 */
public class LogoutEvent {
    /**
     * Carries no data; receivers clear any user-bound state on receipt.
     */
    public LogoutEvent() {
    }
}
