package player.progress

/**
 * Empty interface; progress listeners receive Tracks, not this type.
 */
interface PlaybackProgress
