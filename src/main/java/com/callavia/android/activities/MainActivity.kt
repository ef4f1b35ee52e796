/*
 * Hosts the app's main screen: a tab bar built from the configured navigation, a content area that
 * swaps screens by string tag, a custom action bar whose icons change per screen, and a mini audio
 * player bar. A screen change starts from setFragmentByTag or a tab selection. createFragment maps
 * the tag to a fragment, setFragment replaces the content and applies the back stack rule, and
 * updateUI rebuilds the action bar for that tag. Tags of configured tabs empty the back stack,
 * other tags push onto it, and goBack unwinds it. Intent extras can open a deep link or a
 * notification asset, view model LiveData drives the live indicator, audio bar and weather
 * readout, and location lookups feed a postal code back to the view model.
 */
package com.callavia.android.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout
import com.segment.analytics.kotlin.core.compat.Builders
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.ActivityMainBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogAudioPlayer
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.fragments.ArticleHistoryFragment
import com.callavia.android.fragments.BookmarksFragment
import com.callavia.android.fragments.FavoritesFragment
import com.callavia.android.fragments.ForYouFragment
import com.callavia.android.fragments.FragmentForYouSection
import com.callavia.android.fragments.HomeFragment
import com.callavia.android.fragments.ListPbFragment
import com.callavia.android.fragments.ManageWeatherFragment
import com.callavia.android.fragments.ProfileFragment
import com.callavia.android.fragments.SearchFragment
import com.callavia.android.fragments.SectionFeedFragment
import com.callavia.android.fragments.SectionsFragment
import com.callavia.android.fragments.WebkitFragment
import com.callavia.android.fragments.onboarding.NotificationsListFragment
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment
import com.callavia.android.fragments.onboarding.TopicsListFragment
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.models.Card
import com.callavia.android.models.Navigation
import com.callavia.android.models.SectionTopic
import com.callavia.android.utilities.AccessControl
import com.callavia.android.utilities.AppController
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Paywall
import com.callavia.android.utilities.PromptSetup
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import com.callavia.android.utilities.showBannerAd
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Kept so a paywalled card can close the full player dialog; it is assigned when the user taps
     * the audio bar and cleared only on the paywall path in setAudio.
     */
    private var audioPlayerDialog: DialogAudioPlayer? = null

    private lateinit var binding: ActivityMainBinding
    private lateinit var actionbarBinding: ActionbarBinding
    /**
     * Tag of the screen last passed to setFragment; goBack reads it to treat the reading
     * experience screen specially. It stays empty until the first tab is set.
     */
    private var currentFragmentTag: String = ""
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The action bar must be set up before setupTabBar, because selecting the first tab runs
        // updateUI, which reads the lateinit actionbarBinding.
        setupActionBar()
        // Tab text and icons share one state list keyed on the activated state, so the selected
        // tab takes the selected color.
        binding.tabLayout.setTabTextColors(getTabIconColorStateList())
        binding.tabLayout.setTabIconTint(getTabIconColorStateList())
        binding.tabLayout.setBackgroundColor(Configuration.getTabBarColor())
        binding.includeAd.showBannerAd(AppConfiguration.bannerAdUnit)
        setupTabBar()
        // The live indicator jumps to the home screen and asks the view model to play the live
        // video sound.
        binding.tvLiveVideo.setOnClickListener {
            setFragmentByTag("home")
            viewModel.playLiveVideoSound()
        }
        setObservers()
        // A deep link is routed by openLink and then reported to Segment as a track event carrying
        // the user id, with the link under properties.url.
        if (intent.hasExtra("link_data")) {
            openLink(intent.getStringExtra("link_data"))
            val properties = Builders.buildJsonObject {
                it.put("url", intent.getStringExtra("link_data"))
            }
            AppController.getSegmentAnalytics().track("Deep Link Opened", Builders.buildJsonObject {
                it.put("userId", Prefs.getUserId())
                    .put("type", "track")
                    .put("event", "Deep Link Opened")
                    .put("properties", properties)
            })
        }
        // Notification launches carry either an asset id or a url extra; both cases hand the whole
        // extras bundle to openAssetFromNotification.
        if (intent.hasExtra("asset_id") || intent.hasExtra("url")) {
            openAssetFromNotification(intent.extras)
        }
        // Action code 0 is reported on every creation; onResume reports codes 1 and 3 from the
        // PromptSetup flags.
        PromptSetup.actionTriggered(0, this)
        // Launch ad loading starts last, and the ad is shown over this activity as soon as it
        // loads.
        fetchAd()
    }

    /**
     * Routes a deep link by the action Configuration resolves for it; a null link, a link with no
     * action or an unmatched action does nothing.
     */
    private fun openLink(linkData: String?) {
        if (linkData == null) return
        val action = Configuration.getAppLinkingAction(linkData) ?: return
        when (action) {
            "search" -> {
                // A link ending in search opens the plain search tab; otherwise the last path
                // segment becomes the query, so .../search/storms opens search with storms.
                if (linkData.endsWith("search")) {
                    setFragmentByTag("search")
                } else {
                    setFragmentByTag("search", linkData.substring(linkData.lastIndexOf("/") + 1))
                }
            }
            "subscribe" -> {
                SubscribeActivity.launchSubscribeFlow(this, "profile")
            }
            "content" -> {
                // The last path segment is taken as the asset id and opened as an article with
                // app_link as its source.
                val asset = linkData.substring(linkData.lastIndexOf("/") + 1)
                OpenAssetUtils.openAsset(this, asset, "article", "app_link")
            }
            "notifications" -> {
                setFragmentByTag("notificationslist")
            }
            "section" -> {
                // Only links that resolve to a known topic open a section feed; the SectionTopic
                // goes in as args so createFragment can build the feed from it.
                Configuration.getTopicIfExists(linkData)?.let {
                    setFragmentByTag("sectionfeed", it)
                }
            }
            "sign-in" -> {
                LoginActivity.newInstance(this, "profile")
            }
        }
    }

    private fun setObservers() {
        viewModel.showLiveVideo.observe(this) {
            // The indicator needs both the view model flag and the site's showLiveIndicator
            // setting to be true.
            binding.tvLiveVideo.visibility = if (it && Configuration.getSiteExpModel().showLiveIndicator()) View.VISIBLE else View.GONE
        }
        viewModel.audioCardPlaying.observe(this) {
            // A null card is ignored here; the bar is hidden only through the player's onReleased
            // callback.
            it?.let { card -> setAudio(card) }
        }
    }

    /**
     * Starts playback of a card in the mini player bar, or blocks it behind the paywall. The
     * previous player is released first so a new card starts clean. The listener added here then
     * drives the bar's icons and the notification through pausePlayer, resumePlayer and
     * closePlayer.
     */
    private fun setAudio(card: Card) {
        AudioPlayer.releasePlayer()
        // shouldShowPaywall also renders the paywall or the meter message as a side effect.
        val showPaywall = shouldShowPaywall(card)
        // When access is denied, the open player dialog is dismissed and the bar is left
        // untouched; exceptions from dismiss are only printed, so this path always returns.
        if (showPaywall) {
            try {
                audioPlayerDialog?.dismiss()
                audioPlayerDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        binding.rlAudio.visibility = View.VISIBLE
        binding.rlAudio.setBackgroundColor(Configuration.getBlockBackgroundColor())
        binding.tvAudioTitle.text = card.title
        binding.tvAudioTitle.setTextColor(Configuration.getBlockTextColor())
        // Cards without a thumbnail fall back to the bundled audio background image.
        if (!card.thumbnail.isNullOrEmpty()) {
            Picasso.get().load(card.thumbnail).into(binding.ivAudioThumb)
        } else {
            binding.ivAudioThumb.setImageResource(R.drawable.audio_bg)
        }
        // The play button shows a progress animation until onReady clears it.
        Utility.setProgressAnimation(this, binding.ivAudioPlay)
        AudioPlayer.setAudioCard(card, this)
        AudioPlayer.addListener(object : AudioPlayer.PlayerListener {
            override fun onReady() {
                AudioNotification.createNotification(this@MainActivity, true, card.title)
                // The 100 ms post stops the loading animation and switches the bar to its playing
                // state after the notification has been created.
                binding.ivAudioPlay.postDelayed(
                    {
                        binding.ivAudioPlay.clearAnimation()
                        resumePlayer()
                    },
                    100
                )
                // The play toggle and the tap that opens the full player dialog are attached in
                // onReady, once the player reports it is ready.
                binding.ivAudioPlay.setOnClickListener {
                    AudioPlayer.togglePlayer()
                }
                binding.rlAudio.setOnClickListener {
                    audioPlayerDialog = DialogAudioPlayer().also { it.show(supportFragmentManager, "dialog") }
                }
            }

            override fun onPaused() {
                pausePlayer()
            }

            override fun onNotificationDismissed() {
                AudioNotification.dismissNotification(this@MainActivity)
            }

            override fun onResumed() {
                resumePlayer()
            }

            // Completion hands control to the view model to move on to the next card.
            override fun onCompleted() {
                viewModel.playNextCard()
            }

            override fun onReleased() {
                closePlayer()
            }
        })
    }

    /**
     * Paused state: the play icon shows, and the next button becomes a close button that releases
     * the player.
     */
    private fun pausePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_play)
        binding.ivAudioNext.setImageResource(R.drawable.close_icon)
        binding.ivAudioNext.setOnClickListener { AudioPlayer.releasePlayer() }
        AudioNotification.createNotification(this@MainActivity, false, "")
    }

    private fun resumePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_pause)
        // The next button depends on the queue; the check is repeated at click time, so with more
        // cards it advances and otherwise it releases the player.
        binding.ivAudioNext.setImageResource(if (viewModel.hasMoreAudioCards()) R.drawable.ic_next_song else R.drawable.close_icon)
        binding.ivAudioNext.setOnClickListener {
            if (viewModel.hasMoreAudioCards()) {
                viewModel.playNextCard()
            } else {
                AudioPlayer.releasePlayer()
            }
        }
        // The notification is refreshed with an empty title here, while onReady passes the card
        // title.
        AudioNotification.createNotification(this@MainActivity, true, "")
    }

    /**
     * Hides the bar, drops its dialog listener and removes the media notification.
     */
    private fun closePlayer() {
        binding.rlAudio.visibility = View.GONE
        binding.rlAudio.setOnClickListener(null)
        AudioNotification.dismissNotification(this@MainActivity)
    }

    /**
     * Rebuilds the tabs from the navigation config and shows the first one. Listeners are cleared
     * first, so a rebuild, as goBack does for the reading experience screen, doesn't stack
     * handlers. At least one tab must be added, since getTabAt(0)!! throws otherwise.
     */
    private fun setupTabBar() {
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.clearOnTabSelectedListeners()
        Configuration.getNavigation()?.tabsList?.forEach {
            addTab(it)
        }
        binding.tabLayout.visibility = if (binding.tabLayout.tabCount > 1) View.VISIBLE else View.GONE
        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab tag picks the fragment type, and its contentDescription carries the
                // argument, such as the webkit URL or the search query.
                setFragment(createFragment(tab.tag.toString(), tab.contentDescription.toString()), tab.tag.toString())
            }
            // Reselection builds the screen again, so tapping the current tab recreates its
            // fragment.
            override fun onTabReselected(tab: TabLayout.Tab) {
                setFragment(
                    createFragment(tab.tag.toString(), tab.contentDescription.toString()),
                    tab.tag.toString()
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        val firstTab = binding.tabLayout.getTabAt(0)!!
        // addTab already selected the first tab before this listener existed, so its fragment is
        // set here directly.
        setFragment(createFragment(firstTab.tag.toString(), firstTab.contentDescription.toString()), firstTab.tag.toString())
    }

    /**
     * Maps a screen tag to a new fragment. desc is used only by webkit (URL), search (query),
     * sectionfeed (a SectionTopic) and foryousection. Any other tag, home included, yields
     * HomeFragment.
     */
    private fun createFragment(
        type: String,
        desc: Any? = Unit
    ): Fragment {
        return when (type) {
            "eedition" -> ListPbFragment()
            "sections" -> SectionsFragment()
            "foryou" -> ForYouFragment()
            "webkit" -> {
                WebkitFragment.newInstance(desc.toString())
            }
            "search" -> SearchFragment.newInstance(desc.toString())
            "profile" -> ProfileFragment()
            "articlehistory" -> ArticleHistoryFragment()
            "saved" -> BookmarksFragment()
            "favorites" -> FavoritesFragment()
            "notificationslist" -> NotificationsListFragment()
            "topicslist" -> TopicsListFragment()
            "readingexperience" -> ReadingExperienceFragment()
            "manageweather" -> ManageWeatherFragment()
            "sectionfeed" -> {
                // Without a SectionTopic there is no feed to build, so the sections list opens
                // instead.
                if (desc !is SectionTopic) {
                    SectionsFragment()
                } else {
                    SectionFeedFragment.newInstance(desc)
                }
            }
            "foryousection" -> {
                FragmentForYouSection.newInstance(desc.toString())
            }
            else -> HomeFragment()
        }
    }

    /**
     * Adds a tab for a navigation entry; null entries and unknown types add nothing. for_you and
     * foryou both become the foryou tag. An eedition entry with a click_url becomes a webkit tab
     * whose contentDescription holds that URL.
     */
    private fun addTab(item: Navigation.TabSettings?) {
        if (item == null) return
        val tab = binding.tabLayout.newTab()
        when (item.type) {
            "home" -> {
                tab.setTag("home").text = item.title
                tab.setIcon(R.drawable.home)
            }
            "foryou" -> {
                tab.setTag("foryou").text = item.title
                tab.setIcon(R.drawable.ic_heart)
            }
            "search" -> {
                tab.setTag("search").text = item.title
                tab.setIcon(R.drawable.search)
            }
            "for_you" -> {
                tab.setTag("foryou").text = item.title
                tab.setIcon(R.drawable.ic_heart)
            }
            "eedition" -> {
                if (!item.click_url.isNullOrEmpty()) {
                    tab.setTag("webkit").setText(item.title).setIcon(R.drawable.edition_icon).contentDescription = item.click_url
                } else {
                    tab.setTag("eedition").setText(item.title).setIcon(R.drawable.edition_icon)
                }
            }
            "sections" -> {
                tab.setTag("sections").text = item.title
                tab.setIcon(R.drawable.list)
            }
            "saved" -> {
                tab.setTag("saved").text = item.title
                tab.setIcon(R.drawable.bookmark_fill)
            }
            "profile" -> {
                tab.setTag("profile").text = item.title
                tab.setIcon(R.drawable.ic_profile)
            }
            "webkit" -> {
                tab.setTag("webkit").text = item.title
                tab.setIcon(R.drawable.ic_globe)
                tab.contentDescription = item.click_url
            }
            else -> return
        }
        if (tab.tag != null) {
            binding.tabLayout.addTab(tab)
        }
    }

    /**
     * Selecting a tab fires onTabSelected or onTabReselected, which build the fragment. Only the
     * search tab takes desc, stored as its contentDescription so it reaches
     * SearchFragment.newInstance; other tabs keep their own contentDescription.
     */
    private fun setFragment(tab: TabLayout.Tab, desc: String) {
        if (tab.tag.toString() == "search") {
            tab.contentDescription = desc
        }
        tab.select()
    }

    /**
     * Opens a screen by tag, preferring an existing tab so the tab bar highlights it. Only when no
     * tab has that tag is the fragment built directly, with args kept as Any so a SectionTopic
     * survives. For example, setFragmentByTag("sectionfeed", topic) finds no sectionfeed tab and
     * builds SectionFeedFragment from the topic.
     */
    fun setFragmentByTag(tag: String, args: Any = Unit) {
        for (i in 0 until binding.tabLayout.tabCount) {
            if (binding.tabLayout.getTabAt(i)?.tag == tag) {
                setFragment(binding.tabLayout.getTabAt(i)!!, args.toString())
                return
            }
        }
        setFragment(createFragment(tag, args), tag)
    }
    /**
     * Single-argument calls resolve here and pass an empty string, so opening the search tab this
     * way clears any earlier query.
     */
    fun setFragmentByTag(tag: String) {
        setFragmentByTag(tag, "")
    }

    /**
     * Replaces the content area with the fragment and applies the back stack rule for its tag.
     */
    private fun setFragment(fragment: Fragment, tag: String) {
        // Any playing video is released before its screen is replaced.
        VideoPlayer.releasePlayer()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frMain, fragment, tag)
            // For tab tags the back stack is emptied, so a tab is a root screen; other screens are
            // pushed under the name main, so back returns to what was showing. The pops run
            // immediately while this transaction is still uncommitted, so the replace lands on an
            // empty stack.
            if (Configuration.tabExists(tag)) {
                while (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                }
            } else {
                addToBackStack("main")
            }
            commit()
        }
        currentFragmentTag = tag
        updateUI(tag)
    }

    /**
     * Resets the action bar for the screen tag: all icons are hidden, then non-tab screens get a
     * back arrow, foryou gets a topics action, and home gets weather and search, with the profile
     * icon applied last. The back arrow, search and profile icons share ivBackImgTop, so later
     * steps win; on home with no profile tab, the profile icon replaces search.
     */
    private fun updateUI(tag: String) {
        removeActionMenuItems()
        // The tab bar is hidden on the reading experience and section feed screens.
        binding.tabLayout.visibility = if (tag == "readingexperience" || tag == "sectionfeed") View.GONE else View.VISIBLE
        if (!Configuration.tabExists(tag)) {
            actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
            actionbarBinding.ivBackImgTop.setImageResource(R.drawable.back_detail_page)
            actionbarBinding.ivBackImgTop.setOnClickListener { goBack() }
        }
        if (tag == "foryou") {
            setActionMenuItem {
                setFragmentByTag("topicslist")
            }
        } else if (tag == "home") {
            setHomeScreenIcons()
        }
        setProfileIconIfNeeded(tag)
    }

    private fun setActionMenuItem(listener: View.OnClickListener) {
        actionbarBinding.ivAction.visibility = View.VISIBLE
        actionbarBinding.ivAction.setOnClickListener(listener)
    }

    /**
     * The weather readout is shown only when weatherBug is enabled.
     */
    private fun setHomeScreenIcons() {
        if (AppConfiguration.weatherBug) {
            actionbarBinding.llWeather.visibility = View.VISIBLE
            actionbarBinding.llWeather.setOnClickListener {
                // A native weather topic wins. Otherwise a .json weather URL opens as a section
                // feed titled with the weather string, any other URL opens in an external web
                // view, and an empty URL does nothing.
                val topic = Configuration.getNativeWeatherTopicIfExists()
                if (topic == null) {
                    val weatherUrl = AppConfiguration.weatherUrl
                    if (weatherUrl.isNotEmpty()) {
                        if (weatherUrl.endsWith(".json")) {
                            setFragmentByTag("sectionfeed", SectionTopic(getString(R.string.weather), weatherUrl))
                        } else {
                            ExternalWebViewActivity.create(this@MainActivity, weatherUrl)
                        }
                    }
                } else {
                    setFragmentByTag("sectionfeed", topic)
                }
            }
            updateWeatherIcon()
        }
        // On home the shared top-left icon becomes a search shortcut; setProfileIconIfNeeded may
        // overwrite it.
        actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
        actionbarBinding.ivBackImgTop.setImageResource(R.drawable.search)
        actionbarBinding.ivBackImgTop.setOnClickListener { setFragmentByTag("search") }
    }

    // No profile icon when a profile tab exists; otherwise it is shown only on the
    // highest-priority main tab that exists (home, sections, eedition, foryou)
    private fun setProfileIconIfNeeded(tag: String) {
        if (Configuration.tabExists("profile")) return
        if (Configuration.tabExists("home")) {
            if (tag == "home") {
                setProfileIcon()
            }
        } else if (Configuration.tabExists("sections")) {
            if (tag == "sections") {
                setProfileIcon()
            }
        } else if (Configuration.tabExists("eedition")) {
            if (tag == "eedition") {
                setProfileIcon()
            }
        } else if (Configuration.tabExists("foryou")) {
            if (tag == "foryou") {
                setProfileIcon()
            }
        }
    }

    /**
     * Reuses the top-left icon slot, replacing any back arrow or search icon set before it.
     */
    private fun setProfileIcon() {
        actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
        actionbarBinding.ivBackImgTop.setImageResource(R.drawable.ic_profile)
        actionbarBinding.ivBackImgTop.setOnClickListener { setFragmentByTag("profile") }
    }

    /**
     * Hides the three action bar controls; callers then reveal only what the current screen needs.
     */
    private fun removeActionMenuItems() {
        actionbarBinding.ivAction.visibility = View.GONE
        actionbarBinding.ivBackImgTop.visibility = View.GONE
        actionbarBinding.llWeather.visibility = View.GONE
    }

    /**
     * Installs the custom action bar layout and binds it. All later icon changes go through
     * actionbarBinding, so this must run before any screen is set.
     */
    private fun setupActionBar() {
        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Configuration.getNavBarColor()))
            it.setDisplayShowTitleEnabled(false)
            it.setCustomView(R.layout.actionbar)
            // OR-ing in DISPLAY_SHOW_CUSTOM keeps the existing display flags and makes the custom
            // view visible.
            it.displayOptions = it.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM
            actionbarBinding = ActionbarBinding.bind(it.customView)
            actionbarBinding.apply {
                ivAction.visibility = View.GONE
                ivBackImgTop.visibility = View.GONE
                ivAction.setColorFilter(Configuration.getNavBarTextColor())
                ivBackImgTop.setColorFilter(Configuration.getNavBarTextColor())
                tvWeatherIcon.setTextColor(Configuration.getNavBarTextColor())
                tvTemperature.setTextColor(Configuration.getNavBarTextColor())
            }
            updateWeatherIcon()
            window.statusBarColor = Configuration.getNavBarColor()
        }
    }

    /**
     * Color list for tab text and icons: the activated state gets the selected color and
     * everything else the unselected one. State sets are matched in order, so the activated entry
     * must stay first.
     */
    private fun getTabIconColorStateList(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )

        val colors = intArrayOf(
            Configuration.getTabSelectedColor(),
            Configuration.getTabUnselectedColor()
        )

        return ColorStateList(states, colors)
    }

    /**
     * Fills the temperature and icon glyph from the first hourly entry, while an empty list leaves
     * the earlier readout. The glyph is text drawn in a weather icon typeface, with the icon code
     * mapped to a character by WeatherIconClass.
     */
    private fun updateWeatherIcon() {
        viewModel.hourlyWeather.observe(this) {
            if (it.isNotEmpty()) {
                val hourlyWeather = it[0]
                // The integer temperature is formatted in the default locale, so 72 becomes 72°.
                actionbarBinding.tvTemperature.text = String.format(Locale.getDefault(), "%d°", hourlyWeather.temperature)
                actionbarBinding.tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(this)
                actionbarBinding.tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(this).getIcon(hourlyWeather.icon_code)
            }
        }
    }

    /**
     * Checks access for a card and shows the restricted overlay when access is denied, or a meter
     * message when access is granted with a non-empty message. It returns true only when access is
     * denied, and setAudio uses that to stop playback.
     */
    fun shouldShowPaywall(card: Card): Boolean {
        val result = AccessControl.verifyCard(card)
        if (!result.access) {
            Paywall.showPaywall(binding.clRestricted.clRestricted, result, card.uuid, true)
        } else if (result.message != null && result.message.first.isNotEmpty()) {
            Paywall.showMeterMessage(binding.clRestricted.clRestricted, result)
        }
        return !result.access
    }

    /**
     * Registered as a property so it exists before the activity starts, as the activity result API
     * requires; a grant runs the location lookup and a denial does nothing.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted: Boolean ->
        if (isGranted) {
            findUserLocation()
        }
    }

    /**
     * Hides the keyboard, then looks up the location at once if coarse permission is held, or asks
     * for the permission first.
     */
    fun updateLocation() {
        Utility.hideKeyboard(this)
        if (
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            findUserLocation()
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * Reached only after coarse location permission has been granted, which is why the lint check
     * is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun findUserLocation() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Takes the last known location and reverse geocodes it to one address; its postal code is
        // saved to Prefs, used to load weather and posted to the view model's zipcode.
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val geocoder = Geocoder(this, Locale.getDefault())
                try {
                    // A null last location makes the !! throw inside this try, so it ends in the
                    // same unable to get location message as a geocoder failure.
                    val addresses =
                        geocoder.getFromLocation(
                            task.result!!.latitude,
                            task.result!!.longitude,
                            1,
                        )
                    // When no address comes back, nothing is updated and no message is shown.
                    if (addresses!!.size > 0) {
                        val postalCode = addresses[0].postalCode
                        Prefs.setZipcode(postalCode)
                        viewModel.loadWeather(postalCode)
                        viewModel.zipcode.postValue(postalCode)
                    }
                } catch (e: Exception) {
                    DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), supportFragmentManager)
                    e.printStackTrace()
                }
            } else {
                DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), supportFragmentManager)
            }
        }
    }

    /**
     * Loads an app-open ad for the configured launch unit and shows it on this activity as soon as
     * it loads; with no unit configured nothing is requested. Load and show failures are only
     * logged.
     */
    private fun fetchAd() {
        if(AppConfiguration.launchAdUnit.isEmpty()) return
        val loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    ad.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.e("AdError", adError.message)
                            }

                            override fun onAdShowedFullScreenContent() {
                            }
                        }
                    ad.show(this@MainActivity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e("AdError", "Failed to load: ${loadAdError.message}")
                }
            }
        val request = AdRequest.Builder().build()
        AppOpenAd.load(this, AppConfiguration.launchAdUnit, request, loadCallback)
    }

    /**
     * Handles back in priority order. A visible paywall overlay is closed first; the reading
     * experience screen rebuilds the tab bar and returns to the first tab; a non-empty back stack
     * pops one screen; and only otherwise does the activity finish.
     */
    private fun goBack() {
        if (binding.clRestricted.clRestricted.visibility == View.VISIBLE) {
            binding.clRestricted.clRestricted.visibility = View.GONE
        } else if (currentFragmentTag == "readingexperience") {
            setupTabBar()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            // Popping the last pushed screen shows the selected tab again, so the action bar is
            // reset for that tab's tag first.
            if (supportFragmentManager.backStackEntryCount == 1) {
                updateUI(binding.tabLayout.getTabAt(binding.tabLayout.selectedTabPosition)?.tag.toString())
            }
            Utility.hideKeyboard(this)
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * System back goes through goBack so the overlay and back stack rules apply.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        goBack()
    }

    /**
     * Both players are released before the activity goes away.
     */
    override fun onDestroy() {
        AudioPlayer.releasePlayer()
        VideoPlayer.releasePlayer()
        super.onDestroy()
    }

    /**
     * Only video is paused when the activity stops; the audio player is left running here.
     */
    override fun onStop() {
        VideoPlayer.pauseVideo()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // After a one second delay, at most one prompt action is reported per resume: code 1 when
        // articleRead is set, otherwise code 3 when eEditionRead is set, and that flag is reset so
        // it fires once. If both flags are set, the e-edition one waits for the next resume. The
        // coroutine is cancelled with the lifecycle scope if the activity is destroyed during the
        // delay.
        lifecycleScope.launch {
            delay(1000)
            if (PromptSetup.articleRead) {
                PromptSetup.actionTriggered(1, this@MainActivity)
                PromptSetup.articleRead = false
            } else if (PromptSetup.eEditionRead) {
                PromptSetup.actionTriggered(3, this@MainActivity)
                PromptSetup.eEditionRead = false
            }
        }
    }
}
