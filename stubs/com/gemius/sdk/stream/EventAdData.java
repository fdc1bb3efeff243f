/* Stand-in for the Gemius SDK's EventAdData: the state of the player at an ad event. */
package com.gemius.sdk.stream;

public class EventAdData extends StreamData {
    public void setAutoPlay(Boolean autoPlay) {
        values.put("autoPlay", autoPlay);
    }

    public void setVolume(int volume) {
        values.put("volume", volume);
    }
}
