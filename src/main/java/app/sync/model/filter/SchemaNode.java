/*
 * JSON model of a schema node. Only schema, slug and uuid are filled from JSON and read back
 * through plain getters, while the description, title and children getters throw instead of
 * returning a value.
 */
package app.sync.model.filter;

import app.sync.detail.SchemaDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchemaNode {

    @Expose
    @SerializedName("schema")
    public String schema;

    @Expose
    @SerializedName("slug")
    public String slug;

    @Expose
    @SerializedName("uuid")
    public String uuid;

    // Always throws a NullPointerException.
    public String getDescription() {
        throw new NullPointerException();
    }

    // Always throws a NullPointerException.
    public String getTitle() {
        throw new NullPointerException();
    }

    // Always throws a NullPointerException.
    public List<SchemaDetail> getChildren() {
        throw new NullPointerException();
    }

    public String getSchema() {
        return schema;
    }

    public String getSlug() {
        return slug;
    }
    public String getUuid() {
        return uuid;
    }
}
