/*
 * Gson-mapped title and body of a push, shared by notification subclasses; hasTitle and hasBody
 * test only for null, and the fields are public as well as readable through getters.
 */
package app.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushContent implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasBody() {
        return body != null;
    }

    public boolean hasTitle() {
        return title != null;
    }
}
