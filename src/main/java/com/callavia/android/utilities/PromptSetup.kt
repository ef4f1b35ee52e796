package com.callavia.android.utilities

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.callavia.android.R
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.models.Prompt
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The upgrade and review prompts. The prompts are the profile's "prompts" array, each {type:
 * "upgrade"|"review", id, action, days_after_install, days_after_dismiss, title, description,
 * require_upgrade, feedback_link, simple_mode, positive_title, positive_description,
 * negative_title, negative_description}; review prompts count only while
 * customization.general_settings.enable_review_prompt is 1. A prompt's action is the code
 * actionTriggered receives: 0 main screen opened, 1 article read, 2 video completed, 3 e-edition
 * read, 4 opened from a notification or link, 5 login, 6 purchase. An update is required when
 * general_settings.android_min_version is above this app's version; the splash then shows the
 * upgrade prompt marked require_upgrade, or the app's own update text.
 */
object PromptSetup {
    // The app's version, as APIService's user agent and the debug menu give it.
    private const val APP_VERSION = "9.10.1"

    private var prompts: List<Prompt> = emptyList()

    // The profile text the prompts were read from; a newly stored profile is read again.
    private var promptsSource: String? = null

    var articleRead = false
    var eEditionRead = false

    fun isUpdateRequired(): Boolean {
        val minVersion = Configuration.getCustomization()?.appMinVersion ?: return false
        return compareVersions(minVersion, APP_VERSION) > 0
    }

    /**
     * The profile's required-upgrade prompt, or else one with no text of its own, which the dialog
     * fills with the app's update strings.
     */
    fun getUpgradeRequiredPrompt(): Prompt =
        getPrompts().firstOrNull { it.type == Prompt.Type.UPGRADE && it.requireUpgrade } ?: Prompt(
            type = Prompt.Type.UPGRADE, id = "upgrade_required", action = -1, daysAfterInstall = 0,
            title = "", description = "", requireUpgrade = true, daysAfterDismiss = 0,
            positiveTitle = "", positiveDescription = "", negativeTitle = "", negativeDescription = ""
        )

    /**
     * The dialog cannot be dismissed: the app goes no further than the splash until it is updated.
     */
    fun showUpgradeRequiredDialog(activity: AppCompatActivity, prompt: Prompt) {
        DialogSimpleMessage.Builder()
            .setMessage(prompt.description.ifEmpty { activity.getString(R.string.app_update_dialog_message) })
            .setCancellable(false)
            .setYesMessage(activity.getString(R.string.update))
            .setYesListener { openStore(activity) }
            .show(activity.supportFragmentManager)
    }

    /**
     * Shows the first prompt of this action that is due. Yes or no is final, except that "remind
     * me later" brings the prompt back once its days after dismiss have passed; a prompt closed
     * without an answer comes back the next time.
     */
    fun actionTriggered(action: Int, activity: AppCompatActivity) {
        val prompt = getPrompts().firstOrNull { it.action == action && !it.requireUpgrade && isDue(it) } ?: return
        when {
            prompt.type == Prompt.Type.UPGRADE -> showUpgradePrompt(activity, prompt)
            prompt.simpleMode -> showRatePrompt(activity, prompt)
            else -> showReviewPrompt(activity, prompt)
        }
    }

    fun clearData() {
        promptsSource = null
    }

    private fun showUpgradePrompt(activity: AppCompatActivity, prompt: Prompt) {
        DialogSimpleMessage.create(
            prompt.title.ifEmpty { activity.getString(R.string.app_update_dialog_title) },
            prompt.description.ifEmpty { activity.getString(R.string.app_update_dialog_message) },
            activity.getString(R.string.update), activity.getString(R.string.remind_me_later),
            {
                Prefs.setPromptShown(prompt.id)
                openStore(activity)
            },
            { Prefs.setPromptDismissDate(prompt.id) },
            activity.supportFragmentManager
        )
    }

