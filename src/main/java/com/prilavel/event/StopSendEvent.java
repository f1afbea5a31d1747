package com.prilavel.event;

/**
 * @ClassName StopSendEvent
 * @Description 停止发送短信事件
 *
 */
public class StopSendEvent {
    /**
     * Carries no data; receivers stop any sending currently in progress.
     */
    public StopSendEvent() {
    }
}
