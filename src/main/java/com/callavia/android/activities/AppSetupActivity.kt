/*
 * Runs the launch screen: it shows a full-screen splash image, asks for notification permission on
 * Android 13 and later, and has AppSetupViewModel load data once that question is settled.
 * LiveData observers then drive everything else. Finished loading configures the Facebook,
 * Chartbeat and Customer.io SDKs and picks the next screen from the launching intent, preferences
 * and navigation config. Loaded config may show a splash ad, a load error offers a retry, and an
 * upgrade prompt can appear. After routing, the activity finishes itself three seconds later.
 */
package com.callavia.android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.chartbeat.androidsdk.Tracker
import com.facebook.FacebookSdk
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.ActivitySplashBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.AppSetupViewModel
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.PromptSetup
import dagger.hilt.android.AndroidEntryPoint
import io.customer.messaginginapp.ModuleMessagingInApp
import io.customer.messagingpush.ModuleMessagingPushFCM
import io.customer.sdk.CustomerIO
import io.customer.sdk.data.model.Region
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AppSetupActivity : Hilt_AppSetupActivity() {

    lateinit var binding: ActivitySplashBinding
    /**
     * viewModels() scopes the view model to this activity, so it outlives configuration changes.
     */
    private val viewModel: AppSetupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Hide the status bar on the splash screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // insetsController can be null, hence the safe call; releases before R fall back to
            // the full-screen window flag.
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // If setting the splash drawable fails, the error is only printed and startup continues
        // without the image.
        try {
            binding.ivSplash.setImageResource(R.drawable.splash_screen)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AnalyticsCollector.sendGoogleEvent("", "app_open", "app_launch")
        // Each branch calls loadData exactly once, either now or from the permission callback
        // after the user answers. SDK setup and routing therefore wait until the permission
        // question is settled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            )
            // Directly ask for the permission
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            else viewModel.loadData()
        } else viewModel.loadData()
        // Observers are attached after loading starts; LiveData hands its latest value to an
        // observer when it becomes active, so an early result is still seen.
        setObservers()
        // check notification received or not for invoking action
        if (intent.extras != null) {
            // Any extras on the launching intent trigger prompt action 4, in addition to the
            // routing done later in initMainScreen.
            PromptSetup.actionTriggered(4, this)
        }
    }

    /**
     * This is a property initializer, so the launcher is registered before the activity starts, as
     * registerForActivityResult requires. Both outcomes are logged to Firebase, and data loads
     * whether or not permission was granted.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            callback = { enabled ->
                AnalyticsCollector.sendFirebaseEvent(
                    if (enabled == true) {
                        "notification_user_opt_in"
                    } else {
                        "notification_user_opt_out"
                    },
                    Bundle()
                )
                viewModel.loadData()
            }
        )

    private fun setObservers() {
        viewModel.dataLoaded.observe(this) { isLoaded ->
            if (isLoaded) {
                // Facebook auto-init, auto event logging and advertiser ID collection are enabled
                // only when the facebook_app_id resource differs from "1234".
                if (getString(R.string.facebook_app_id) != "1234") {
                    FacebookSdk.setAutoInitEnabled(true)
                    FacebookSdk.setAutoLogAppEventsEnabled(true)
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true)
                }
                if (Configuration.enableChartBeatAnalytics()) {
                    Tracker.setupTracker(
                        Configuration.getCustomization().analytics_settings.chartbeat_analytics_id,
                        Configuration.getCustomization().analytics_settings.chartbeat_analytics_domain,
                        applicationContext
                    )
                }
                // The site experiment flag wins: when set, the site ID and key written here are
                // used and the configured Customer.io settings are ignored. Otherwise, Customer.io
                // starts only if configuration enables it.
                val launchDefaultCustomerIO = Configuration.getSiteExpModel().launchDefaultCustomerIO()
                if (launchDefaultCustomerIO) {
                    val customerSiteId = "YOUR_CUSTOMER_IO_SITE_ID"
                    val customerKey = "YOUR_CUSTOMER_IO_API_KEY"
                    initCustomerIO(customerSiteId, customerKey)
                } else if (Configuration.enableCustomerIO()) {
                    val customerSiteId = Configuration.getCustomization().analytics_settings.customer_io_site_id
                    val customerKey = Configuration.getCustomization().analytics_settings.customer_io_api_key
                    initCustomerIO(customerSiteId, customerKey)
                }
                // Identification runs after the Customer.io setup above and only for logged-in
                // users.
                if (Prefs.isLoggedIn()) {
                    AnalyticsCollector.customerIdentify()
                }

                initMainScreen()
            }
        }

        viewModel.configLoaded.observe(this) { isLoaded ->
            if (isLoaded) {
                // An empty splashAd means no ad is shown; Picasso loads the image asynchronously
                // into its own view.
                val splashAd = AppConfiguration.splashAd
                if (splashAd.isNotEmpty()) {
                    Picasso.get().load(splashAd).into(binding.ivSplashAd)
                }
            }
        }

        viewModel.showErrorDialog.observe(this) { showDialog ->
            if (showDialog) {
                // Retry calls loadData again, so a repeated failure posts true once more and shows
                // a new dialog.
                DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.network_error))
                    .setYesMessage(getString(R.string.retry))
                    .setYesListener {
                        viewModel.loadData()
                    }
                    .show(supportFragmentManager)
            }
        }

        viewModel.showUpdateDialog.observe(this) { showDialog ->
            if (showDialog) {
                // updateDialogShown is reported only when a prompt exists and was shown; a null
                // prompt leaves the flag as it is.
                val dialog = PromptSetup.getUpgradeRequiredPrompt()
                if (dialog != null) {
                    PromptSetup.showUpgradeRequiredDialog(this, dialog)
                    viewModel.updateDialogShown()
                }
            }
        }

    }

    /**
     * The next screen is chosen in this order: a VIEW intent's link, then extras, then the
     * onboarding preference, then navigation config. For example, a fresh install with on_boarding
     * == 1 and no extras opens OnboardingActivity. Once onboarding has been shown, the same launch
     * opens MainActivity.
     */
    private fun initMainScreen() {
        AnalyticsCollector.sendChartBeatUserStatus()
        // The article view count is reset to 0 on every launch that reaches routing.
        Prefs.setArticleViewCount(0)
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // Calling toString on a null Uri yields the text "null", so link_data is never
                // absent on this path.
                val data: String? = intent.data.toString()
                val i = Intent(this, MainActivity::class.java)
                i.putExtra("link_data", data)
                startActivity(i)
            } catch (e: Exception) {
                launchMainActivity()
            }
        } else if (intent.extras != null) {
            try {
                // Extras are forwarded only if they contain asset_id or url; any other extras open
                // a plain MainActivity.
                if (intent.hasExtra("asset_id") || intent.hasExtra("url")) {
                    val i = Intent(this, MainActivity::class.java)
                    i.putExtras(intent.extras!!)
                    startActivity(i)
                } else {
                    launchMainActivity()
                }
            } catch (e: Exception) {
                launchMainActivity()
            }
        } else if (Prefs.isOnboardingShown()) {
            launchMainActivity()
        } else if (Configuration.getNavigation()?.general?.on_boarding == 1) {
            startActivity(Intent(this@AppSetupActivity, OnboardingActivity::class.java))
        } else {
            launchMainActivity()
        }

        // Finishing is delayed so the next activity can start over the splash. lifecycleScope
        // cancels the wait if the activity is destroyed first.
        lifecycleScope.launch {
            delay(3000)
            finish()
        }
    }

    private fun launchMainActivity() {
        startActivity(Intent(this@AppSetupActivity, MainActivity::class.java))
    }

    /**
     * The region is fixed to US whichever source the site ID and API key came from.
     */
    private fun initCustomerIO(siteId: String, apiKey: String) {
        CustomerIO.Builder(
            siteId,
            apiKey,
            Region.US,
            application
        )
            // Automatically track events for screen views.
            .autoTrackScreenViews(true)
            // Automatically track device attributes every time the application is opened.
            .autoTrackDeviceAttributes(true)
            // Add the Firebase Cloud Messaging module implementation so we can show push notifications.
            .addCustomerIOModule(ModuleMessagingPushFCM())
            // Add the in-app messaging module so we can show in-app messages in your app.
            .addCustomerIOModule(ModuleMessagingInApp())
            .build()
    }
}
