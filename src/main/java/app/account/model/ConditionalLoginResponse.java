package app.account.model;

/** A session like SessionResponse, plus the result code and, on success, the customer. */
public class ConditionalLoginResponse {

    public String token;
    public long expiration;
    public String origin;
    public String customId;
    public String realm;
    public String resultCode;
    public CustomerInfo customer;

    public String getToken() { return token; }
    public long getExpiration() { return expiration; }
    public String getOrigin() { return origin; }
    public String getCustomId() { return customId; }
    public String getRealm() { return realm; }
    public String getResultCode() { return resultCode; }
    public CustomerInfo getCustomer() { return customer; }
}
