/*
 * Runs legacy data cleanup once, skipping it when the stored flag says it already happened.
 */
package app.legacy.cleanup

import app.legacy.LegacyDataRepo

class LegacyDataCleaner(private val legacyDataRepo: LegacyDataRepo) {

    fun clearLegacyDataIfNeeded() {
        if (!legacyDataRepo.isLegacyDataCleared()) {
            legacyDataRepo.clearLegacyData()
        }
    }
}
