/*
 * Base event sent for tracking, serialized by Gson under the SerializedName keys. The constructors
 * fix type and action, cut the label to 64 characters and copy the given params. Client, time and
 * the reserved params are filled later through the setters, before dispatch. equals compares all
 * of these but lets the two times differ by under 50 ms.
 */
package tracking;

import com.google.gson.annotations.SerializedName;

import app.events.custom.ClientType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public abstract class AnalyticsEvent implements Serializable {
    @SerializedName("type")
    public final String type;
    @SerializedName("params")
    public final HashMap<String, Object> params = new HashMap<>();
    @SerializedName("label")
    public final String label;
    @SerializedName("client")
    private HashMap<String, Object> client;
    @SerializedName("time")
    private Date time;
    @SerializedName("action")
    private final String action;

    public AnalyticsEvent(String type, String action, String label, EventParams params) {
        // A null EventParams passes a null map on, which leaves params empty.
        this(type, action, label, params != null ? params.getParams() : null);
    }

    public void setSource() {
        this.putParam(ReservedParam.SOURCE.getValue(), ClientType.MOBILE_APP.getValue());
    }

    public void setCustomEmail(String email) {
        this.putParam(ReservedParam.CUSTOM_EMAIL.getValue(), email);
    }

    /**
     * Throws for any key already present, not only reserved ones. So each setter below works once
     * per event, and fails if the caller's own params already used source, email or
     * customIdentify.
     */
    public final void putParam(String key, String value) {
        if (params.containsKey(key)) {
            throw new IllegalArgumentException("Param key: `"+key+"` is reserved. Please choose different key name.");
        }
        params.put(key, value);
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setClient(HashMap<String, Object> client) {
        this.client = client;
    }

    public AnalyticsEvent(String type, String action, String label, HashMap<String, Object> params) {
        this.type = type;
        this.label = truncate(label);
        this.action = action;
        if (params != null) {
            // Entries are copied, so later changes to the caller's map do not reach this event.
            this.params.putAll(params);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AnalyticsEvent)) return false;
        AnalyticsEvent event = (AnalyticsEvent) obj;
        // Both times must be set and differ by under 50 ms: 1000 and 1049 match, 1000 and 1050 do
        // not. Two distinct events without a time are never equal.
        return valuesEqual(type, event.getType()) &&
                valuesEqual(label, event.getLabel()) &&
                valuesEqual(action, event.getAction()) &&
                valuesEqual(params, event.getParams()) &&
                valuesEqual(client, event.getClient()) &&
                time != null && event.getTime() != null &&
                Math.abs(time.getTime() - event.getTime().getTime()) < 50;
    }

    public final boolean valuesEqual(Object object1, Object object2){
        // Null-safe: two nulls are equal, one null against a value is not.
        return (object2 == null && object1 == null) || ((object1 != null) && (object1.equals(object2)));
    }

    public void setCustomIdentify(String customIdentify) {
        this.putParam(ReservedParam.CUSTOM_IDENTIFY.getValue(), customIdentify);
    }

    public final String truncate(String value) {
        if (value != null) {
            // Keeps at most the first 64 chars, so a 100-char label becomes its first 64. Null
            // becomes the empty string, so label is never null.
            return value.substring(0, Math.min(value.length(), 64));
        }
        return "";
    }

    /**
     * Leaves out time, which equals matches within 50 ms, so equal events hash alike.
     */
    @Override
    public int hashCode() {
        // Type, action and label are all compared by equals, so events that are equal always hash
        // alike.
        return Objects.hash(type, action, label);
    }

    public String getAction() {
        return action;
    }

    public HashMap<String, Object> getClient() {
        return client;
    }

    public Date getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return " | Custom params: " + params.toString() + " | Action: " + action + " | Type: " + type + " | Label: " + label + " | Time: " + time;
    }

    public enum ReservedParam {
        SOURCE("source"),
        CUSTOM_IDENTIFY("customIdentify"),
        CUSTOM_EMAIL("email");

        private final String value;

        ReservedParam(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
