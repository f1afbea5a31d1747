package com.prilavel.event;

/**
 * @ClassName UserInfoChangedEvent
 * @Description 用户信息更新事件
 *
 */
public class UserInfoChangedEvent {
    /**
     * Carries no data; receivers reread user info after receiving it.
     */
    public UserInfoChangedEvent() {
    }
}
