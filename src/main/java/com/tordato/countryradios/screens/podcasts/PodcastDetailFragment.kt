/*
 * Shows a podcast passed as a serialized argument: its name and a favorite toggle in the toolbar,
 * its description, and its episodes loaded off the main thread. A media browser connection is
 * created in onViewCreated, connected in onStart and disconnected in onStop. Tapping an episode
 * plays it through that connection's transport controls with a statistics extra. The inner adapter
 * calls back into play, so it is tied to the fragment instance.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.R
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A podcast (argument argPodcast): its description and episodes, a tap playing one. */
class PodcastDetailFragment : Fragment(R.layout.cr_fragment_podcast_detail) {
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val podcast = requireArguments().getSerializable("argPodcast") as Podcast
        // Created here because onViewCreated runs before onStart for this layout-backed fragment,
        // so the lateinit is set by the time connect is called.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        view.findViewById<TextView>(R.id.tvPodcastDescription).text = podcast.description
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = podcast.name
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener { findNavController().navigateUp() }
            inflateMenu(R.menu.v_podcast_menu)
            val favoritesUseCase = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, MyApplication.getInstance().analyticsManager)
            menu.findItem(R.id.action_favorite).setOnMenuItemClickListener { item ->
                item.setTitle(if (favoritesUseCase.toggleFavoriteSync(podcast)) R.string.favorite_remove else R.string.favorite_add)
                true
            }
        }
        val episodesList = view.findViewById<RecyclerView>(R.id.rvEpisodes)
        episodesList.layoutManager = LinearLayoutManager(requireContext())
        // Scoped to the view's lifecycle, so the load is cancelled if the view is destroyed before
        // it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            // A null result from the repository becomes an empty list, which shows the empty
            // message.
            val episodes = withContext(Dispatchers.IO) { PodcastsRepository.getEpisodesForPodcast(podcast.id, true) }.orEmpty()
            view.findViewById<View>(R.id.pb_loading).visibility = View.GONE
            // INVISIBLE rather than GONE keeps the message's space in the layout when episodes
            // exist.
            view.findViewById<View>(R.id.tvEmptyMessage).visibility = if (episodes.isEmpty()) View.VISIBLE else View.INVISIBLE
            // The adapter is set only after the load finishes, so the list shows nothing while the
            // spinner is visible.
            episodesList.adapter = EpisodesAdapter(episodes)
        }
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    private fun play(episode: PodcastEpisode) {
        // Taps while the media service is not connected yet are ignored.
        mediaBrowserConnection.mediaController?.transportControls?.let {
            it.playFromMediaId(episode.mediaID, bundleOf("tordato.STATISTICS" to "PODCAST"))
            // Reached only when the transport controls exist, so ignored taps are not passed to
            // it.
            ClickedPlayUseCase(true)
        }
    }

    private inner class EpisodesAdapter(private val episodes: List<PodcastEpisode>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = episodes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(parent.inflater.inflate(R.layout.cr_podcast_episode, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val episode = episodes[position]
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = episode.title
            holder.itemView.findViewById<TextView>(R.id.tv_subtitle).text =
                DateUtils.formatElapsedTime(episode.durationSeconds)
            holder.itemView.setOnClickListener { play(episode) }
        }
    }
}
