/*
 * Re-exports one colour id from the player UI module's R class.
 */
package app.resources

import app.player.ui.R

/**
 * Colour resource ids of the player controls, under the names the widgets read.
 */
object UiColors {
    val red_galaxy_controls_ripple = R.color.red_galaxy_controls_ripple
}
