/*
 * Delegates legacy-data checks to the DAO; clearing wipes files first and only then records the
 * cleared flag.
 */
package app.legacy

import app.legacy.storage.LegacyDataDao

class LegacyDataRepoImpl(private val legacyDataDao: LegacyDataDao) : LegacyDataRepo{
    override fun isLegacyDataCleared(): Boolean {
        return legacyDataDao.isLegacyDataCleared()
    }

    override fun clearLegacyData() {
        legacyDataDao.wipeLegacyFiles()
        legacyDataDao.setLegacyDataCleared(true)
    }
}
