/*
 * Adds the action, priority label, sound name and icon URL to a push's title and body.
 * sendNotification reads each optional field only after its has-check, and the priority label is
 * mapped through Priority.fromLabel.
 */
package app.push;

import app.message.model.Action;
import app.push.button.Priority;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotification extends PushContent implements Serializable {

    @SerializedName("action")
    private Action action;

    @SerializedName("priority")
    private String priority;

    @SerializedName("sound")
    private String sound;

    @SerializedName("icon")
    private String icon;

    public Action getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public Priority getPriorityLevel() {
        return Priority.fromLabel(priority);
    }

    public String getSound() {
        return sound;
    }

    public boolean hasAction() {
        return action != null;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    /**
     * Labels other than exactly NORMAL or HIGH, such as "high", map to UNKNOWN and are ignored,
     * and so is the literal label UNKNOWN.
     */
    public boolean hasValidPriority() {
        return priority != null && getPriorityLevel() != Priority.UNKNOWN;
    }

    public boolean hasSound() {
        return sound != null;
    }

}
