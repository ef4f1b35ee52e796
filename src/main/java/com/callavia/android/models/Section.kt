/*
 * Holds a section's feed, breaking news and pinned blocks, plus more-links and topics lists; any
 * of these may be null.
 */
package com.callavia.android.models

class Section(
        val asset_feed: Blocks?,

        more_links: List<MoreLinks?>?,
        topics: List<SectionTopic?>?,

        val breaking_news: Blocks?,

        val pinned_content: Blocks?
) {
    val more_links: List<MoreLinks?>? = more_links
    val topics: List<SectionTopic?>? = topics
}
