/*
 * Action kinds keyed by the wire strings used in JSON; fromValue maps a wire string back to its
 * constant.
 */
package app.message.model;

public enum ActionType
{

    DEEP_LINK("DEEP_LINKING"),
    OPEN_URL("OPEN_URL"),
    OPEN_IN_APP("OPEN_APP"),
    UNKNOWN("UNKNOWN");

    private final String value;

    ActionType(final String value)
    {
        this.value = value;
    }

    /**
     * Scans every constant; null or unmatched input returns UNKNOWN, so the result is never null.
     */
    public static ActionType fromValue(final String value) {
        for (final ActionType type : values())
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