    // Asks whether the user likes the app: yes leads to the rating, no to the feedback.
    private fun showReviewPrompt(activity: AppCompatActivity, prompt: Prompt) {
        DialogSimpleMessage.create(
            prompt.title, prompt.description,
            activity.getString(R.string.yes), activity.getString(R.string.no),
            { showRatePrompt(activity, prompt) },
            { showFeedbackPrompt(activity, prompt) },
            activity.supportFragmentManager
        )
    }

    private fun showRatePrompt(activity: AppCompatActivity, prompt: Prompt) {
        DialogSimpleMessage.create(
            prompt.getPositiveTitle(activity), prompt.getPositiveDescription(activity),
            activity.getString(R.string.ok), activity.getString(R.string.remind_me_later),
            {
                Prefs.setPromptShown(prompt.id)
                openStore(activity)
            },
            { Prefs.setPromptDismissDate(prompt.id) },
            activity.supportFragmentManager
        )
    }

    private fun showFeedbackPrompt(activity: AppCompatActivity, prompt: Prompt) {
        DialogSimpleMessage.create(
            prompt.getNegativeTitle(activity), prompt.getNegativeDescription(activity),
            activity.getString(R.string.ok), activity.getString(R.string.no_thanks),
            {
                Prefs.setPromptShown(prompt.id)
                if (prompt.feedbackLink.isNotEmpty()) ExternalWebViewActivity.create(activity, prompt.feedbackLink)
            },
            { Prefs.setPromptShown(prompt.id) },
            activity.supportFragmentManager
        )
    }

    private fun openStore(activity: AppCompatActivity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: Exception) {
            Toast.makeText(activity, R.string.cant_open_playstore, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * A prompt is due once its days after install (counted from the first time it was seen) have
     * passed, unless it was answered, or was put off less than its days after dismiss ago.
     */
    private fun isDue(prompt: Prompt): Boolean {
        if (Prefs.getPromptInstallDate(prompt.id) == 0L) Prefs.setPromptInstallDate(prompt.id)
        val now = System.currentTimeMillis()
        val dismissed = Prefs.getPromptDismissDate(prompt.id)
        return !Prefs.isPromptShown(prompt.id) &&
            now - Prefs.getPromptInstallDate(prompt.id) >= TimeUnit.DAYS.toMillis(prompt.daysAfterInstall.toLong()) &&
            (dismissed == 0L || now - dismissed >= TimeUnit.DAYS.toMillis(prompt.daysAfterDismiss.toLong()))
    }

    private fun getPrompts(): List<Prompt> {
        val profile = Prefs.getProfileConfig()
        if (profile != promptsSource) {
            prompts = readPrompts(profile)
            promptsSource = profile
        }
        return prompts
    }

    // A malformed entry ends the reading; the prompts read before it are kept.
    private fun readPrompts(profile: String): List<Prompt> {
        val list = ArrayList<Prompt>()
        try {
            val json = JSONObject(profile)
            val reviewEnabled = json.optJSONObject("customization")?.optJSONObject("general_settings")
                ?.optInt("enable_review_prompt") == 1
            val array = json.optJSONArray("prompts") ?: return list
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                val prompt = Prompt(
                    type = Prompt.Type.valueOf(item.getString("type").uppercase()),
                    id = item.getString("id"),
                    action = item.getInt("action"),
                    daysAfterInstall = item.optInt("days_after_install"),
                    title = item.optString("title"),
                    description = item.optString("description"),
                    requireUpgrade = item.optBoolean("require_upgrade"),
                    feedbackLink = item.optString("feedback_link"),
                    simpleMode = item.optBoolean("simple_mode"),
                    daysAfterDismiss = item.optInt("days_after_dismiss"),
                    positiveTitle = item.optString("positive_title"),
                    positiveDescription = item.optString("positive_description"),
                    negativeTitle = item.optString("negative_title"),
                    negativeDescription = item.optString("negative_description")
                )
                if (prompt.type == Prompt.Type.UPGRADE || reviewEnabled) list.add(prompt)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    // Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
    private fun compareVersions(first: String, second: String): Int {
        val a = first.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = second.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
