/*
 * Shows an image collection of ArticleStrings as image cards, with banner ad rows placed at an
 * interval taken from Configuration. addItems builds the full list, banners included, and submits
 * it to an AsyncListDiffer. getItemViewType sorts each entry into banner or image through
 * isBannerAd. Image cards bind the picture, title, a caption and byline that fold open and shut,
 * and a share button, and they report image taps to the SelectionListener. Banner rows are bound
 * with the collection ad unit and are kept out of recycling.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.ItemBannerAdBinding;
import com.callavia.android.databinding.ItemCollectionImageBinding;
import com.callavia.android.feed.viewholders.BannerViewHolder;
import com.callavia.android.models.ArticleString;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class ImageCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Receives the item whose image was tapped. It is called from the click listener on the main
     * thread.
     */
    private final SelectionListener listener;
    private final AsyncListDiffer<ArticleString> differ;

    public interface SelectionListener {
        void onItemSelected(ArticleString item);
    }

    public ImageCollectionAdapter(SelectionListener listener) {
        this.listener = listener;
        // Identity and content are both the id. Every banner entry has the id "banner", so the
        // diff treats all banners as the same item.
        this.differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<ArticleString>() {
            @Override
            public boolean areItemsTheSame(@NonNull ArticleString oldItem, @NonNull ArticleString newItem) {
                return oldItem.id.equals(newItem.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull ArticleString oldItem, @NonNull ArticleString newItem) {
                return oldItem.id.equals(newItem.id);
            }
        });
    }


    /**
     * Replaces the whole list on each call rather than appending, because finalItems is built from
     * items alone.
     */
    public void addItems(List<ArticleString> items) {
        List<ArticleString> finalItems = new ArrayList<>();
        // Zero or a negative interval means no banners and the items are passed through unchanged.
        int interval = Configuration.getCollectionAdInterval();
        if (interval > 0) {
            for (int i = 0; i < items.size(); i++) {
                finalItems.add(items.get(i));
                // Example: with interval 3 and 7 items, banners follow items 3 and 6, giving 9
                // entries. No banner follows item 7 because 7 % 3 is 1. When the count is a
                // multiple of the interval, a banner ends the list.
                if ((i + 1) % interval == 0) {
                    // Banner entries carry only a type and id of "banner" and no image data.
                    ArticleString article = new ArticleString();
                    article.type = "banner";
                    article.id = "banner";
                    finalItems.add(article);
                }
            }
        } else {
            finalItems.addAll(items);
        }
        // finalItems is a fresh list on every call, which the differ needs in order to see a new
        // submission.
        this.differ.submitList(finalItems);
    }


    @Override
    public int getItemViewType(int position) {
        ArticleString item = this.differ.getCurrentList().get(position);
        if (item.isBannerAd()) {
            return Constants.HOLDER_TYPE_BANNER;
        } else {
            return Constants.HOLDER_TYPE_IMAGE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == Constants.HOLDER_TYPE_BANNER) {
            return new BannerViewHolder(ItemBannerAdBinding.inflate(inflater, parent, false));
        }
        return new ImageViewHolder(ItemCollectionImageBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's view type so each cast matches the holder that
        // onCreateViewHolder made for it.
        if (holder.getItemViewType() == Constants.HOLDER_TYPE_IMAGE) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ArticleString item = this.differ.getCurrentList().get(position);
            // The image is loaded and made tappable only when a resource URL is present. Without
            // one a recycled holder shows the placeholder, not the last item's image and tap.
            if (item.resource_url != null && !item.resource_url.isEmpty()) {
                Picasso.get()
                        .load(item.resource_url)
                        .placeholder(R.drawable.default_image)
                        .into(imageViewHolder.binding.ivThumb);
                imageViewHolder.binding.ivThumb.setOnClickListener(v -> {
                    listener.onItemSelected(item);
                });
            } else {
                Picasso.get().load((String) null).placeholder(R.drawable.default_image).into(imageViewHolder.binding.ivThumb);
                imageViewHolder.binding.ivThumb.setOnClickListener(null);
            }
            // The title text is set only when it is shown. A hidden title may still hold an
            // earlier item's text, but it is not visible.
            imageViewHolder.binding.tvTitle.setVisibility(item.hide_headlines ? View.GONE : View.VISIBLE);
            if (!item.hide_headlines) {
                imageViewHolder.binding.tvTitle.setText(item.title);
            }
            // The info icon is the only way to open the caption, so hide_details also keeps the
            // caption and byline folded.
            imageViewHolder.binding.ivInfo.setVisibility(item.hide_details ? View.GONE : View.VISIBLE);
            // Caption and byline start folded, as the layout has them, whatever a recycled holder showed.
            imageViewHolder.binding.vPlaceholder.setVisibility(View.GONE);
            imageViewHolder.binding.tvContent.setVisibility(View.GONE);
            imageViewHolder.binding.tvByline.setVisibility(View.GONE);
            // The byline text is set only when non-empty, but the byline is made visible only
            // under that same check, so stale text from a recycled holder is never shown.
            imageViewHolder.binding.tvContent.setText(item.content);
            if (item.byline != null && !item.byline.isEmpty()) {
                imageViewHolder.binding.tvByline.setText(item.byline);
            }
            // The caption colour from Configuration applies to the title, content and both icon
            // tints.
            imageViewHolder.binding.tvTitle.setTextColor(Configuration.getCollectionCaptionTextColor());
            imageViewHolder.binding.tvContent.setTextColor(Configuration.getCollectionCaptionTextColor());

            imageViewHolder.binding.ivInfo.setColorFilter(Configuration.getCollectionCaptionTextColor());
            imageViewHolder.binding.ibShare.setColorFilter(Configuration.getCollectionCaptionTextColor());

            // Tapping info unfolds the caption. It shows vPlaceholder, hides the icon, and shows
            // the content and, if present, the byline.
            imageViewHolder.binding.ivInfo.setOnClickListener(v -> {
                imageViewHolder.binding.vPlaceholder.setVisibility(View.VISIBLE);
                imageViewHolder.binding.ivInfo.setVisibility(View.GONE);
                imageViewHolder.binding.tvContent.setVisibility(View.VISIBLE);
                if (item.byline != null && !item.byline.isEmpty()) {
                    imageViewHolder.binding.tvByline.setVisibility(View.VISIBLE);
                }
            });
            // Tapping vPlaceholder folds everything back to the state set at the top of this bind.
            imageViewHolder.binding.vPlaceholder.setOnClickListener(v -> {
                imageViewHolder.binding.vPlaceholder.setVisibility(View.GONE);
                imageViewHolder.binding.ivInfo.setVisibility(View.VISIBLE);
                imageViewHolder.binding.tvContent.setVisibility(View.GONE);
                imageViewHolder.binding.tvByline.setVisibility(View.GONE);
            });
            imageViewHolder.binding.ibShare.setOnClickListener(v -> {
                Utility.getInstance().shareArticle(item, holder.itemView.getContext());
            });
        } else if (holder.getItemViewType() == Constants.HOLDER_TYPE_BANNER) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The holder is bound with the collection ad unit and marked not recyclable, so the
            // RecyclerView will not reuse it for another position.
            bannerViewHolder.bindViewHolder(Configuration.getCollectionAdUnit());
            bannerViewHolder.setIsRecyclable(false);
        }

    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private, so only code in this package reaches the card's views directly.
         */
        ItemCollectionImageBinding binding;

        public ImageViewHolder(ItemCollectionImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
