/*
 * Single URL value from JSON; validate rejects only a null URL, so empty or malformed strings
 * pass.
 */
package app.message.model.element;

import app.message.error.ValidationException;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlElement implements Serializable
{

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void validate() throws ValidationException
    {
        if(url == null)
        {
            throw ValidationException.nullOrEmpty("url");
        }
    }

}
