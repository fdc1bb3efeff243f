/*
 * Enum of schema kinds, each paired with the string used for it, such as "by-schema" for SCHEMA.
 */
package app.sync.model;

public enum SchemaType {
    SCHEMA("by-schema");

    private final String value;

    SchemaType(final String value) {
        this.value = value;
    }

    // Falls back to SCHEMA when no constant matches.
    public static SchemaType fromValue(final String value) {
        // A null or unmatched value also ends at SCHEMA, since equals(null) is false.
        for (final SchemaType type : values())
            if (type.getValue().equals(value))
                return type;

        return SCHEMA;
    }

    public String getValue() {
        return this.value;
    }
}
