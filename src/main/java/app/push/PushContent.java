package app.push;

import g.g.e.x.c_2;

import java.io.Serializable;

public class PushContent implements Serializable {

    @c_2("title")
    public String title;

    @c_2("body")
    public String body;

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only null counts as absent, so an empty string still returns true.
     */
    public boolean hasBody() {
        return body != null;
    }

    public boolean hasTitle() {
        return title != null;
    }
}
