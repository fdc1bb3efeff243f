/*
 * Action parsed from JSON as a type string and an item. The type string is mapped to ActionType on
 * every access, and validate checks the item only for the deep-link and URL kinds.
 */
package app.message.model;

import app.message.error.ValidationException;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Action implements Serializable
{

    @SerializedName("type")
    private String type;
    @SerializedName("item")
    private String item;

    public String getItem() {
        return item;
    }

    /**
     * Converted on each call; an unrecognised or null type yields UNKNOWN.
     */
    public ActionType getActionType()
    {
        return ActionType.fromValue(type);
    }

    public void validate() throws ValidationException
    {
        // OPEN_IN_APP and UNKNOWN match no case, so they pass with any item, including null.
        switch (getActionType())
        {
            case DEEP_LINK:
                if (item == null)
                {
                    throw ValidationException.nullOrEmpty("item");
                }
                break;
            case OPEN_URL:
                if (item == null)
                {
                    throw ValidationException.nullOrEmpty("item");
                }
                if (!item.startsWith("http"))
                {
                    throw ValidationException.invalid("item");
                }
                break;
        }
    }

}
