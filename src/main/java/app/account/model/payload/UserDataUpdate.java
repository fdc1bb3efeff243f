/*
 * Stores profile fields as map entries, with identity and device info kept under the keys
 * "identity" and "deviceInfo". getIdentity casts, so a non-String value there throws, and a
 * missing key gives null.
 */
package app.account.model.payload;

import java.util.HashMap;

/**
 * A profile change: the host puts the fields to change; the SDK adds the identity and device info.
 */
public class UserDataUpdate extends HashMap<String, Object> {

    public String getIdentity() {
        return (String) get("identity");
    }

    public void setIdentity(String identity) {
        put("identity", identity);
    }

    public void setDeviceInfo(String deviceInfo) {
        put("deviceInfo", deviceInfo);
    }
}
