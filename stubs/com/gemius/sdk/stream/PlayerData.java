/* Stand-in for the Gemius SDK's PlayerData: where and how the player plays. */
package com.gemius.sdk.stream;

public class PlayerData extends StreamData {
    public void setCurrentDomain(String currentDomain) {
        values.put("currentDomain", currentDomain);
    }

    public void setVolume(int volume) {
        values.put("volume", volume);
    }

    public void setResolution(String resolution) {
        values.put("resolution", resolution);
    }
}
