package app.account.model.payload;

public class FetchOrderRequest {

    public final String profileId;

    public FetchOrderRequest(String profileId) {
        this.profileId = profileId;
    }
}
