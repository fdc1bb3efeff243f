/*
 * Horizontal side for an element, keyed by uppercase wire strings; fromValue maps a string back,
 * giving UNKNOWN for anything unmatched.
 */
package app.message.model.option;

public enum Alignment
{

    LEFT("LEFT"),
    RIGHT("RIGHT"),
    UNKNOWN("UNKNOWN");

    private final String value;

    Alignment(final String value)
    {
        this.value = value;
    }

    /**
     * Case-sensitive: "left" gives UNKNOWN.
     */
    public static Alignment fromValue(final String value)
    {
        for (final Alignment type : values())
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
