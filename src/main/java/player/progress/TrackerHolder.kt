/*
 * Declares an empty class with no members or behaviour.
 */
package player.progress

class TrackerHolder
