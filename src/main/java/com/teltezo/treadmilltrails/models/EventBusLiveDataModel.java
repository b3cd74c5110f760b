package com.teltezo.treadmilltrails.models;

import com.teltezo.treadmilltrails.global.EventBusLiveDataType;

/**
 * One event on the shared event bus: what happened and what it happened to.
 */
public class EventBusLiveDataModel {
    private EventBusLiveDataType type;
    private Object data;

    public EventBusLiveDataType getType() {
        return type;
    }

    public void setType(EventBusLiveDataType type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
