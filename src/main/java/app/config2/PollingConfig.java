package app.config2;

import g.g.e.x.c_2;

import java.io.Serializable;

/**
 * There are no setters, so a field missing from the input reads as 0 or false.
 */
public class PollingConfig implements Serializable  {

    @c_2("timeout")
    private int timeout;

    @c_2("is_enabled")
    private boolean enabled;

    public int getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
