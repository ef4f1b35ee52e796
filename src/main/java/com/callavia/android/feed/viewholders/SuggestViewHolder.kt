/*
 * Turns the suggestion block into a tap target and does not read the block's own data. A tap acts
 * only when the hosting activity is MainActivity. Prefs is checked at tap time, not at bind time:
 * with no for-you sections saved, it switches to the fragment tagged "topicslist", and otherwise
 * to "foryou".
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockSuggestBinding
import com.callavia.android.db.Prefs
import com.callavia.android.models.Block
import com.callavia.android.utilities.activity

class SuggestViewHolder(private val binding: BlockSuggestBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        binding.root.setOnClickListener {
            val activity = binding.root.activity()
            if(activity is MainActivity){
                if (Prefs.getForYouSections().isEmpty()) {
                    activity.setFragmentByTag("topicslist")
                } else {
                    activity.setFragmentByTag("foryou")
                }
            }
        }
    }

}
