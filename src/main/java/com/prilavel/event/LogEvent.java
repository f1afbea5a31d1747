package com.prilavel.event;

/**
 * @ClassName LogEvent
 * @Description 日志更新事件
 *
 */
public class LogEvent {
    /**
     * Carries no data; receivers reload log entries themselves after receiving it.
     */
    public LogEvent() {
    }
}
