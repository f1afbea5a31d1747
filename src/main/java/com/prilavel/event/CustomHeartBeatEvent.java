package com.prilavel.event;

/**
 * @ClassName CustomHeartBeatEvent
 * @Description 自定义心跳事件
 *
 */

public class CustomHeartBeatEvent {
  /**
   * Carries no data; its arrival alone marks a custom heartbeat tick.
   */
  public CustomHeartBeatEvent() {}
}
