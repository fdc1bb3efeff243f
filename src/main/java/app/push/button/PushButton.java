/*
 * Gson-mapped action button whose text and action addButtons turns into a notification action;
 * buttons missing either are skipped.
 */
package app.push.button;

import app.message.model.Action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushButton implements Serializable {

    @SerializedName("text")
    private String text;

    @SerializedName("action")
    private Action action;

    @SerializedName("identifier")
    private String identifier;

    public Action getAction() {
        return action;
    }

    public String getText() {
        return text;
    }
}
