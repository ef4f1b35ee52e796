/*
 * Binds a utility block built around an image, with an optional header title and accent bar, an
 * optional caption, the image loaded through Picasso and a tap action driven by the block's link.
 * The header and caption collapse to GONE when their text is null or empty, so a recycled holder
 * does not show another block's text. A tap on a block whose link is null or empty does nothing.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockUtilityImageBinding
import com.callavia.android.models.Block
import com.callavia.android.models.SectionTopic
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.activity

class UtilityImageViewHolder(var binding:BlockUtilityImageBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        if (!block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            // The header colour comes from the app-wide Configuration, not from the block. The
            // accent bar's visibility and colour are taken from the block as they are.
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
            binding.tvTitle.text = block.title
            binding.vAccent.visibility = block.accentBarVisibility
            binding.vAccent.setBackgroundColor(block.accentColor)
        } else {
            binding.tvTitle.visibility = View.GONE
        }
        binding.textUtilityTitle.text = block.text_title
        binding.textUtilityTitle.visibility = if(block.text_title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if(block.img != null){
            Picasso.get().load(block.img).into(binding.imageUtility)
        }
        binding.root.setOnClickListener {
            val link = block.link
            if(!link.isNullOrEmpty()){
                // JSON links open as an in-app section feed, anything else in the web view
                if(link.endsWith(".json")){
                    // The section topic pairs the block's header title with the link as its feed
                    // source.
                    val activity = binding.root.activity()
                    (activity as MainActivity).setFragmentByTag("sectionfeed", SectionTopic(block.title, link))
                }else{
                    ExternalWebViewActivity.create(binding.root.context,link)
                }
            }
        }
    }
}
