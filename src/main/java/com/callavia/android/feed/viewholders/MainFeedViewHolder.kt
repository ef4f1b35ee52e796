/*
 * Common contract for feed view holders: each receives the Block it displays.
 */
package com.callavia.android.feed.viewholders

import com.callavia.android.models.Block

interface MainFeedViewHolder {
    fun bindViewHolder(block: Block)
}
