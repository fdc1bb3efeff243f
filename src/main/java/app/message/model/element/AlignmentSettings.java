/*
 * Alignment option parsed from JSON as a string plus an enabled flag; the string is resolved to
 * Alignment when read.
 */
package app.message.model.element;

import app.message.model.option.Alignment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlignmentSettings implements Serializable
{

    @SerializedName("alignment")
    private String alignment;
    @SerializedName("is_enabled")
    private boolean enabled;

    public Alignment getAlignment() {
        return Alignment.fromValue(alignment);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Replaces only a null or unrecognised value with RIGHT; a valid LEFT is kept.
     */
    public void useDefaultAlignment()
    {
        if (getAlignment() == Alignment.UNKNOWN)
        {
            alignment = Alignment.RIGHT.getValue();
        }
    }

}
