/*
 * Text run parsed from JSON with opacity, hex colour and size. validate fills in missing text,
 * then checks the other fields and throws on the first failure.
 */
package app.message.model.element;

import app.message.error.ValidationException;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Pattern;

public class TextStyle implements Serializable
{

    @SerializedName("text")
    private String text;
    @SerializedName("alpha")
    private float alpha;
    @SerializedName("color")
    private String color;
    @SerializedName("size")
    private int size;

    public float getAlpha() {
        return alpha;
    }

    public String getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public void validate() throws ValidationException
    {
        // Missing text becomes an empty string rather than an error. This runs before any check,
        // so getText is non-null once validate has run, even if a later check throws.
        if(text == null)
        {
            text = "";
        }
        if(alpha < 0 || alpha > 1)
        {
            throw ValidationException.invalid("textAlpha");
        }
        if(color == null)
        {
            throw ValidationException.nullOrEmpty("textColor");
        }

        final Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
        if (!pattern.matcher(color).matches())
        {
            throw ValidationException.invalid("textColor");
        }
        // Zero is rejected as well, so size must be at least 1; an absent size defaults to 0 and
        // fails.
        if(size <= 0)
        {
            throw ValidationException.negative("textSize");
        }
    }

}
