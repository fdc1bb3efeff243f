package app.account.model;

/** Sets the account marketing consent. */
public class SetRememberRequest {

    public final String id;
    public final boolean consent;

    public SetRememberRequest(String id, boolean consent) {
        this.id = id;
        this.consent = consent;
    }
}
