/*
 * Each constant carries two strings fixed at declaration: a lowercase value and an uppercase
 * identity-provider name, both read through getters. Example: OAUTH gives getValue() "oauth" and
 * getIdentityProvider() "OAUTH".
 */
package app.account.model;

/** How a customer signs in: with the SDK's own accounts (email and password) or an identity provider. */
public enum SignInType {
    IXLERA("ixlera", "IXLERA"),
    GOOGLE("google", "GOOGLE"),
    FACEBOOK("facebook", "FACEBOOK"),
    OAUTH("oauth", "OAUTH");

    private final String value;
    private final String identityProvider;

    SignInType(String value, String identityProvider) {
        this.value = value;
        this.identityProvider = identityProvider;
    }

    public String getValue() {
        return value;
    }

    public String getIdentityProvider() {
        return identityProvider;
    }
}
