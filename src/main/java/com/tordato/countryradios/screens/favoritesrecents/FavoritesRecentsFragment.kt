/*
 * Keeps a favorites and recents screen in step with the media service, so its view model can mark
 * the item that is loading or playing. onViewCreated inflates nothing new but sets up the header
 * buttons and creates the media browser connection with two listeners. onStart reloads view model
 * data, connects, and registers a broadcast receiver, and onStop undoes both. The listeners write
 * the shared isPlaying and currentPlayable fields and call updateSelectedItem, which hands both to
 * the view model. onViewCreated must run before onStart, because it initializes the lateinit
 * connection that onStart and onStop use.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import com.garlano.android.getWeak
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentFavoritesRecentsBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.main.MainActivityViewModel
import java.lang.ref.WeakReference

class FavoritesRecentsFragment : Fragment() {

    companion object

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    private val viewModel: FavoritesRecentsViewModel by viewModels()

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.instance.analyticsManager }
    private val gamesRepository: GamesRepository2 by lazy { MyApplication.instance.gamesRepository }

    /**
     * Written only by the nested listeners, and read by updateSelectedItem, which always sends it
     * together with isPlaying.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false

    private var fsPage : FSWrapperPage? = null

    /**
     * Assigned in onViewCreated. Reading it earlier, for example from onStart without a view,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * Set in onCreateView. maskFullStoryElements tolerates null, but initTopButtons does not.
     */
    private var binding: CrFragmentFavoritesRecentsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentFavoritesRecentsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Started in onResume and ended in onPause, so the page is only active while the fragment
        // is resumed.
        fsPage = FSWrapper.page("Favorites (menu tab)")

        // Connect to the Media Service
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            // Both listeners receive a weak reference to the fragment, and each callback returns
            // early once the fragment has been collected.
            setConnectionListener(ConnectionListener(this@FavoritesRecentsFragment.getWeak()))
            addMediaControllerListener(DataListener(this@FavoritesRecentsFragment.getWeak()))
        }

        initTopButtons()
        maskFullStoryElements()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so content that changed while the fragment was stopped is shown
        // when it returns.
        viewModel.reloadAllData()
        mediaBrowserConnection.connect()

        // One receiver listens for both actions, and it is unregistered in onStop, so broadcasts
        // are handled only between onStart and onStop.
        EventsHelper.registerReceiver(
            requireContext(), eventsReceiver,
            UserContentRepository.USER_SELECTED_UPDATE,
            ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED
        )

    }

    override fun onResume() {
        super.onResume()

        fsPage?.started()
    }


    override fun onPause() {
        super.onPause()

        fsPage?.ended()
    }

    override fun onStop() {
        super.onStop()

        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
    }

    private fun maskFullStoryElements() {
        val binding = binding ?: return

        FSWrapper.unmask(binding.dynamicHeader)
    }

    fun initTopButtons(): MainActivityDynamicHeader {
        // The double bang throws if the binding is null. This is safe here only because
        // onViewCreated calls this after onCreateView has set the binding.
        val dynamicHeader = binding!!.dynamicHeader

        dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            dynamicHeader.findNavController().navigate(
                CrNavGraphMainDirections.actionGlobalToPreferences()
            )
        }

        dynamicHeader.setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        val changeListingType = ChangeListingTypeUseCase(requireActivity().application, analyticsManager)
        // The toggle reports true for grid, and that value is passed straight to the listing-type
        // use case.
        dynamicHeader.listingType.setOnListTypeSelected { isGrid -> changeListingType(isGrid) }

        val listingType = GetListingTypeUseCase(requireActivity().application)
        // The when is exhaustive over ListingType and turns the stored choice into the toggle's
        // boolean, so LIST gives false and GRID gives true.
        val isGrid = when (listingType) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }

        // triggerListener = false shows the stored state without calling the selection listener,
        // so the initial display does not run changeListingType.
        dynamicHeader.listingType.setListType(isGrid = isGrid, triggerListener = false)

        return dynamicHeader
    }

    // Events

    fun updateSelectedItem() {
        // Always sends both values, so the view model gets a complete state even when only one of
        // them changed.
        viewModel.playerStateChanged(isPlaying, currentPlayable)
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent gives a null action, which matches no branch, so nothing happens.
            // Other actions are ignored too.
            when (intent?.action) {
                UserContentRepository.USER_SELECTED_UPDATE -> {
                    viewModel.userSelectableChanged()
                }

                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> {
                    viewModel.listPresentationTypeChanged()
                }
            }
        }
    }

    class ConnectionListener(val owner : WeakReference<FavoritesRecentsFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(controller: MediaControllerCompat) {
            val fragment = owner.get() ?: return
            // Reads the controller's current state on connect, so playback that was already
            // running before this screen started is reflected.
            fragment.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
            fragment.currentPlayable = MediaMetadataUtils.fromMetadataToId(controller.metadata)
            fragment.updateSelectedItem()
        }

        override fun onDisconnected() {
            val fragment = owner.get() ?: return
            // Clears both fields so that no item stays marked as playing after the service
            // connection is lost.
            fragment.isPlaying = false
            fragment.currentPlayable = null
            fragment.updateSelectedItem()
        }
    }

    class DataListener(val owner : WeakReference<FavoritesRecentsFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            val fragment = owner.get() ?: return

            fragment.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
            fragment.updateSelectedItem()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val fragment = owner.get() ?: return
            // Ignores the state argument and reads the controller's playbackState instead. If
            // there is no controller, neither isPlaying nor the view model is updated.
            fragment.mediaBrowserConnection.mediaController?.let {
                fragment.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(it.playbackState)
                fragment.updateSelectedItem()
            }
        }
    }
}
