/*
 * An immutable push registration: the device identity and hardware (brand, model, and screen size
 * as two ints), the OS and SDK versions, the locale, the silentPush flag and a public key. All
 * eleven fields are final and are assigned once in the constructor, in parameter order. Nothing is
 * checked, so null strings pass through as given.
 */
package app.account.model.device;

/** A push registration: this device, its push token and what a push must fit. */
public class DeviceToken {

    public final String deviceId;
    public final String pushToken;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String sdkVersion;
    public final String locale;
    public final int screenWidth;
    public final int screenHeight;
    public final boolean silentPush;
    public final String publicKey;

    public DeviceToken(String deviceId, String pushToken, String brand, String model, String osVersion,
            String sdkVersion, String locale, int screenWidth, int screenHeight, boolean silentPush,
            String publicKey) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.locale = locale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.silentPush = silentPush;
        this.publicKey = publicKey;
    }
}
