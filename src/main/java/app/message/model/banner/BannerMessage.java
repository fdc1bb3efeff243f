/*
 * Builds a banner push message from a string map. The content entry is parsed as JSON, header
 * fields are copied from the map, and the result is checked before it is returned. isValid checks
 * the header values and that content exists, then validate passes control to the content's own
 * check.
 */
package app.message.model.banner;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import app.message.Issuer;
import app.message.error.ValidationException;
import app.message.model.ContentType;
import app.message.model.MessageType;
import app.message.model.common.MessageHeader;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class BannerMessage extends MessageHeader implements Serializable
{

    @SerializedName("content")
    private TemplateBanner content;

    /**
     * Returns null when parsing or validation fails; exceptions are printed, not rethrown.
     */
    public static BannerMessage create(final Map<String, String> map, final Gson gson)
    {
        BannerMessage banner = null;
        try
        {
            // the raw "content" value is wrapped into an object so it parses into this class
            banner = gson.fromJson("{\"content\": " + map.get("content") + "}", BannerMessage.class);
            // Header values come from the map keys, not from the parsed JSON; a missing key leaves
            // null, which makes isValid fail.
            banner.issuer = map.get("issuer");
            banner.contentType = map.get("contentType");
            banner.messageType = map.get("messageType");
            banner.validate();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return banner;
    }

    public TemplateBanner getContent()
    {
        return content;
    }

    public boolean isValid()
    {
        return hasSdkIssuer()
                && getMessageType() != MessageType.UNKNOWN
                && getContentType() != ContentType.UNKNOWN
                && getContent() != null;
    }

    /**
     * Compares from the constant side, so a null issuer gives false instead of throwing.
     */
    public boolean hasSdkIssuer()
    {
        return Issuer.IXLERA_ISSUER.getValue().equals(issuer);
    }

    public void validate() throws ValidationException
    {
        if (!isValid())
        {
            throw new ValidationException("Banner is invalid");
        }
        // Reached only after isValid has passed, so content is non-null here.
        content.validate();
    }

}
