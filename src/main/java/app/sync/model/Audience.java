/*
 * Empty type used for the audience field of VersionRecord.
 */
package app.sync.model;

public class Audience {
}
