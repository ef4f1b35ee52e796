/*
 * Describes an upgrade or review prompt: when it appears, in days after install or after
 * dismissal, and the texts shown with it. Each getter returns its stored text or falls back to a
 * review string resource when the text is empty.
 */
package com.callavia.android.models

import android.content.Context
import com.callavia.android.R

data class Prompt(
    val type: Type,
    val id: String,
    val action: Int,
    val daysAfterInstall: Int,
    val title: String,
    val description: String,
    val requireUpgrade: Boolean = false,
    val feedbackLink: String = "",
    val simpleMode: Boolean = false,
    val daysAfterDismiss: Int,
    private val positiveTitle: String,
    private val positiveDescription: String,
    private val negativeTitle: String,
    private val negativeDescription: String
) {

    enum class Type {
        UPGRADE,

        REVIEW
    }

    /**
     * A non-empty value is returned as is; for example, "" returns the review_like_title string.
     * The same fallback applies to UPGRADE prompts.
     */
    fun getPositiveTitle(context: Context): String {
        return positiveTitle.ifEmpty {
            context.getString(R.string.review_like_title)
        }
    }

    fun getPositiveDescription(context: Context): String {
        return positiveDescription.ifEmpty {
            context.getString(R.string.review_like_message)
        }
    }

    fun getNegativeTitle(context: Context): String {
        return negativeTitle.ifEmpty {
            context.getString(R.string.review_not_like_title)
        }
    }

    fun getNegativeDescription(context: Context): String {
        return negativeDescription.ifEmpty {
            context.getString(R.string.review_not_like_message)
        }
    }
}
