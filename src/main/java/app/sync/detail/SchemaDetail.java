/*
 * Model holding a kind string and a map of attributes whose values can be of any type; both stay
 * null until set.
 */
package app.sync.detail;

import app.sync.model.EmptyModel;

import java.util.HashMap;

public class SchemaDetail extends EmptyModel {

    public HashMap<String, Object> attributes;

    public String kind;

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public String getKind() {
        return kind;
    }
}
