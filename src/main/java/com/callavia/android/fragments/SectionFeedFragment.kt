/*
 * Shows one section's feed of content blocks in a pull-to-refresh list, with an optional
 * horizontal row of sub-topics above it and a live banner. The fragment gets its topic from
 * newInstance. onViewCreated copies that topic into selectedTopic, wires the list and refresh
 * listeners, and subscribes through setObservers to FeedViewModel's blocks and error message and
 * to MainViewModel's live-banner signal. loadData runs on every resume, refresh and sub-topic tap.
 * It asks FeedViewModel to load the selected topic's URL and sends screen analytics. The blocks
 * observer then fills the feed and decides whether the sub-topic row appears.
 */
package com.callavia.android.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.R
import com.callavia.android.adapters.SubSectionAdapter
import com.callavia.android.databinding.FragmentSectionFeedBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.WebkitBottomDialog
import com.callavia.android.feed.FeedViewModel
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.models.SectionTopic
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import com.callavia.android.activities.ExternalWebViewActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SectionFeedFragment :
    Hilt_SectionFeedFragment(R.layout.fragment_section_feed) {
    private val adapterFeed = MainFeedAdapter()
    private val adapterSubSections = SubSectionAdapter()

    private val viewModel: FeedViewModel by viewModels()
    private lateinit var binding: FragmentSectionFeedBinding
    /**
     * Must be set through newInstance before the view is created, because onViewCreated reads it
     * and an unset lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var mainTopic: SectionTopic
    private lateinit var mainViewModel: MainViewModel

    /**
     * This topic's URL is the one loadData fetches. It starts as mainTopic and changes only when a
     * sub-topic is tapped.
     */
    var selectedTopic: SectionTopic? = null

    companion object {
        fun newInstance(topic: SectionTopic): SectionFeedFragment {
            return SectionFeedFragment().apply {
                mainTopic = topic
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentSectionFeedBinding.bind(view)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        // Each new view starts back on the main topic, whatever sub-topic was selected before.
        selectedTopic = mainTopic
        binding.rvSubSections.apply {
            // The row stays hidden until the blocks observer decides to show it.
            visibility = View.GONE
            setBackgroundColor(Configuration.getNavBarColor())
        }
        binding.feed.rvBlocks.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapterFeed
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The keyboard is hidden, focus moved and inline and live video paused only
                    // when scrolling comes to rest, not while dragging or settling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Utility.hideKeyboard(requireActivity())
                        binding.feed.swRefresh.requestFocus()
                        VideoPlayer.pauseVideo()
                        mainViewModel.pauseLiveVideo()
                    }
                }
            })
        }
        // A pull reloads the selected topic and logs "User Refresh". A null title is concatenated
        // as text, giving the screen "Section: null".
        binding.feed.swRefresh.setOnRefreshListener {
            loadData()
            AnalyticsCollector.sendSegmentEvent(
                "User Refresh",
                Builders.buildJsonObject {
                    it.put("screen", "Section: " + selectedTopic?.title)
                }
            )
        }
        setObservers()
    }

    private fun setObservers() {
        viewModel.blocks.observe(viewLifecycleOwner) {
            // Stops the spinner that loadData turned on.
            binding.feed.swRefresh.isRefreshing = false
            binding.feed.swRefresh.setBackgroundColor(Configuration.getViewBackgroundColor())
            adapterFeed.setValues(it)
            mainViewModel.loadWeatherIfNeeded(it,false)

            // The sub-topic row is rebuilt only while the main topic is selected. Blocks loaded
            // for a sub-topic leave the row as it was.
            if (mainTopic == selectedTopic) {
                val topics = viewModel.topics.toMutableList()
                // Example: if the view model's topics are [A, B], the configured topics are [A, B,
                // C] and the main topic M is not among them, the row shows [M, A, B]. If the
                // topics are [A, B, C], or already contain M, the row is hidden.
                if (topics.containsAll(Configuration.getTopics()) || topics.contains(mainTopic)) {
                    binding.rvSubSections.visibility = View.GONE
                } else {
                    binding.rvSubSections.apply {
                        visibility = View.VISIBLE
                        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                        adapter = adapterSubSections
                    }
                    // Putting the main topic first lets the user pick it again from the row.
                    topics.add(0, mainTopic)
                    adapterSubSections.setValues(topics)
                    // The listener is replaced on each blocks update. Tapping the already selected
                    // topic does nothing.
                    adapterSubSections.listener = {
                        if (it != selectedTopic) {
                            // Only URLs containing ".json" load into this feed and become the
                            // selected topic, which every resume reloads. Any other URL opens in
                            // the external web view.
                            if (it.url.contains(".json")) {
                                selectedTopic = it
                                loadData()
                            } else {
                                ExternalWebViewActivity.create(requireContext(), it.url)
                            }
                        }
                    }
                }
            }
        }
        // A null value is ignored. Otherwise the spinner stops, the toast is skipped if no
        // activity is attached, and consumeError is still called.
        viewModel.errorMessage.observe(viewLifecycleOwner) { err ->
            err?.let {
                binding.feed.swRefresh.isRefreshing = false
                activity?.let { a -> Toast.makeText(a, it, Toast.LENGTH_LONG).show() }
                viewModel.consumeError()
            }
        }
        // The emitted value is unused, because setLiveBanner reads everything from Configuration.
        mainViewModel.showLiveBanner.observe(viewLifecycleOwner) {
            setLiveBanner()
        }
    }

    /**
     * The spinner is turned on here and cleared only by the blocks or error observer. When
     * selectedTopic is null, nothing is requested, yet the analytics events are still sent, with
     * "Topic: null".
     */
    fun loadData() {
        binding.feed.swRefresh.isRefreshing = true
        selectedTopic?.let {
            viewModel.loadSectionData(it.url)
        }
        AnalyticsCollector.sendScreenEvent("Topic: " + selectedTopic?.title)
        // Firebase screen-view event carrying the topic title and this fragment's class name.
        val bundle = Bundle()
        bundle.putString("AnalyticsParameterScreenName", selectedTopic?.title)
        bundle.putString("AnalyticsParameterScreenClass", this.javaClass.name)
        AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle)
    }

    private fun setLiveBanner() {
        val showLiveBanner = Configuration.showLiveBanner()
        if (showLiveBanner) {
            binding.feed.liveBanner.root.visibility = View.VISIBLE
            val alertBanner = Configuration.getAlertBanner()
            // This local binding shadows the field, so every binding below refers to the live
            // banner layout.
            val binding = binding.feed.liveBanner
            binding.root.visibility = View.VISIBLE
            // Configure live banner
            binding.ivLabel.setImageResource(
                if (alertBanner.isAudio) {
                    R.drawable.ic_audio
                } else {
                    R.drawable.ic_play
                }
            )
            binding.tvMessage.setBackgroundColor(alertBanner.backgroundColor)
            binding.tvMessage.setTextColor(alertBanner.textColor)
            // An active banner uses the label colors. An inactive one uses the inactive colors.
            if (alertBanner.isActive) {
                binding.ivLabel.setColorFilter(alertBanner.labelTextColor)
                binding.tvLabel.setTextColor(alertBanner.labelTextColor)
                binding.tvLabel.setBackgroundColor(alertBanner.labelBackgroundColor)
            } else {
                binding.ivLabel.setColorFilter(alertBanner.inactiveTextColor)
                binding.tvLabel.setTextColor(alertBanner.inactiveTextColor)
                binding.tvLabel.setBackgroundColor(alertBanner.inactiveBackgroundColor)
            }
            // When the text is null, the message keeps whatever text it already had.
            if (alertBanner.text != null) {
                binding.tvMessage.text = alertBanner.text
            }
            // Label text by case: active with a non-empty label_text shows label_text. Inactive
            // with a non-null inactive_text shows inactive_text. Inactive without inactive_text
            // but with a non-empty label_text shows label_text. Any other case leaves the label
            // unchanged.
            if (alertBanner.isActive && !alertBanner.label_text.isNullOrEmpty()) {
                binding.tvLabel.text = alertBanner.label_text
            } else if (!alertBanner.isActive && alertBanner.inactive_text == null &&
                !alertBanner.label_text.isNullOrEmpty()
            ) {
                binding.tvLabel.text = alertBanner.label_text
            }
            if (!alertBanner.isActive && alertBanner.inactive_text != null) {
                binding.tvLabel.text = alertBanner.inactive_text
            }
            // The click opens the stream URL of the alertBanner captured when this method last
            // ran.
            binding.root.setOnClickListener {
                WebkitBottomDialog.create(
                    alertBanner.liveStreamUrl,
                    requireActivity().supportFragmentManager
                )
            }
        } else {
            binding.feed.liveBanner.root.visibility = View.GONE
        }
    }

    override fun onPause() {
        // Before pausing, the stored main configuration is read from Prefs and applied to
        // AppConfiguration.
        val config = Prefs.getMainConfig()
        AppConfiguration.setConfiguration(config)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This reloads selectedTopic, which may be a sub-topic rather than the main topic.
        loadData()
    }
}
