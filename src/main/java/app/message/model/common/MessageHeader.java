/*
 * Raw header strings shared by messages. The getters map them to enums on each call, giving
 * UNKNOWN for absent or unrecognised values. The fields are public, so subclasses and factories
 * set them directly.
 */
package app.message.model.common;

import app.message.model.ContentType;
import app.message.model.MessageType;

import com.google.gson.annotations.SerializedName;

public class MessageHeader
{

    @SerializedName("issuer")
    public String issuer;
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("messageType")
    public String messageType;

    public MessageType getMessageType()
    {
        return MessageType.fromValue(messageType);
    }

    public ContentType getContentType()
    {
        return ContentType.fromValue(contentType);
    }

}
