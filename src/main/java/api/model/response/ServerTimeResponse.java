/*
 * Gson response holding the server clock, parsed into a Date and read through getServerTime.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerTimeResponse {

    @SerializedName("serverTime") public Date serverTime;

    public Date getServerTime() {
        return serverTime;
    }
}
