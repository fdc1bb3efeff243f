/*
 * Two-valued flag with the constants HMS and GMS.
 */
package app.model.types;

public enum PlayServicesType {
  HMS,
  GMS
}
