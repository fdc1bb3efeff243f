/*
 * Checked exception carrying a readable validation message; its static factories build the text
 * from a field name, so each kind of failure is reported with the same wording.
 */
package app.message.error;

import app.message.model.option.ImageLayout;

public class ValidationException extends Exception
{

    public ValidationException(final String message)
    {
        super(message);
    }

    /**
     * Example: nullOrEmpty("item") produces the message Field "item" cannot be null or empty.
     */
    public static ValidationException nullOrEmpty(final String field)
    {
        return new ValidationException("Field \"" + field + "\" cannot be null or empty.");
    }

    public static ValidationException negative(final String field)
    {
        return new ValidationException("Field \"" + field + "\" cannot be negative.");
    }

    public static ValidationException invalid(final String field)
    {
        return new ValidationException("Field \"" + field + "\" has invalid value.");
    }

    /**
     * The layout is joined into the text through the enum's default toString, which gives its
     * constant name rather than its wire value.
     */
    public static ValidationException unexpectedType(final String field, final ImageLayout layout)
    {
        return new ValidationException("Unexpected type \"" + layout + "\", for element " + field + ".");
    }

}
