/*
 * Holds a sign-in token with its timestamp, client type, provider and extra data as plain strings,
 * and maps the strings to enums when they are read. parsePayload splits a dot-separated token and
 * decodes the middle part, written in URL-safe Base64, into a JSON object that getCustomId reads.
 */
package app.identity;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {

  public String token;
  public long timestamp;
  public String clientType;
  public String provider;
  public String extraData;

  /**
   * A null provider is stored as the UNKNOWN value, so getProvider on a created token gives
   * UNKNOWN rather than null. The other fields are kept as passed.
   */
  public static AuthToken create(final String token, final long timestamp, final String clientType, final String provider, final String extraData) {
    final AuthToken authToken = new AuthToken();
    authToken.token = token;
    authToken.timestamp = timestamp;
    authToken.clientType = clientType;
    authToken.provider = (provider == null) ? IdentityProvider.toValue(IdentityProvider.UNKNOWN) : provider;
    authToken.extraData = extraData;

    return authToken;
  }

  public static JSONObject parsePayload(String token) throws JSONException {
    // The token needs at least three dot-separated parts. With fewer, the indexing below throws
    // ArrayIndexOutOfBoundsException, which getCustomId does not catch.
    String[] split = token.split("\\.");

    String header = split[0];
    String payload = split[1];
    String signature = split[2];

    new String(Base64.decode(header.replace('-', '+').replace('_', '/'), Base64.DEFAULT));

    // The URL-safe '-' and '_' read as '+' and '/', so Base64.DEFAULT takes both
    // alphabets; the decoded bytes become text in the platform default charset.
    String decodedPayload = new String(Base64.decode(payload.replace('-', '+').replace('_', '/'), Base64.DEFAULT));

    return new JSONObject(decodedPayload);
  }

  public long getTimestamp() {
    return timestamp;
  }

  public IdentityProvider getProvider() {
    return IdentityProvider.fromValue(this.provider);
  }

  public String getToken() {
    return token;
  }

  public ClientType getClientType() {
    return ClientType.fromValue(clientType);
  }

  public String getCustomId() {
    try {
      // Returns null when the payload lacks customId or is not valid JSON, because both cases
      // raise JSONException.
      return parsePayload(this.token).getString("customId");
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Identity provider
   */
  public enum IdentityProvider {

    IXLERA("IXLERA"),

    FACEBOOK("FACEBOOK"),

    OAUTH("OAUTH"),

    UNKNOWN("UNKNOWN");

    private final String value;

    IdentityProvider(final String value) {
      this.value = value;
    }

    public static String toValue(final IdentityProvider type) {
      return type.value;
    }

    /**
     * Matches exact, case-sensitive values only. An unknown or null value gives null here, whereas
     * Gender and HostType fall back to a default.
     */
    public static IdentityProvider fromValue(final String value) {
      for (IdentityProvider type : IdentityProvider.values()) {
        if (type.getValue().equals(value)) {
          return type;
        }
      }
      return null;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Client type
   */
  public enum ClientType {

    /** Anonymous client */
    ANONYMOUS("anonymous_client"),

    /** Client */
    CLIENT("client");

    private final String value;

    ClientType(final String value) {
      this.value = value;
    }

    /**
     * Uses the same exact match, so an unrecognised string, including a null clientType field,
     * gives null.
     */
    public static ClientType fromValue(final String value) {
      for (ClientType type : ClientType.values()) {
        if (type.getValue().equals(value)) {
          return type;
        }
      }
      return null;
    }

    public String getValue() {
      return value;
    }
  }
}
