/*
 * A region's id and name paired with its count of stations.
 */
package com.garlano.ituner.repositories.model

data class RegionData(val id: Long, val name: String, val stationsCount: Long)
