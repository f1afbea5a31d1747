package com.prilavel.event;

/**
 * @ClassName UpdateEvent
 * @Description 有更新版本事件
 *
 */
public class UpdateEvent {
    /**
     * Carries no data; receivers must look up the new version details themselves.
     */
    public UpdateEvent() {
    }
}
