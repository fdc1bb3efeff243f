/*
 * Button appearance parsed from JSON: label, colours, corner radius and an enabled flag. validate
 * checks nothing when the button is disabled. When it is enabled, validate requires text and both
 * colours, checks that the colours are in hex form, and rejects a negative radius.
 */
package app.message.model.element;

import app.message.error.ValidationException;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Pattern;

public class ButtonStyle implements Serializable
{

    @SerializedName("text")
    private String text;
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("color")
    private String buttonColor;
    @SerializedName("corner_radius")
    private int cornerRadius;
    @SerializedName("is_enabled")
    private boolean enabled;

    public String getColor() {
        return buttonColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void validate() throws ValidationException
    {
        // A disabled button passes whatever its values, so the getters may return null when
        // isEnabled is false.
        if (enabled)
        {
            // The null checks come before the pattern match because matcher throws on a null
            // input.
            if (text == null)
            {
                // Only null is rejected; an empty string passes.
                throw ValidationException.nullOrEmpty("text");
            }
            if (textColor == null)
            {
                throw ValidationException.nullOrEmpty("textColor");
            }
            if (buttonColor == null)
            {
                throw ValidationException.nullOrEmpty("buttonColor");
            }
            final Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
            if (!pattern.matcher(textColor).matches())
            {
                throw ValidationException.invalid("textColor");
            }
            if (!pattern.matcher(buttonColor).matches())
            {
                throw ValidationException.invalid("buttonColor");
            }
            // An absent radius defaults to 0, which passes.
            if (cornerRadius < 0)
            {
                throw ValidationException.negative("cornerRadius");
            }
        }
    }

}
