/*
 * An immutable request that pairs an account id with a primitive consent flag, so consent is
 * always true or false.
 */
package app.account.model;

/** Sets the account marketing consent. */
public class MarketingConsentRequest {

    public final String id;
    public final boolean consent;

    public MarketingConsentRequest(String id, boolean consent) {
        this.id = id;
        this.consent = consent;
    }
}
