/* Stand-in for the Gemius SDK's AudienceConfig: where audience hits go. */
package com.gemius.sdk.audience;

public class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();
    private String hitCollectorHost;
    private String scriptIdentifier;

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String hitCollectorHost) {
        this.hitCollectorHost = hitCollectorHost;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    String getHitCollectorHost() {
        return hitCollectorHost;
    }

    String getScriptIdentifier() {
        return scriptIdentifier;
    }
}
