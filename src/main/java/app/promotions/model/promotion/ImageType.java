/*
 * Maps image type strings to constants; three of the wire values are lowercase.
 */
package app.promotions.model.promotion;

public enum ImageType {
  IMAGE("image"),
  THUMBNAIL("thumbnail"),
  LARGE("large"),
  UNKNOWN("UNKNOWN");

  private final String value;

  ImageType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Case-sensitive, so "IMAGE" does not match "image" and yields UNKNOWN; null also yields
   * UNKNOWN.
   */
  public static ImageType fromValue(String value) {
    for (ImageType imageType : values()) {
      if (imageType.getValue().equals(value)) {
        return imageType;
      }
    }
    return UNKNOWN;
  }
}
