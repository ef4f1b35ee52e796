/*
 * Binds a text utility block, which has an optional header title with an accent bar, a styled
 * title and message on a coloured background, and a tap action chosen by the link. Except for the
 * header title, every colour comes from the block. The title colour passes through
 * getTitleTextColor, so a missing or malformed hex string falls back to black instead of reaching
 * Color.parseColor. A tap on a block with a null or empty link does nothing.
 */
package com.callavia.android.feed.viewholders

import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockUtilityTextBinding
import com.callavia.android.models.Block
import com.callavia.android.models.SectionTopic
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class UtilityTextViewHolder(var binding: BlockUtilityTextBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        if (!block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
            binding.tvTitle.text = block.title
            binding.vAccent.visibility = block.accentBarVisibility
            binding.vAccent.setBackgroundColor(block.accentColor)
        } else {
            binding.tvTitle.visibility = View.GONE
        }
        binding.textUtilityTitle.setText(block.text_title)
        // Only "left" and "right" are recognised. A null, empty or any other value, such as
        // "center" or "justify", centres the title.
        if (block.text_title_align == "left") {
            binding.textUtilityTitle.gravity = Gravity.START
        } else if (block.text_title_align == "right") {
            binding.textUtilityTitle.gravity = Gravity.END
        } else {
            binding.textUtilityTitle.gravity = Gravity.CENTER
        }
        binding.utilityTextLayout.setBackgroundColor(block.backgroundColor)
        // The title colour is a raw string that has to be converted here. The message colour is
        // used directly as the block supplies it.
        binding.textUtilityTitle.setTextColor(getTitleTextColor(block.textTitleColor))
        binding.textUtilityMessage.setTextColor(block.blockTextColor)
        binding.textUtilityMessage.setText(block.text)
        binding.root.setOnClickListener {
            val link = block.link
            if(!link.isNullOrEmpty()){
                // JSON links open as an in-app section feed, anything else in the web view
                if(link.endsWith(".json")){
                    val activity = binding.root.activity()
                    (activity as MainActivity).setFragmentByTag("sectionfeed",SectionTopic(block.title, link))
                }else{
                    ExternalWebViewActivity.create(binding.root.context,link)
                }
            }
        }
    }

    /**
     * Converts a hex colour string into a colour int. The string must be non-empty and must pass
     * Utility.isValidHexColorCode before it is parsed. A four-character value such as "#F00" goes
     * through convertColorString first, while "#FF0000" is parsed directly. Null, "" or any string
     * the validator rejects yields Color.BLACK.
     */
    private fun getTitleTextColor(titleTextColor: String?): Int {
        return if(!titleTextColor.isNullOrEmpty() && Utility.isValidHexColorCode(titleTextColor)){
            // short "#RGB" form is expanded before parsing
            if(titleTextColor.length == 4){
                Color.parseColor(Utility.convertColorString(titleTextColor))
            }else{
                Color.parseColor(titleTextColor)
            }
        }else{
            Color.BLACK
        }
    }
}
