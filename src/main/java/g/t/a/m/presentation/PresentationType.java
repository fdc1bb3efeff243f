/*
 * Tells a link handler whether a banner or a walkthrough is shown.
 */
package g.t.a.m.presentation;

public enum PresentationType {
    BANNER, WALKTHROUGH
}
