/*
 * Mutable holder of list-query settings. It starts at page 1 with 100 items and no metadata.
 */
package app.promotions.model.promotion;

import app.model.types.SortOrder;

import java.util.LinkedHashMap;
import java.util.List;

public class PromotionQuery {

  /**
   * The statuses and types filters are null until set, so there is no default filter.
   */
  public List<PromotionStatus> statuses;

  public List<PromotionType> types;

  public int limit = 100;

  public int page = 1;

  public boolean includeMeta = false;

  /**
   * A LinkedHashMap keeps insertion order, so iterating it yields sort fields in the order they
   * were put.
   */
  public LinkedHashMap<SortField,SortOrder> sortFields;

  public void setIncludeMeta(boolean includeMeta) {
    this.includeMeta = includeMeta;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public void setSortFields(LinkedHashMap<SortField, SortOrder> sortFields) {
    this.sortFields = sortFields;
  }

  public void setStatuses(List<PromotionStatus> statuses) {
    this.statuses = statuses;
  }

  public void setTypes(List<PromotionType> types) {
    this.types = types;
  }
}
