/*
 * Holds the fixed string of each constant and answers whether a given key matches any of them.
 */
package app.message;

/**
 * The keys the SDK reserves in a push message's data, and the issuer value that marks the SDK's
 * own messages (MessageHeader.issuer). Reserved keys are not handed on to the opened activity,
 * except the issuer key.
 */
public enum Issuer {

    ISSUER("issuer"),
    IXLERA_ISSUER("ixlera"),
    CONTENT_TYPE("contentType"),
    MESSAGE_TYPE("messageType"),
    CONTENT("content");

    private final String value;

    Issuer(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks every constant, the issuer value included, so that value also counts as reserved when
     * used as a key; a null key gives false, since equals is called on the constant's value.
     */
    public static boolean isReserved(final String key) {
        for (final Issuer issuer : values()) {
            if (issuer.value.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
