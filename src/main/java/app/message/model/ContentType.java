package app.message.model;

/**
 * Content kinds, keyed by hyphenated lowercase wire values.
 */
public enum ContentType
{

    DYNAMIC_CONTENT("dynamic-content"),
    STATIC_CONTENT("static-content"),
    UNKNOWN("unknown");

    private final String s;

    ContentType(final String s) {
        this.s = s;
    }

    /**
     * Exact, case-sensitive match; null or unlisted values give UNKNOWN.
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
        return s;
    }

}
