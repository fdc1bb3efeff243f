package app.account.model.payload;

public class SocialCredentials {

    public final String value;

    public SocialCredentials(String value) {
        this.value = value;
    }
}
