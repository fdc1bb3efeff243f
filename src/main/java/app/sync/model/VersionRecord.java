/*
 * JSON model of a versioned record: Gson fills each field from the key named in @SerializedName.
 * @Expose only matters to a Gson built to exclude unmarked fields, and the Gson in
 * DefaultApiConfig is not built that way.
 */
package app.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionRecord {

    @Expose
    @SerializedName("audience")
    public Audience audience;
    /**
     * Timestamps are kept as raw strings, so the Date adapter in DefaultApiConfig does not parse
     * them.
     */
    @Expose
    @SerializedName("createdAt")
    public String createdAt;
    /**
     * Declared as Object, so Gson fills it with maps, lists, strings, numbers as Double, or
     * booleans, depending on the JSON.
     */
    @Expose
    @SerializedName("data")
    public Object data;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("hash")
    public String hash;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("parentVersion")
    public String parentVersion;
    @Expose
    @SerializedName("path")
    public String path;
    /**
     * Boxed, so a missing priority stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("priority")
    public Integer priority;
    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;
    @Expose
    @SerializedName("version")
    public String version;

    public Audience getAudience() {
        return audience;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getData() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    public String getPath() {
        return path;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVersion() {
        return version;
    }
}
