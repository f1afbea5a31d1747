package com.prilavel.event;

/**
 * @ClassName LoginEvent
 * @Description 用户更改登录事件
 *
 */
public class LoginEvent {
    /**
     * Carries no data; receivers read current login state from wherever it is stored.
     */
    public LoginEvent() {
    }
}
