package app.player.error

/**
 * Each category owns a distinct hundred, from 100 up to the OTHER fallback at 900.
 */
enum class ErrorCategory(val baseNumber: Int) {
    NETWORK(100), //default network-related errors
    MEDIA(200), //default media-file loading related errors
    PLAYLIST(300), //default playlist-file loading related errors
    MANIFEST(400), //default manifest-file loading related errors
    STREAMING(500), //default stream-related errors
    DRM(600), //default drm related errors
    PLAYER(700), //default player related errors
    STORAGE(800), //default local storage area errors
    OTHER(900); //fallback
}
