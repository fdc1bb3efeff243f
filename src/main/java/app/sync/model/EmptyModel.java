/*
 * Empty base class; SchemaDetail extends it without inheriting any members.
 */
package app.sync.model;

public class EmptyModel {
}
