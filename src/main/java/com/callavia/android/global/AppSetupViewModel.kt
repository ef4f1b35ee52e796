/*
 * Runs the app's startup loads in parallel coroutines and reports their progress through LiveData
 * flags for observers. Each counted load increments requestCount before it launches and calls
 * requestFinished when it ends, so dataLoaded turns true only when every counted load has
 * finished. getProfile must succeed before it launches loadConfiguration and loadSectionView, and
 * loadConfiguration in turn launches the continue-watching and live-schedule loads. Required loads
 * that fail raise showErrorDialog instead of finishing, so dataLoaded stays false; the token
 * update, verifyUser, updateBookmarks and the billing query are not counted.
 */
package com.callavia.android.global

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.db.Prefs
import com.callavia.android.repository.MainRepository
import com.callavia.android.repository.NotificationRepository
import com.callavia.android.services.APIService
import com.callavia.android.utilities.AccessControl
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.PromptSetup
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class AppSetupViewModel @Inject constructor(
    private val mainRepository: MainRepository,
    private val notificationRepository: NotificationRepository,
    private val billingClient: BillingClient
): ViewModel() {

    /**
     * Set to true only by requestFinished, once the pending count drops to zero.
     */
    private val _dataLoaded = MutableLiveData(false)
    val dataLoaded: LiveData<Boolean> get() = _dataLoaded

    /**
     * Set only for required loads (profile and main config); their failure never reaches
     * requestFinished.
     */
    private val _showErrorDialog = MutableLiveData(false)
    val showErrorDialog: LiveData<Boolean> get() = _showErrorDialog

    /**
     * Raised when the fetched profile demands an upgrade; in that case no further counted loads
     * are started.
     */
    private val _showUpdateDialog = MutableLiveData(false)
    val showUpdateDialog: LiveData<Boolean> get() = _showUpdateDialog

    /**
     * Resets the flag so an observer does not show the update dialog a second time.
     */
    fun updateDialogShown() { _showUpdateDialog.postValue(false) }


    /**
     * Posted as soon as the main config is stored, which can be before dataLoaded, since the
     * nested loads it starts may still be running.
     */
    private val _configLoaded = MutableLiveData(false)
    val configLoaded: LiveData<Boolean> get() = _configLoaded

    //increment and decrement for each request that is made; atomic, as loads finish and start
    //nested loads on different IO threads
    private val requestCount = AtomicInteger()

    private fun requestFinished() {
        // Nested loads increment before their parent decrements, so the count never reaches zero
        // early: getProfile (1) and getAccessControlRules (2) start; getProfile then adds
        // loadConfiguration (3) and loadSectionView (4) before finishing itself (3).
        if (requestCount.decrementAndGet() == 0)
            viewModelScope.launch {
                _dataLoaded.postValue(true)
            }
    }

    //showError is true for required request, false for non-required (e.g. notification subscription related)
    private fun processException(e: Exception, showError: Boolean) {
        // Every failure is printed and recorded, whether required or not.
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        if (showError) viewModelScope.launch {
            _showErrorDialog.postValue(true)
        }
        else
            requestFinished()
    }

    fun loadData() {
        // Starts the count from zero for this round of loads.
        requestCount.set(0)
        getProfile()
        getAccessControlRules()
        // Topic and token work runs only when a Firebase token has been registered; only the topic
        // fetch is counted.
        if (Prefs.isFirebaseTokenRegistered()) {
            updateFirebaseTokenIfNeeded()
            getSubscribedTopics()
        }
        // Entitlements are fetched only for a logged-in user; the two APIService calls are not
        // counted.
        if (Prefs.isLoggedIn()) {
            getAccessControlUserEntitlements()
            APIService.verifyUser(null)
            APIService.updateBookmarks(null)
        }

        // Purchases are loaded through billing callbacks and do not affect dataLoaded.
        loadPurchases()

    }

    private fun getProfile() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Old profile data is cleared before the fetch, so a failed fetch does not leave
                // stale values.
                Configuration.clearProfileData()
                val profileConfig = mainRepository.getProfile(Prefs.getSelectedAppManVersion())
                Prefs.setProfileConfig(profileConfig)
                Prefs.setSelectedAppManVersion(0)
                // The update dialog is shown only when an upgrade is required and a prompt exists;
                // otherwise the dependent loads start.
                if (PromptSetup.isUpdateRequired() && PromptSetup.getUpgradeRequiredPrompt() != null)
                    _showUpdateDialog.postValue(true)
                else {
                    loadConfiguration()
                    loadSectionView()
                    // Called after the two nested loads have incremented the count, so it cannot
                    // be the step that reaches zero too early.
                    requestFinished()
                }
            } catch (e: Exception) {
                processException(e, true)
            }
        }
    }

    private fun loadConfiguration() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The endpoint handle comes from the customization, which is read only after the
                // profile has been stored.
                val appHandle = if (Configuration.getCustomization().useNativeEndPoint()) "native" else "nowapp"
                val mainConfig = mainRepository.getMainConfig(appHandle)
                AppConfiguration.setConfiguration(mainConfig)

                Prefs.setMainConfig(mainConfig)
                _configLoaded.postValue(true)

                // These loads read the configuration that was just stored, so they must run after
                // setConfiguration.
                loadContinueWatchingIfNeeded()
                loadLiveVideoScheduleIfNeeded()
                requestFinished()
            } catch (e: Exception) {
                processException(e, true)
            }
        }
    }

    /**
     * Failure here is not required: it is recorded and counted as finished.
     */
    private fun loadSectionView() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val appHandle = if (Configuration.getCustomization().useNativeEndPoint()) "native" else "nowapp"
                val sectionsConfig = mainRepository.getSectionsConfig(appHandle)

                Prefs.setSectionsConfig(sectionsConfig)

                requestFinished()
            } catch (e: Exception) {
                processException(e, false)
            }
        }
    }

    /**
     * Logged-out users get no continue-watching fetch and no count increment.
     */
    private fun loadContinueWatchingIfNeeded() {
        if (!Prefs.isLoggedIn())
            return
        // singleOrNull yields null when no block or more than one block has this style; in both
        // cases nothing is loaded.
        val cwBlock = Configuration.getHomePageBlocks().singleOrNull { it.style_2 == "continue_watching" }

        cwBlock?.apply {
            requestCount.incrementAndGet()
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val continueWatchingConfig = mainRepository.getRecentMarkers(Prefs.getAuthToken())
                    Prefs.setContinueWatchingConfig(continueWatchingConfig)
                    requestFinished()
                } catch (e: Exception) {
                    processException(e, false)
                }
            }
        }
    }

    private fun loadLiveVideoScheduleIfNeeded() {
        // The schedule is fetched only when an alert banner exists and has a non-empty feed; the
        // result is stored on that banner.
        Configuration.getAlertBanner()?.apply {
            if (!feed.isNullOrEmpty()) {
                requestCount.incrementAndGet()
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        scheduleList = mainRepository.getLiveVideoSchedule(feed)
                        requestFinished()
                    } catch (e: Exception) {
                        processException(e, false)
                    }
                }
            }
        }
    }

    private fun getSubscribedTopics() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val subscribedTopics = notificationRepository.getSubscribedTopics(Prefs.getFirebaseToken())

                val topics = NotificationConfig.getNotificationTopics()
                for (topic in subscribedTopics) {
                    NotificationConfig.addSubscribedTopic(topic)

                    // Topic ids are compared ignoring case.
                    if (topics.any { t -> topic.id.equals(t.id, true) }) {
                        //Topic is still configured, clear any pending unsubscribe time
                        Prefs.saveUnsubscribeTopicTime(topic.id, 0)
                    }
                    else {
                        // Topic is no longer configured: keep it for one more day before unsubscribing
                        val unsubscribeTopicTime = Prefs.getUnsubscribeTopicTime(topic.id)
                        // Example: first seen unconfigured at time T, the time is stored; a run at
                        // T plus 23 hours gives an elapsed time below 86400000 and keeps the
                        // topic; a run at T plus 25 hours unsubscribes it.
                        if (unsubscribeTopicTime > 0) {
                            //If user has been listen to the topic and it is 1 day, unsubscribe and remove from created list
                            val elapsed = System.currentTimeMillis() - unsubscribeTopicTime
                            //60000 = 1 min, 86400000 = 1 day
                            if (elapsed >= 86400000) {
                                // An unsubscribe failure is caught here, so the stored time stays
                                // and the next run tries again, while the loop goes on to the
                                // remaining topics.
                                try {
                                    notificationRepository.unsubscribe(Prefs.getFirebaseToken(), topic.id)
                                    Prefs.saveUnsubscribeTopicTime(topic.id, 0)
                                    NotificationConfig.removeSubscribedTopic(topic)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            //Remember when the topic was first found unconfigured
                            Prefs.saveUnsubscribeTopicTime(topic.id, System.currentTimeMillis())
                        }

                    }
                }
                // Reached only when the fetch and the loop succeed; a fetch failure goes through
                // processException as non-required.
                requestFinished()
            } catch (e: Exception) {
                processException(e, false)
            }
        }
    }

    private fun updateFirebaseTokenIfNeeded() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val newToken = FirebaseMessaging.getInstance().token.await()

                val oldToken = Prefs.getFirebaseToken()
                // The token is replaced only when an old one exists and differs; Prefs is updated
                // only after the server call succeeds. Failures are only printed.
                if (oldToken.isNotEmpty() && oldToken != newToken) {
                    notificationRepository.updateFirebaseToken(oldToken, newToken)
                    Prefs.setFirebaseToken(newToken)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getAccessControlRules() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val acRulesString = mainRepository.getAccessControlRules()
                // A malformed response makes the JSONObject constructor throw, which is handled as
                // a non-required failure.
                AccessControl.createRules(JSONObject(acRulesString))
                requestFinished()
            } catch (e: Exception) {
                processException(e, false)
            }
        }
    }

    private fun getAccessControlUserEntitlements() {
        requestCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val acUserString = mainRepository.getAccessControlUserEntitlements(Prefs.getAuthToken())
                // Parse failures count as finished loads, the same as for the rules.
                AccessControl.setUserAccess(JSONObject(acUserString))
                requestFinished()
            } catch (e: Exception) {
                processException(e, false)
            }
        }
    }

    private fun loadPurchases() {
        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Subscriptions are queried only when billing setup returns OK.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            // An empty purchase list clears the stored subscription; otherwise
                            // only the first purchase's first SKU is kept.
                            if (purchases.isEmpty())
                                Prefs.setSubscription("")
                            else
                                Prefs.setSubscription(purchases[0].skus[0])
                        }
                    }
            }

            // A disconnect is ignored and no reconnect is attempted.
            override fun onBillingServiceDisconnected() {
            }

        })
    }
}
