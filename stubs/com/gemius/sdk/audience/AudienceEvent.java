/* Stand-in for the Gemius SDK's AudienceEvent: a page view or action hit with extra parameters. */
package com.gemius.sdk.audience;

import android.content.Context;

import com.gemius.sdk.Config;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudienceEvent extends BaseEvent {
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    /**
     * The context is ignored here.
     */
    public AudienceEvent(Context context) {
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Sends the hit to the configured collector; with no collector set there is nowhere to send it. */
    public void sendEvent() {
        AudienceConfig config = AudienceConfig.getSingleton();
        if (config.getHitCollectorHost() == null) return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", eventType);
        data.put("params", extraParameters);
        Config.send("audience", config.getHitCollectorHost(), config.getScriptIdentifier(), data);
    }
}
