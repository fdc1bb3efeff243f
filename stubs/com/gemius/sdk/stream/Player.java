/*
 * Stand-in for the Gemius SDK's stream Player: reports what a media player plays (programs, ads and
 * the events on them) as stream hits to its collector.
 */
package com.gemius.sdk.stream;

import android.content.Context;

import com.gemius.sdk.Config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Player {
    /** The playback events of a program or an ad. */
    public enum EventType { PLAY, PAUSE, STOP, CLOSE, BUFFER, SEEK, COMPLETE, BREAK }

    private final String playerID;
    private final String hitCollectorHost;
    private final String scriptIdentifier;
    private final PlayerData playerData;

    public Player(String playerID, String hitCollectorHost, String scriptIdentifier, PlayerData playerData) {
        this.playerID = playerID;
        this.hitCollectorHost = hitCollectorHost;
        this.scriptIdentifier = scriptIdentifier;
        this.playerData = playerData;
    }

    /**
     * Does nothing here; the SDK's player keeps the context it is given.
     */
    public void setContext(Context context) {
    }

    public void newProgram(String programID, ProgramData programData) {
        send("newProgram", programID, null, null, null, programData);
    }

    public void programEvent(String programID, Integer offset, EventType eventType, EventProgramData data) {
        send("programEvent", programID, null, offset, eventType, data);
    }

    public void newAd(String adID, AdData adData) {
        send("newAd", null, adID, null, null, adData);
    }

    public void adEvent(String programID, String adID, Integer offset, EventType eventType, EventAdData data) {
        send("adEvent", programID, adID, offset, eventType, data);
    }

    private void send(String call, String programID, String adID, Integer offset, EventType eventType, StreamData data) {
        Map<String, Object> hit = new LinkedHashMap<>();
        hit.put("player", playerID);
        hit.put("playerData", playerData);
        hit.put("call", call);
        if (programID != null) hit.put("program", programID);
        if (adID != null) hit.put("ad", adID);
        if (offset != null) hit.put("position", offset);
        if (eventType != null) hit.put("type", eventType);
        hit.put("data", data);
        Config.send("stream", hitCollectorHost, scriptIdentifier, hit);
    }
}
