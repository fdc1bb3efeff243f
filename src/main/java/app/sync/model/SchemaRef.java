/*
 * Holds a schema reference: type and name are always set together, and the key is set on its own.
 */
package app.sync.model;

public class SchemaRef {

    public SchemaType type;
    public String name;
    public String key;

    public void setTypeAndName(final SchemaType type, final String name) {
        this.type = type;
        this.name = name;
    }

    public void setKey(final String key) {
        this.key = key;
    }
}
