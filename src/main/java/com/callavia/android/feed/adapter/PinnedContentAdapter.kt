/*
 * Binds every asset of a Block to a pinned-content card in a RecyclerView with a single view type.
 * Each bind paints the card with the Block's colours and shapes, fills text and badges from the
 * Card, and loads the image with Picasso. Bookmark state is kept in DbUtil: binding reads it for
 * the icon, and the save button toggles it and asks the adapter to rebind that row.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardPinnedContentBinding
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class PinnedContentAdapter(private val block: Block) : RecyclerView.Adapter<PinnedContentAdapter.PinnedContentViewHolder>() {
    class PinnedContentViewHolder(val binding: CardPinnedContentBinding) :
        RecyclerView.ViewHolder(binding.root) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinnedContentViewHolder {
        val binding = CardPinnedContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PinnedContentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PinnedContentViewHolder, position: Int) {
        val binding = holder.binding
        // Unlike getItemCount, this asserts assets is non-null; it is reached only when
        // getItemCount is above 0, which needs a non-null list.
        val card = block.assets!![position]
        binding.cvMain.backgroundTintList =
            ColorStateList.valueOf(block.backgroundColor)
        // Both shape models are built from the Block with the item's context, so thumbnail and
        // play badge corners follow the Block's settings.
        binding.imageView.shapeAppearanceModel = block.getThumbShapeAppearanceModel(holder.itemView.context)
        binding.cvPlay.shapeAppearanceModel = block.getPlayShapeAppearanceModel(holder.itemView.context)
        binding.playIconImageView.setBackgroundColor(block.accentColor)
        // A null title becomes empty text so a recycled view does not keep the previous card's
        // title.
        binding.titleTextView.text = if (card.title != null) card.title else ""
        binding.titleTextView.setTextColor(block.textColor)
        // Null or empty flags hide the badge; otherwise the text is upper-cased in the default
        // locale and Utility picks the background colour for that flag value.
        if (card.flags != null && card.flags.isNotEmpty()) {
            binding.flagTextView.visibility = View.VISIBLE
            binding.flagTextView.setBackgroundColor(
                Utility.getInstance().getFlagColor(card.flags)
            )
            binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
        } else {
            binding.flagTextView.visibility = View.GONE
        }
        // The source drives two labels: with a null source both hide, otherwise the section label
        // is always shown in Configuration's block accent colour, while the source label's
        // visibility comes from Configuration.
        if (card.source == null) {
            binding.sourceTextView.visibility = View.GONE
            binding.tvSection.visibility = View.GONE
        } else {
            binding.sourceTextView.visibility = Configuration.getSourceVisibility()
            binding.sourceTextView.text = card.source
            binding.tvSection.visibility = View.VISIBLE
            binding.tvSection.text = card.source
            binding.tvSection.setTextColor(Configuration.getBlockAccentColor())
            binding.sourceTextView.setTextColor(block.textColor)
        }
        binding.dateTextView.text = card.getTimeStamp(holder.itemView.context)
        binding.dateTextView.setTextColor(block.textColor)
        // Only an asset_icon of exactly "video" shows the play badge; any other value, null
        // included, hides it.
        binding.cvPlay.visibility =
            if (card.asset_icon == "video") View.VISIBLE else View.GONE
        Picasso.get().load(card.imageUrl).into(binding.imageView)
        binding.shareButton.setOnClickListener {
            Utility.getInstance().shareArticle(card, holder.itemView.context)
        }
        binding.shareButton.imageTintList = ColorStateList.valueOf(
            Configuration.getBlockSecondaryColor()
        )
        binding.saveButton.imageTintList = ColorStateList.valueOf(
            Configuration.getBlockSecondaryColor()
        )
        // The icon is read from DbUtil on every bind so a recycled holder shows the state of the
        // card now bound.
        binding.saveButton.setImageResource(
            if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark
        )
        binding.saveButton.setOnClickListener {
            DbUtil.toggleBookmark(card)
            // Rebinding this position runs onBindViewHolder again, which rereads isBookmarked and
            // swaps the icon after the toggle.
            notifyItemChanged(holder.absoluteAdapterPosition)
        }
        // The whole card opens the asset, passing the Block's style_2; the listener is replaced on
        // each bind so it points at the current card.
        holder.itemView.setOnClickListener {
            OpenAssetUtils.openAsset(
                holder.itemView.context, card, block.style_2
            )
        }
    }

    /**
     * A null assets list counts as 0 rows, which keeps onBindViewHolder's `!!` from being reached.
     */
    override fun getItemCount(): Int {
        return block.assets?.size ?: 0
    }
}
