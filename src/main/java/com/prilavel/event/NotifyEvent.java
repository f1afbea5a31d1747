package com.prilavel.event;

/**
 * @ClassName NotifyEvent
 * @Description 发送通知事件
 *
 */
public class NotifyEvent {
    /**
     * Carries no data; receivers decide what notification content to show.
     */
    public NotifyEvent() {
    }
}
