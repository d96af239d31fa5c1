/*
 * Hands out temporal ids per rlp id: one whose validity window covers a date is reused, otherwise
 * a new one is created and saved. Loaded lists are cached per rlp in memory, and creation appends
 * to the cached list, so a lookup must fill the cache first. Validity days come from remote config
 * on each call. clear deletes expired ids and then empties the cache, so later lookups reload from
 * storage.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.logger.Logger

internal class TemporalIdRepositoryImpl<T : TemporalId>(
    private val temporalIdDataSource: TemporalIdDataSource<T>,
    private val kpiRepositoryProvider: KpiRepositoryProvider,
    private val remoteConfigRepository: RemoteConfigRepository
) : TemporalIdRepository {

    /**
     * Built once on first use, with one repository per KpiCategory, and used only to find the
     * earliest stored KPI date.
     */
    private val kpiSources: List<KpiSource<*, *>> by lazy {
        mutableListOf<KpiSource<*, *>>().also { list ->
            KpiCategory.values().forEach {
                list.add(kpiRepositoryProvider.getRepository(it.getKpiType()))
            }
        }
    }

    private var temporalIdsByRlp: MutableMap<String, MutableList<TemporalId>> = HashMap()

    @Synchronized
    private fun createTemporalId(rlpId: String, lastSeen: WeplanDate): TemporalId {
        return TemporalId.create(rlpId, lastSeen).apply {
            temporalIdsByRlp[rlpId]?.add(this)
            temporalIdDataSource.save(this)
        }
    }

    @Synchronized
    override fun getOrCreateTemporalId(rlpId: String, date: WeplanDate): TemporalId {
        // On a cache miss the stored ids are loaded and cached, even when there are none, so that
        // creation can append to the list.
        val temporalIds: MutableList<TemporalId> = temporalIdsByRlp[rlpId] ?:
            temporalIdDataSource.getAllByRlp(rlpId).let { allIds ->
                when {
                    allIds.isNotEmpty() -> allIds.toMutableList()
                    else -> mutableListOf()
                }
            }

        temporalIdsByRlp[rlpId] = temporalIds

        val temporalValidRangeInDays = remoteConfigRepository.getRemoteConfig().getTemporalIdSettings().getValidityDays()

        return temporalIds
            .filter {
                val startDate = it.startDate
                val endDate = startDate.plusDays(temporalValidRangeInDays)

                // The window is half-open: with 7 validity days and a start on day 1, dates from
                // day 1 up to just before day 8 match. The newest-created match wins; with no
                // match a new id is created for date.
                startDate.isBeforeOrEqual(date) && endDate.isAfter(date)
            }.maxByOrNull { it.creationDate.millis } ?: createTemporalId(rlpId, date)
    }

    override fun hasOldTemporalIds(): Boolean {
        return getOldTemporalIds().isNotEmpty()
    }

    private fun getOldTemporalIds(): List<T> {
        return kpiSources.mapNotNull { source ->
            source.getFirstDate()
        }.minByOrNull { it.millis }?.toLocalDate()?.withTimeAtStartOfDay()?.let { lowestTimestamp ->
            val temporalValidRangeInDays = remoteConfigRepository.getRemoteConfig().getTemporalIdSettings().getValidityDays()
            temporalIdDataSource.getAll().also {
                Logger.info("ALL: ->\n" + it.joinToString("\n") {
                    "RLP: ${it.rlpId}" +
                            ", ULID: ${it.id}" +
                            ", StartDate: ${it.startDate.toFormattedString()}" +
                            ", CreationDate: ${it.creationDate.toFormattedString()}"
                })
            }.filter {
                // An id is old when the last millisecond of its window falls before the start of
                // the earliest KPI date's day; with no KPI dates at all, nothing is old.
                it.startDate.plusDays(temporalValidRangeInDays).minusMillis(1).isBefore(lowestTimestamp)
            }.also {
                Logger.info("oldTemporalIdList: ->\n" + it.joinToString("\n") {
                    "RLP: ${it.rlpId}" +
                            ", ULID: ${it.id}" +
                            ", StartDate: ${it.startDate.toFormattedString()}" +
                            ", CreationDate: ${it.creationDate.toFormattedString()}"
                })
            }
        } ?: listOf()
    }

    @Synchronized
    override fun clear() {
        temporalIdDataSource.deleteData(getOldTemporalIds())
        temporalIdsByRlp.clear()
    }

}
