/*
 * Shows the home screen: a vertical feed of blocks from FeedViewModel, a horizontal topics bar and
 * a live banner driven by configuration. onViewCreated binds the views, wires the scroll, topic
 * and pull-to-refresh listeners, registers LiveData observers and then asks the feed view model to
 * load. Observers push blocks into the feed adapter, show errors as toasts and redraw the banner
 * when signalled. An activity-scoped MainViewModel is shared for pausing live video, loading
 * weather, the banner signal and favorite topics.
 */
package com.callavia.android.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.adapters.HorizontalTopicsAdapter
import com.callavia.android.databinding.FragmentHomeBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.WebkitBottomDialog
import com.callavia.android.feed.FeedViewModel
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment(R.layout.fragment_home) {

    private lateinit var binding: FragmentHomeBinding
    private lateinit var mainViewModel: MainViewModel
    private val viewModel: FeedViewModel by viewModels()

    private val adapterFeed = MainFeedAdapter()
    private val adapterTopics = HorizontalTopicsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentHomeBinding.bind(view)

        // Scoped to the activity rather than this fragment, so the same instance is shared with
        // whatever else the activity hosts and outlives this fragment's view.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        binding.feed.swRefresh.setBackgroundColor(Configuration.getViewBackgroundColor())
        binding.feed.rvBlocks.layoutManager = LinearLayoutManager(requireContext())
        binding.feed.rvBlocks.adapter = adapterFeed

        // hide keyboard and pause video when scrolling stops
        binding.feed.rvBlocks.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Runs only once scrolling has settled, not on every scroll frame, so the keyboard
                // and both players are stopped once per gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Utility.hideKeyboard(requireActivity())
                    // Moving focus to the refresh layout pulls it away from any text field, so the
                    // keyboard does not reappear.
                    binding.feed.swRefresh.requestFocus()
                    VideoPlayer.pauseVideo()
                    mainViewModel.pauseLiveVideo()
                }
            }
        })
        
        // setup horizontal topics bar
        binding.rvTopics.setBackgroundColor(Configuration.getNavBarColor())
        binding.rvTopics.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvTopics.adapter = adapterTopics
        // The listener receives a string key: "headlines" reloads here, "topic_settings" opens the
        // favorites screen, and anything else is matched against topic titles.
        adapterTopics.setListener{
            if (it == "headlines") {
                refreshData()
            } else if (it == "topic_settings") {
                (requireActivity() as MainActivity).setFragmentByTag("favorites")
            } else {
                // The loop does not stop at the first match, so two topics with the same title
                // would each trigger a navigation; an unmatched key does nothing.
                for (topic in Configuration.getTopics()) {
                    if (topic.title == it) {
                        (requireActivity() as MainActivity).setFragmentByTag("sectionfeed", topic)
                    }
                }
            }
        }
        
        //refresh listener
        binding.feed.swRefresh.setOnRefreshListener {
            // Pull-to-refresh and the "headlines" topic share this path.
            refreshData()
        }

        //observe for data updates
        setObservers()

        // Start the load
        viewModel.loadHomeData()

        AnalyticsCollector.sendSegmentScreenEvent("Home")
        AnalyticsCollector.sendScreenEvent("Home")
    }

    private fun setObservers() {
        // Every emission clears the refresh spinner, replaces the feed contents and lets
        // MainViewModel decide from the new blocks whether weather must be fetched.
        viewModel.blocks.observe(viewLifecycleOwner, { blocks ->
            binding.feed.swRefresh.isRefreshing = false
            adapterFeed.setValues(blocks)
            
            // Load weather if the blocks need it
            mainViewModel.loadWeatherIfNeeded(blocks, AppConfiguration.weatherBug)
        })

        // Null values are skipped; after a message is shown it is passed to consumeError, and the
        // spinner is cleared here too so a failed refresh does not spin forever.
        viewModel.errorMessage.observe(viewLifecycleOwner) { msg ->
            if (msg != null) {
                binding.feed.swRefresh.isRefreshing = false
                activity?.let { a -> Toast.makeText(a, msg, Toast.LENGTH_LONG).show() }
                // mark the error as handled
                viewModel.consumeError()
            }
        }

        // The emitted value is ignored; setLiveBanner reads Configuration directly each time.
        mainViewModel.showLiveBanner.observe(viewLifecycleOwner){
            setLiveBanner()
        }
    }

    private fun refreshData () {
        // The spinner is turned off only by the blocks or error observers, so a refresh depends on
        // one of them firing afterwards.
        binding.feed.swRefresh.isRefreshing = true
        viewModel.updateMainConfig()
        AnalyticsCollector.sendSegmentEvent("User Refresh", Builders.buildJsonObject { o -> o.put("screen", "Home") })
        val params = Bundle()
        params.putString("AnalyticsParameterScreenName", "Home")
        params.putString("AnalyticsParameterScreenClass", this.javaClass.name)
        AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", params)
    }

    /**
     * The label text follows these rules: active with non-empty label_text shows label_text;
     * inactive shows inactive_text if set, otherwise a non-empty label_text; in any other case
     * tvLabel keeps its previous text. For example inactive, inactive_text null and label_text
     * "LIVE" shows "LIVE".
     */
    private fun setLiveBanner() {
        val showLiveBanner = Configuration.showLiveBanner()
        if (showLiveBanner) {
            binding.feed.liveBanner.root.visibility = View.VISIBLE
            val alertBanner = Configuration.getAlertBanner()

            binding.feed.liveBanner.root.visibility = View.VISIBLE

            // set the label icon, background, text, and label text from configuration
            binding.feed.liveBanner.ivLabel.setImageResource(if (alertBanner.isAudio) R.drawable.ic_audio else R.drawable.ic_play)
            binding.feed.liveBanner.tvMessage.setBackgroundColor(alertBanner.backgroundColor)
            binding.feed.liveBanner.tvMessage.setTextColor(alertBanner.textColor)
            // Active and inactive states take their icon tint, label text colour and label
            // background from separate configuration colours.
            if (alertBanner.isActive) {
                binding.feed.liveBanner.ivLabel.setColorFilter(alertBanner.labelTextColor)
                binding.feed.liveBanner.tvLabel.setTextColor(alertBanner.labelTextColor)
                binding.feed.liveBanner.tvLabel.setBackgroundColor(alertBanner.labelBackgroundColor)
            } else {
                binding.feed.liveBanner.ivLabel.setColorFilter(alertBanner.inactiveTextColor)
                binding.feed.liveBanner.tvLabel.setTextColor(alertBanner.inactiveTextColor)
                binding.feed.liveBanner.tvLabel.setBackgroundColor(alertBanner.inactiveBackgroundColor)
            }

            val text = alertBanner.text
            if (text != null) {
                binding.feed.liveBanner.tvMessage.text = text
            }

            val labelText = alertBanner.label_text
            val inactiveText = alertBanner.inactive_text
            if (alertBanner.isActive && labelText != null && labelText.isNotEmpty()) {
                binding.feed.liveBanner.tvLabel.text = labelText
            } else if (!alertBanner.isActive && inactiveText == null && labelText != null && labelText.isNotEmpty()) {
                binding.feed.liveBanner.tvLabel.text = labelText
            }
            if (!alertBanner.isActive && inactiveText != null) {
                binding.feed.liveBanner.tvLabel.text = inactiveText
            }

            // set onClick
            binding.feed.liveBanner.root.setOnClickListener {
                // The listener captures the alertBanner read in this call, so its URL stays fixed
                // until the banner is set up again.
                WebkitBottomDialog.create(alertBanner.liveStreamUrl, requireActivity().supportFragmentManager)
            }
        } else {
            // When the banner is off it is removed from layout entirely rather than hidden in
            // place.
            binding.feed.liveBanner.root.visibility = View.GONE
        }
    }
    
    /**
     * Called on every resume, so the favorites-slider preference and favoriteTopics are read again
     * each time the fragment returns to the foreground.
     */
    private fun updateTopics() {
        if (Prefs.shouldShowFavoritesSlider()) {
            binding.rvTopics.visibility = View.VISIBLE
            adapterTopics.setValues(mainViewModel.favoriteTopics)
        } else {
            binding.rvTopics.visibility = View.GONE
        }
    }

    override fun onPause() {
        // Live video is paused before the superclass call whenever the fragment leaves the
        // foreground, in addition to the pause on scroll idle.
        mainViewModel.pauseLiveVideo()
        super.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        
        updateTopics()
    }
}
