package com.prilavel.event;

/**
 * @ClassName SendEvent
 * @Description 发送短信事件
 *
 */
public class SendEvent {
    /**
     * Carries no data; receivers fetch the message to send from their own state.
     */
    public SendEvent() {
    }
}
