/*
 * Shows a list that a subclass supplies through [items] and keeps it in step with the player and
 * the app's broadcasts. onViewCreated builds the adapter and the media browser connection, so
 * onStart, onStop and the callbacks must come after it. While started, and only when followsApp is
 * true, it connects to MediaService2 to highlight the item playing and listens for the favorites
 * and listing-type broadcasts. onDestroyView drops the adapter, so any later callback does
 * nothing. ListViewModel is one way to feed [items].
 */
package com.tordato.countryradios.screens.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A list of stations and podcasts (views rv_items, pbLoading, tv_empty of [layout]) as a list or a
 * grid, as the user chose: a tap plays the item through the main activity, the favorite button
 * toggles it, the one playing is highlighted. The favorites and the form follow the app's broadcasts.
 */
abstract class PlayablesListFragment(@LayoutRes layout: Int) : Fragment(layout) {
    /**
     * Observed in onViewCreated: Loading shows the spinner, Success fills the adapter, and Failed
     * empties it and shows the network error.
     */
    abstract val items: LiveData<AppAsyncRequest<List<Any>>>
    open val emptyText: Int get() = R.string.TRANS_GENERAL_LIST_EMPTY

    /** Called when the favorites or the recents changed; a list of the user's own items reloads. */
    open fun userSelectableChanged() = adapter?.updateAllViews()

    /** False where the screen around the list follows the player and the broadcasts for it. */
    open val followsApp get() = true

    /**
     * Builds a new use case on each tap and runs the toggle on the click's thread, which is the
     * main thread.
     */
    open fun toggleFavorite(item: UserSelectable) {
        RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, MyApplication.getInstance().analyticsManager)
            .toggleFavoriteSync(item)
    }

    /**
     * Scoped to the activity, so a tap reaches the same view model the main activity uses to start
     * playback.
     */
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Null before onViewCreated and after onDestroyView; every use goes through ?. so late player
     * or broadcast callbacks change nothing.
     */
    var adapter: HomeTabItemAdapter? = null
    /**
     * Set in onViewCreated; onStart, onStop and playerChanged assume it already exists.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rv_items)
        val loading = view.findViewById<View>(R.id.pb_loading)
        val empty = view.findViewById<TextView>(R.id.tv_empty)
        // The local non-null copy serves the observer below, while the field is what the other
        // methods read.
        val adapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), list).also { adapter = it }
        adapter.setOnItemActionListener(object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
            override fun onItemClicked(item: UserSelectable) = activityViewModel.userClickedItem(item, null)
            override fun onFavoriteClicked(item: UserSelectable) = toggleFavorite(item)
            override fun onItemLongClicked() = Unit
        })
        // Applies the saved list or grid form before any items arrive.
        listPresentationTypeChanged()
        items.observe(viewLifecycleOwner) { result ->
            loading.visibility = if (result == AppAsyncRequest.Loading) View.VISIBLE else View.GONE
            // A Failed result gives an empty list, so its old rows are cleared.
            val shown = (result as? AppAsyncRequest.Success)?.data.orEmpty()
            // Loading leaves the adapter alone, so the previous rows stay visible under the
            // spinner during a reload.
            if (result !is AppAsyncRequest.Loading) adapter.setItems(requireContext(), shown)
            empty.setText(if (result is AppAsyncRequest.Failed) R.string.TRANS_NETWORK_ERROR else emptyText)
            // For example, Success with zero items shows emptyText, Failed shows
            // TRANS_NETWORK_ERROR, and Loading or Success with rows hides the text.
            empty.visibility = if (result is AppAsyncRequest.Failed || result is AppAsyncRequest.Success && shown.isEmpty()) View.VISIBLE else View.GONE
        }
        // Only created here; it connects in onStart, and only when followsApp is true.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
                // Syncs the highlight as soon as the controller is available, without waiting for
                // the next change.
                override fun onConnected(mediaController: MediaControllerCompat) = playerChanged()
                // The qualifier reads the fragment's field rather than the local adapter of
                // onViewCreated, so after onDestroyView it is null; `?: Unit` keeps the override's
                // return type.
                override fun onDisconnected() = this@PlayablesListFragment.adapter?.updateSelected(false, null) ?: Unit
            })
            addMediaControllerListener(object : MyMediaBrowserConnection.DataListener {
                // Both changes re-read the full state from the controller instead of using the
                // argument.
                override fun onMetadataChanged(metadata: MediaMetadataCompat?) = playerChanged()
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = playerChanged()
            })
        }
    }

    /**
     * Returns early while no controller is connected; otherwise the selected flag is true for
     * loading or playing, together with the id taken from the current metadata.
     */
    private fun playerChanged() {
        val controller = mediaBrowserConnection.mediaController ?: return
        adapter?.updateSelected(PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState),
            MediaMetadataUtils.fromMetadataToId(controller.metadata))
    }

    /**
     * Runs on view creation, on the broadcast, and from subclasses; the native ad layout is
     * refreshed after the switch because the form changes how rows lay out.
     */
    fun listPresentationTypeChanged() {
        adapter?.setGridModeEnabled(GetListingTypeUseCase(requireActivity().application) == ListingType.GRID)
        adapter?.refreshLayoutForNativeAds(requireContext())
    }

    /**
     * Only the two registered actions arrive here; any other action falls through the when.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                UserContentRepository.USER_SELECTED_UPDATE -> userSelectableChanged()
                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> listPresentationTypeChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Without followsApp nothing connects or registers, and the subclass feeds player and form
        // changes itself.
        if (!followsApp) return
        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(requireContext(), eventsReceiver, UserContentRepository.USER_SELECTED_UPDATE,
            ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED)
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart, so it disconnects and unregisters only what onStart set up.
        if (!followsApp) return
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
    }

    override fun onDestroyView() {
        // Releases the adapter before the view goes, and clearing the field turns every later
        // callback into a no-op.
        adapter?.onDestroy()
        adapter = null
        super.onDestroyView()
    }

    /** A list that [load] reads off the main thread, again on [reload]. */
    class ListViewModel(private val load: () -> List<Any>) : ViewModel() {
        /**
         * Holds Loading and then either Success or Failed for each load.
         */
        val items = MutableLiveData<AppAsyncRequest<List<Any>>>()

        init {
            // Starts loading as soon as the view model is created, so the first observer already
            // sees Loading.
            reload()
        }

        /**
         * Sets Loading on the main thread, reads on Dispatchers.IO, and then posts Success; any
         * Exception from load becomes Failed.
         */
        fun reload() = viewModelScope.launch {
            items.value = AppAsyncRequest.Loading
            items.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { load() })
            } catch (e: Exception) {
                AppAsyncRequest.Failed(e)
            }
        }
    }

}
