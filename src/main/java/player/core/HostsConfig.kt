/*
 * Holds platform host names; the empty companion allows extensions on HostsConfig.Companion.
 */
package player.core

class HostsConfig(val platformHosts: List<String>) {
    companion object
}
