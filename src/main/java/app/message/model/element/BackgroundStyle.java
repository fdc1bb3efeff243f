/*
 * Background colour and opacity parsed from JSON; validate requires an opacity from 0 to 1 and a
 * six-digit hex colour.
 */
package app.message.model.element;

import app.message.error.ValidationException;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.regex.Pattern;

public class BackgroundStyle implements Serializable
{

    @SerializedName("alpha")
    private float alpha;
    @SerializedName("color")
    private String color;

    public float getAlpha() {
        return alpha;
    }

    public String getColor() {
        return color;
    }

    public void validate() throws ValidationException
    {
        // Both bounds are inclusive: 0 and 1 pass, 1.5 fails. An absent alpha defaults to 0 and
        // passes.
        if(alpha < 0 || alpha > 1)
        {
            throw ValidationException.invalid("backgroundAlpha");
        }
        if(color == null)
        {
            throw ValidationException.nullOrEmpty("backgroundColor");
        }
        // Requires a leading # and exactly six hex digits: "#FFaa00" passes, while "#FFF" and
        // "FFaa00" fail.
        final Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
        if (!pattern.matcher(color).matches())
        {
            throw ValidationException.invalid("backgroundColor");
        }
    }

}
