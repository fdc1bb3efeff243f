/* Stand-in for the Gemius SDK's AdData: what an ad is. */
package com.gemius.sdk.stream;

public class AdData extends StreamData {
    public void setDuration(int duration) {
        values.put("duration", duration);
    }

    public void setName(String name) {
        values.put("name", name);
    }

    public void setResolution(String resolution) {
        values.put("resolution", resolution);
    }

    public void setVolume(int volume) {
        values.put("volume", volume);
    }
}
