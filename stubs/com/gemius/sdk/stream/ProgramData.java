/* Stand-in for the Gemius SDK's ProgramData: what a program is. */
package com.gemius.sdk.stream;

public class ProgramData extends StreamData {
    public enum ProgramType { VIDEO, AUDIO }

    public void setName(String name) {
        values.put("name", name);
    }

    public void setDuration(int duration) {
        values.put("duration", duration);
    }

    public void setResolution(String resolution) {
        values.put("resolution", resolution);
    }

    public void setVolume(int volume) {
        values.put("volume", volume);
    }

    public void setTypology(String typology) {
        values.put("typology", typology);
    }

    public void setSeries(String series) {
        values.put("series", series);
    }

    public void setTransmissionType(int transmissionType) {
        values.put("transmissionType", transmissionType);
    }

    public void setTransmissionStartTime(String transmissionStartTime) {
        values.put("transmissionStartTime", transmissionStartTime);
    }

    public void setTransmissionChannel(String transmissionChannel) {
        values.put("transmissionChannel", transmissionChannel);
    }

    public void setProgramType(ProgramType programType) {
        values.put("programType", programType);
    }
}
