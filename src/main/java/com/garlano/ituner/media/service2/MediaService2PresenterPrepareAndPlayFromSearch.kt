package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio

/***********************
 ********* MEDIA *******
 ***********************/

suspend fun MediaService2Presenter.prepareAndPlayFromSearch(query: String) {
    val radio: Radio? = if (query.isBlank())
        // A blank query plays a random pick from the top 100 stations; none while that list is
        // empty.
        appContentRepository.getTopStations(100).randomOrNull()
    else
        appContentRepository.searchLocalStation(query)

    if (radio != null) {
        // Assumes every radio mediaID parses; a null here throws.
        val mediaId = MediaServiceMediaId.fromMediaId(radio.mediaID)!!
        prepareAndPlay(mediaId, null, null)
    }
}
