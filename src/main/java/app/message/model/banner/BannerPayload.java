/*
 * Wrapper whose "data" JSON field holds the banner message.
 */
package app.message.model.banner;

import com.google.gson.annotations.SerializedName;

public class BannerPayload
{

    @SerializedName("data")
    public BannerMessage message;

    public BannerMessage getMessage() {
        return message;
    }

}
