/* Stand-in for the Gemius SDK's EventProgramData: the state of the player at a program event. */
package com.gemius.sdk.stream;

public class EventProgramData extends StreamData {
    public void setAutoPlay(Boolean autoPlay) {
        values.put("autoPlay", autoPlay);
    }

    public void setVolume(int volume) {
        values.put("volume", volume);
    }
}
