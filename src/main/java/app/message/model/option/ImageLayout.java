/*
 * Image and text layout choices keyed by snake_case wire strings. fromValue resolves a string to a
 * constant, and ValidationException.unexpectedType puts a layout into its error text.
 */
package app.message.model.option;

public enum ImageLayout
{

    COLOR_AS_BACKGROUND("color_as_background"),
    IMAGE_AS_BACKGROUND("image_as_background"),
    IMAGE_TEXT_ATOP("image_with_text_atop"),
    IMAGE_TEXT_BELOW("image_with_text_below"),
    UNKNOWN("unknown");

    private final String value;

    ImageLayout(final String value)
    {
        this.value = value;
    }

    /**
     * Exact match only: "image_with_text_atop" gives IMAGE_TEXT_ATOP, and null gives UNKNOWN.
     */
    public static ImageLayout fromValue(final String value) {
        for (ImageLayout layout : values())
        {
            if (layout.getValue().equals(value))
            {
                return layout;
            }
        }
        return UNKNOWN;
    }

    public String getValue()
    {
        return value;
    }

}
