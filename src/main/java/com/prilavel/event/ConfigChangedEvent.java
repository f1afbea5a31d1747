package com.prilavel.event;

/**
 * @ClassName ConfigChangedEvent
 * @Description 配置信息更改事件
 *
 */
public class ConfigChangedEvent {
    /**
     * Carries no data; receivers only learn that settings changed and must reload them.
     */
    public ConfigChangedEvent() {
    }
}
