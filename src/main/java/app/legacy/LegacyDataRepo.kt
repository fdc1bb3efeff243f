/*
 * Contract for checking whether legacy data is cleared and for clearing it.
 */
package app.legacy

interface LegacyDataRepo {
    fun isLegacyDataCleared(): Boolean
    fun clearLegacyData()
}
