package player.progress

/**
 * Empty interface; progress listeners receive a PlaybackWindow, not this type.
 */
interface PlaybackProgress
