/*
 * Declares an empty class used as the parser's timing source type.
 */
package player.dash.manifest

class UtcTimingSource
