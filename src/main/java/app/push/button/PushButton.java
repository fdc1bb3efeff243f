package app.push.button;

import app.message.model.Action;

import g.g.e.x.c_2;

import java.io.Serializable;

/**
 * Either getter may return null, and addButtons skips any button that lacks text or an action.
 */
public class PushButton implements Serializable {

    @c_2("text")
    private String text;

    @c_2("action")
    private Action action;

    @c_2("identifier")
    private String identifier;

    public Action getAction() {
        return action;
    }

    public String getText() {
        return text;
    }
}
