package com.calnonia.core.model;

/**
 * An app-wide event posted on the EventBus: its type code says what happened, data carries what
 * the receivers need (an object, or the adapter position set with setPosition).
 */
public class EventMessage {

    private int type;
    private Object data;
    private String tag;
    private String extra;
    private int position = -1;
    private long updateDataTime;

    public EventMessage(int type) {
        this.type = type;
        this.updateDataTime = System.currentTimeMillis();
    }

    public EventMessage(int type, Object data) {
        this(type);
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The type code, under the name some receivers use. */
    public int getCode() {
        return type;
    }

    public int getEventType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPosition() {
        return position;
    }

    /** The adapter row the event is about; it is also the event's data. */
    public void setPosition(int position) {
        this.position = position;
        this.data = position;
    }

    /** When the event was made. */
    public long getUpdateDataTime() {
        return updateDataTime;
    }

    @Override
    public String toString() {
        return "EventMessage{type=" + type + ", tag=" + tag + ", extra=" + extra + ", position=" + position + ", data=" + data + "}";
    }
}
