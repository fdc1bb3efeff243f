/*
 * Holds a Gson-mapped polling setting, a timeout and an on/off flag, each exposed through a plain
 * getter.
 */
package app.config2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PollingConfig implements Serializable  {

    @SerializedName("timeout")
    private int timeout;

    @SerializedName("is_enabled")
    private boolean enabled;

    public int getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
