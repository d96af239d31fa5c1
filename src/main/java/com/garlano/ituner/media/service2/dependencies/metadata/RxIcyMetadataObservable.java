/*
 * Turns the player's ICY stream titles into a stream of song metadata responses. A listener
 * registered on the LocalRemotePlayer pushes each title into an Observable. Empty titles and
 * consecutive repeated titles are dropped. Each remaining title triggers a lookup through
 * AppleSongsAPI after the switch to the io scheduler. A successful lookup becomes a
 * MetadataResponse tagged ICY_PARSE_APPLE, and a failed lookup becomes an empty response tagged
 * ICY_ERROR, so a lookup failure does not end the stream. Disposing the subscription clears the
 * player's listener.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongMetadata;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxIcyMetadataObservable {

    private static final String TAG = "RxIcyMetadataObservable";

    public static Observable getObservable(LocalRemotePlayer localRemotePlayer,
                                           String radioName) {

        // Get current icy streamMetadata header from LocalRemotePlayer and emit it every time that has changed
        return observeIcyMetadata(localRemotePlayer)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .filter(icyTitle -> (icyTitle != null && !icyTitle.isEmpty()))
            .distinctUntilChanged()
            .flatMap(icyTitle -> {

                // The date is captured once per title, before the lookup, so both the success
                // response and the error response carry the same timestamp.
                Date dateRequested = Utils.getCurrentDate();

                return getAppleMetadataFromApi(icyTitle, radioName)
                        .map(metadata -> parseAppleMetadata(metadata, icyTitle, radioName, dateRequested, "ICY_PARSE_APPLE"))
                        .onErrorReturnItem(MetadataResponse.emptyResponse(radioName, dateRequested, "ICY_ERROR"))
                        .toObservable();
            });
    }

    // Observe LocalRemotePlayer metadata listener changes making available through an observable
    private static Observable<String> observeIcyMetadata(LocalRemotePlayer localRemotePlayer) {
        // The listener is registered when a subscriber subscribes, and the subscribeOn call in
        // getObservable places that registration on the Android main thread.
        return Observable
                .<String>create(emitter -> localRemotePlayer.setMetadataListener(new PlayerMetadataListener(emitter)))
                .doOnDispose(() -> localRemotePlayer.setMetadataListener(null));
    }

    // Get Metadata from API, falling back to AppleSongMetadata.EMPTY when the API returns none
    private static Single<AppleSongMetadata> getAppleMetadataFromApi(String metadataString, String radioName) {

        // A Callable that returns null makes fromCallable signal an error, so a null result is
        // swapped for EMPTY. An exception thrown by getSongInfo still becomes an error, which the
        // caller's onErrorReturnItem handles.
        return Single.fromCallable(() -> (AppleSongMetadata) ObjectsCompat.requireNonNullElse(
                AppleSongsAPI.getSongInfo(metadataString, radioName), AppleSongMetadata.EMPTY));

    }

    // Build a MetadataResponse from the Apple song metadata
    private static MetadataResponse parseAppleMetadata(AppleSongMetadata metadata,
                                                       String icyTitle,
                                                       String radioName,
                                                       Date dateRequested,
                                                       String requestSource) {
        // The raw icyTitle is kept alongside the looked-up artist and track fields.
        return new MetadataResponse(
                metadata.getArtist(),
                metadata.getTrackName(),
                metadata.getArtworkUrl(),
                icyTitle,
                metadata.getTrackId(),
                metadata.getPreviewUrl(),
                radioName,
                dateRequested,
                requestSource);
    }

    private RxIcyMetadataObservable() {
    }

    public record PlayerMetadataListener(
            ObservableEmitter emitter) implements MetadataListener {

        @Override
        public void onMetadataUpdate(String metadata) {
            // Skip emitting once the emitter has been disposed
            if (!emitter.isDisposed()) {
                // Titles are forwarded unchanged, and null or empty values are filtered downstream
                // in getObservable.
                emitter.onNext(metadata);
            }
        }
    }
}
