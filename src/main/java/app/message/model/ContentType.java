/*
 * Content kinds keyed by lowercase hyphenated wire strings, read by the message header; fromValue
 * resolves a string to a constant.
 */
package app.message.model;

public enum ContentType
{

    DYNAMIC_CONTENT("dynamic-content"),
    STATIC_CONTENT("static-content"),
    UNKNOWN("unknown");

    private final String value;

    ContentType(final String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match; "Static-Content" or null yields UNKNOWN.
     */
    public static ContentType fromValue(final String value)
    {
        for (final ContentType type : values())
        {
            if (type.getValue().equals(value))
            {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue()
    {
        return value;
    }

}
