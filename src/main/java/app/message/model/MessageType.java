/*
 * Message kinds keyed by hyphenated wire strings; the header converts its raw messageType field
 * through fromValue on each read.
 */
package app.message.model;

public enum MessageType
{

    TEMPLATE_BANNER("template-banner"),
    SIMPLE_PUSH("simple-push"),
    SILENT_COMMAND("silent-command"),
    SILENT_SDK_COMMAND("silent-sdk-command"),
    UNKNOWN("unknown");

    private final String value;

    MessageType(final String value) {
        this.value = value;
    }

    /**
     * Case-sensitive exact match; an unmatched or null string returns UNKNOWN, which
     * BannerMessage.isValid rejects.
     */
    public static MessageType fromValue(final String value) {
        for (final MessageType type : values())
        {
            if (type.getValue().equals(value))
            {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

}
