/*
 * Mutable session holder; update overwrites all five fields at once and returns this, so the call
 * can be chained.
 */
package api.service.impl;

public class Session {

    public String token;
    public String customId;
    public String origin;
    public long expiration;
    public String realm;

    /**
     * The parameter order is token, expiration, realm, origin, customId, which differs from the
     * field order, so swapping realm and origin still compiles.
     */
    public Session update(
            String token, long expiration, String realm, String origin, String customId) {
        this.token = token;
        this.expiration = expiration;
        this.origin = origin;
        this.customId = customId;
        this.realm = realm;

        return this;
    }

    public String getRealm() {
        return realm;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getToken() {
        return token;
    }

    public String getCustomId() {
        return customId;
    }

    public String getOrigin() {
        return origin;
    }
}
