package com.prilavel.event;

/**
 * @ClassName MPSubscribeEvent
 * @Description 订阅事件
 *
 */

public class MPSubscribeEvent {
  /**
   * Carries no data; only signals that a subscription happened, without details.
   */
  public MPSubscribeEvent() {}
}
