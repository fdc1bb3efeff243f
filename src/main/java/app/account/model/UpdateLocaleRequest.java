/*
 * An immutable locale change: language and country for the account named by uuid, plus device
 * info. The constructor takes them in the order language, uuid, country, deviceInfo.
 */
package app.account.model;

/** Sets the account language and country. */
public class UpdateLocaleRequest {

    public final String language;
    public final String uuid;
    public final String country;
    public final String deviceInfo;

    public UpdateLocaleRequest(String language, String uuid, String country, String deviceInfo) {
        this.language = language;
        this.uuid = uuid;
        this.country = country;
        this.deviceInfo = deviceInfo;
    }
}
