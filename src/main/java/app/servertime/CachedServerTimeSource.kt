/*
 * Supplies server time by reading the store's adjusted clock.
 */
package app.servertime

class CachedServerTimeSource(
    private val serverTimeStore: ServerTimeStore, ) : ServerTimeSource {

    override fun getServerTimeMillis(): Long {
        return serverTimeStore.getAdjustedTime()
    }
}
