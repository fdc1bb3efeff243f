/* Stand-in for the Gemius SDK's BaseEvent: an audience event of one type. */
package com.gemius.sdk.audience;

public abstract class BaseEvent {
    public enum EventType { FULL_PAGEVIEW, ACTION }

    protected EventType eventType;

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
