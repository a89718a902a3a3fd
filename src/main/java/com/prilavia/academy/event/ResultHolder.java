/*
 * Pairs an event payload with the OrderEventBus event type it belongs to; the type is fixed at
 * construction, while the payload can later be replaced through setData.
 */
package com.prilavia.academy.event;

/**
 * 事件返回包装类
 */
public class ResultHolder {
    // 事件类型
    private OrderEventBus.OrderEventType callback;

    private Object data;

    public ResultHolder(Object orderDetail, OrderEventBus.OrderEventType callback) {
        this.data = orderDetail;
        this.callback = callback;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public OrderEventBus.OrderEventType getCallback() {
        return callback;
    }

    public Object getData() {
        return data;
    }
}
