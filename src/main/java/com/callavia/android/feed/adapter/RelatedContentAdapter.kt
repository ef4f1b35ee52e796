/*
 * Shows a list of related content titles as bulleted rows in the block's text colour, and opens a
 * row's URL when it is tapped. RecyclerView calls onCreateViewHolder to inflate a row binding,
 * then onBindViewHolder to build the title with a leading BulletSpan and attach the click
 * listener. getItemCount returns the list size, and nothing here changes the list or the block.
 */
package com.callavia.android.feed.adapter

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.databinding.ItemRelatedExtendedDetailsBinding
import com.callavia.android.models.Block
import com.callavia.android.models.RelatedContent

class RelatedContentAdapter(private val contentList: List<RelatedContent>, val block: Block) :
    RecyclerView.Adapter<RelatedContentAdapter.RelatedContentViewHolder>()
{
    class RelatedContentViewHolder(val binding: ItemRelatedExtendedDetailsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedContentViewHolder
    {
        val viewBinding = ItemRelatedExtendedDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RelatedContentViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: RelatedContentViewHolder, position: Int)
    {
        val relatedContent = contentList[position]
        // The span is set on this builder before the builder is given to the TextView, so the view
        // gets the bulleted text in one assignment.
        val spannable = SpannableStringBuilder(relatedContent.title)
        holder.binding.tvRelated.setTextColor(block.textColor)

        // The bullet spans only the first character (0 to 1), so an empty title gets no bullet.
        if (spannable.isNotEmpty())
        {
            // The bullet radius can only be set from API 28 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Here the gap is 20 and the radius is 10.
                spannable.setSpan(BulletSpan(20, block.textColor, 10), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else
            {
                // This two-argument form keeps the platform's default bullet radius, so older
                // devices draw a bullet of a different size.
                spannable.setSpan(BulletSpan(20, block.textColor), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.binding.tvRelated.text = spannable

        // A new listener is set on every bind and replaces the one left by an earlier row when the
        // holder is recycled, so a tap always opens this row's url.
        holder.itemView.setOnClickListener()
        {
            ExternalWebViewActivity.create(holder.itemView.context, relatedContent.url)
        }
    }

    override fun getItemCount(): Int = contentList.size
}
