/*
 * An immutable wrapper that holds only a profileId, set once by the constructor.
 */
package app.account.model.payload;

public class UpdateAccountRequest {

    public final String profileId;

    public UpdateAccountRequest(String profileId) {
        this.profileId = profileId;
    }
}
