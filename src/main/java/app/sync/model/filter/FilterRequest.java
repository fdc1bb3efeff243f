/*
 * Request body for a filter call whose Java field names differ from several of its JSON keys. With
 * a Gson that does not serialize nulls, such as the one in DefaultApiConfig, unset fields are left
 * out of the JSON.
 */
package app.sync.model.filter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class FilterRequest implements Serializable {

    /**
     * The JSON key is "itemsIds", with an s after item.
     */
    @Expose
    @SerializedName("itemsIds")
    public ArrayList<String> itemIds;

    @Expose
    @SerializedName("itemIdExcluded")
    public ArrayList<String> excludedItemIds;

    @Expose
    @SerializedName("additionalFilters")
    public String additionalFilters;

    @Expose
    @SerializedName("filtersJoiner")
    public String filtersJoiner;

    @Expose
    @SerializedName("additionalElasticFilters")
    public String additionalElasticFilters;

    @Expose
    @SerializedName("elasticFiltersJoiner")
    public String elasticFiltersJoiner;

    @Expose
    @SerializedName("displayAttribute")
    public ArrayList<String> displayAttributes;

    @Expose
    @SerializedName("includeContextItems")
    public Boolean includeContextItems;

    @Expose
    @SerializedName("product:retailer_part_no")
    public String retailerPartNo;

    /**
     * Returns this so calls can be chained.
     */
    public FilterRequest setRetailerPartNo(final String retailerPartNo) {
        this.retailerPartNo = retailerPartNo;
        return this;
    }
}
