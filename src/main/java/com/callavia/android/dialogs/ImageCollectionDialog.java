/*
 * Shows article images full screen in a swipeable pager, either one image or a collection that
 * grows as more articles load. The factory methods fill items before the dialog is shown, and
 * onCreateView builds the page list from it. That page list, itemsWithAds, mirrors what
 * GalleryAdapter submits: the articles with banner pages placed after every interval-th one. Pager
 * indexes, currentPosition included, therefore point into itemsWithAds and not into items. On each
 * page change selectImage fills in the caption, byline, counter and action buttons. Near the end
 * of the pages it asks the host activity for more, which answers through setItems.
 */
package com.callavia.android.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.articledetail.viewholders.BannerFullScreenViewHolder;
import com.callavia.android.databinding.DialogImageCollectionBinding;
import com.callavia.android.databinding.ItemBannerFullscreenAdBinding;
import com.callavia.android.databinding.ItemCollectionGalleryBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.ArticleString;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageCollectionDialog extends DialogFragment {

	/**
	 * Source articles without banners; total may exceed its size while a collection is still
	 * loading.
	 */
	private final List<ArticleString> items = new ArrayList<>();
	/**
	 * Pager pages, banners included; the only list that pager positions index.
	 */
	private final List<ArticleString> itemsWithAds = new ArrayList<>();
	private DialogImageCollectionBinding binding;
	/**
	 * Index into itemsWithAds of the page on screen, read by the share and bookmark buttons.
	 */
	private int currentPosition;
	private int startPosition;
	private int total;
	private boolean isImageCollection;

	/**
	 * startPosition indexes items; it is turned into a pager index by counting the banner pages
	 * that addItems puts before it. total is the size of the whole collection, which can exceed
	 * the number of items loaded so far.
	 */
	public static ImageCollectionDialog showFromCollection(FragmentManager fm, List<ArticleString> items, int startPosition, int total) {
		ImageCollectionDialog dialog = new ImageCollectionDialog();
		dialog.items.addAll(items);
		int collectionAdInterval = Configuration.getCollectionAdInterval();
		// For example, with an interval of 3, item 4 comes after A0 A1 A2 and a banner, so 4 + 4 /
		// 3 = 5 is its page.
		dialog.startPosition = collectionAdInterval > 0 ? startPosition + startPosition / collectionAdInterval : startPosition;
		dialog.total = total;
		dialog.isImageCollection = true;
		dialog.show(fm, "dialog");
		return dialog;
	}

	/**
	 * A total of 1 makes selectImage hide the counter and the swipe hint. A non-collection dialog
	 * has no share, bookmark or text-size buttons.
	 */
	public static ImageCollectionDialog showSingleImage(FragmentManager fm, ArticleString item) {
		ImageCollectionDialog dialog = new ImageCollectionDialog();
		dialog.items.add(item);
		dialog.startPosition = 0;
		dialog.total = 1;
		dialog.isImageCollection = false;
		dialog.show(fm, "dialog");
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogImageCollectionBinding.inflate(inflater, container, false);
		GalleryAdapter adapter = new GalleryAdapter();
		// The page list must be rebuilt before the pager gets the adapter, so selectImage and the
		// buttons index the same pages the pager shows.
		itemsWithAds.clear();
		itemsWithAds.addAll(adapter.addItems(items));
		binding.vpImages.setAdapter(adapter);
		binding.vpImages.setCurrentItem(startPosition);
		if (itemsWithAds.size() > 0) {
			// Called directly so the start page has its caption and counter before any swipe.
			selectImage(startPosition);
		}
		binding.vpImages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				selectImage(position);
				// Requests more data from within the last two pages while articles of the collection
				// are still to load. For example, with 10 pages, this fires at positions 8 and 9.
				if (isImageCollection && total > items.size() && position > itemsWithAds.size() - 3) {
					((ArticleDetailActivity) requireActivity()).loadCollectionData();
					binding.progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		binding.tvCaption.setMovementMethod(new ScrollingMovementMethod());
		binding.ivClose.setOnClickListener(view -> dismiss());
		// Each tap raises the stored font setting and reapplies it to the caption and byline,
		// which use base sizes of 16 and 12.
		binding.tvTextSize.setOnClickListener(view -> {
			Prefs.increaseFontSetting();
			binding.tvCaption.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16));
			binding.tvByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(12));
		});
		binding.ivInfo.setOnClickListener(view -> {
			binding.tvCaption.setVisibility(View.VISIBLE);
			binding.tvByline.setVisibility(View.VISIBLE);
			binding.ivInfo.setVisibility(View.GONE);
		});
		binding.ivShare.setOnClickListener(view ->
				Utility.getInstance().shareArticle(itemsWithAds.get(currentPosition), requireContext()));
		binding.ivBookmark.setOnClickListener(view -> {
			ArticleString item = itemsWithAds.get(currentPosition);
			DbUtil.toggleBookmark(item);
			// The icon is read back from the database after the toggle rather than flipped
			// locally.
			binding.ivBookmark.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
		});
		return binding.getRoot();
	}

	/**
	 * Replaces the source items, rebuilds the pages with their banners and hides the progress bar
	 * shown by the load-more trigger. binding must exist, so call this only after the view has
	 * been created.
	 */
	public void setItems(List<ArticleString> items) {
		this.items.clear();
		this.items.addAll(items);
		itemsWithAds.clear();
		// The adapter diffs the new list against the old one, so pages that keep their id stay in
		// place.
		itemsWithAds.addAll(((GalleryAdapter) binding.vpImages.getAdapter()).addItems(this.items));
		binding.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Ignores calls with no pages, so get(position) is never run on an empty list.
	 */
	private void selectImage(int position) {
		if (itemsWithAds.isEmpty()) return;
		currentPosition = position;
		ArticleString image = itemsWithAds.get(position);
		// When the byline is null, the previous page's byline stays on screen.
		if (image.byline != null) {
			binding.tvByline.setText(image.byline);
		}
		if (image.hide_headlines) {
			binding.tvCaption.setText(image.content);
		} else {
			binding.tvCaption.setText(image.title + "\n\n" + image.content);
		}
		binding.tvByline.setVisibility(View.VISIBLE);
		binding.ivInfo.setVisibility(View.GONE);
		if (image.isBannerAd()) {
			// Shown until the banner's AdListener reports the ad loaded.
			binding.progressBar.setVisibility(View.VISIBLE);
		}
		binding.tvCaption.setVisibility(image.hide_details || image.isBannerAd() ? View.GONE : View.VISIBLE);
		binding.ivBookmark.setImageResource(DbUtil.isBookmarked(image.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
		// Once the user leaves the start page the hint is hidden, and nothing here shows it again.
		if (total < 2 || startPosition != position) {
			binding.tvSwipeForNext.setVisibility(View.GONE);
		}
		if (total < 2) {
			binding.tvCount.setVisibility(View.INVISIBLE);
		} else {
			// Counts images from 1, leaving out the banner pages before this one. For example, with an
			// interval of 3, index 4 (after A1 A2 A3 ad) with total 10 shows "4/10".
			int interval = Configuration.getCollectionAdInterval();
			int place = position + 1 - (interval > 0 ? position / (interval + 1) : 0);
			binding.tvCount.setText(String.format(Locale.getDefault(), "%d/%d", place, total));
		}
		// Runs last, so for collections it settles the visibility of these controls, tvCount
		// included, over what was set above.
		if (isImageCollection && !image.isBannerAd()) {
			binding.ivShare.setVisibility(View.VISIBLE);
			binding.ivBookmark.setVisibility(View.VISIBLE);
			binding.tvTextSize.setVisibility(View.VISIBLE);
			binding.tvCount.setVisibility(View.VISIBLE);
		} else {
			binding.ivShare.setVisibility(View.GONE);
			binding.ivBookmark.setVisibility(View.GONE);
			binding.tvTextSize.setVisibility(View.GONE);
			binding.tvCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Fills the screen and drops the default dialog background so the pager covers
			// everything.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Items match and count as unchanged by id alone. A page whose id survives an update is
		 * not rebound, and every banner shares the id "banner".
		 */
		private final AsyncListDiffer<ArticleString> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<ArticleString>() {
			@Override
			public boolean areItemsTheSame(@NonNull ArticleString oldItem, @NonNull ArticleString newItem) {
				return oldItem.id.equals(newItem.id);
			}

			@Override
			public boolean areContentsTheSame(@NonNull ArticleString oldItem, @NonNull ArticleString newItem) {
				return oldItem.id.equals(newItem.id);
			}
		});

		/**
		 * Puts a banner after every interval-th article, with none at the start. For example, 7
		 * articles at interval 3 give A1 A2 A3 B A4 A5 A6 B A7, 9 pages. An interval of 0 or less
		 * adds no banners. The list goes to the differ, which applies it asynchronously, and is
		 * returned so the dialog keeps the same pages.
		 */
		public List<ArticleString> addItems(List<ArticleString> articles) {
			List<ArticleString> items = new ArrayList<>();
			int collectionAdInterval = Configuration.getCollectionAdInterval();
			if (collectionAdInterval > 0) {
				for (int i = 0; i < articles.size(); i++) {
					items.add(articles.get(i));
					if ((i + 1) % collectionAdInterval == 0) {
						ArticleString item = new ArticleString();
						item.type = "banner";
						item.id = "banner";
						items.add(item);
					}
				}
			} else {
				items.addAll(articles);
			}
			differ.submitList(items);
			return items;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			ItemCollectionGalleryBinding binding = ItemCollectionGalleryBinding.inflate(inflater, parent, false);
			if (viewType == Constants.HOLDER_TYPE_BANNER) {
				return new BannerFullScreenViewHolder(
						ItemBannerFullscreenAdBinding.inflate(inflater, parent, false),
						new AdListener() {
							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								// Hides the dialog's progress bar, which selectImage shows on
								// banner pages.
								ImageCollectionDialog.this.binding.progressBar.setVisibility(View.GONE);
							}
						}
				);
			}
			return new GalleryHolder(binding);
		}

		@Override
		public int getItemViewType(int position) {
			// Reads the differ's current list, which can briefly differ from itemsWithAds while a
			// submitted list is being diffed.
			if (differ.getCurrentList().get(position).isBannerAd()) {
				return Constants.HOLDER_TYPE_BANNER;
			}
			return Constants.HOLDER_TYPE_IMAGE;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder.getItemViewType() == Constants.HOLDER_TYPE_IMAGE) {
				ArticleString item = differ.getCurrentList().get(position);
				GalleryHolder galleryHolder = (GalleryHolder) holder;
				// && binds tighter than ||. resource_url is used when it is non-empty, or when
				// there is no preview URL to fall back on; an empty one then loads nothing, as
				// Picasso refuses an empty path.
				if (item.resource_url != null && !item.resource_url.isEmpty() || item.preview_image == null || item.preview_image.url == null) {
					Picasso.get().load(item.resource_url == null || item.resource_url.isEmpty() ? null : item.resource_url).into(galleryHolder.binding.ivThumb);
				} else {
					Picasso.get().load(item.preview_image.url).into(galleryHolder.binding.ivThumb);
				}
				// Touching the image hides the caption and byline and shows the info button that
				// brings them back. Returning false lets the touch go on to the pager, so swipes
				// still work.
				galleryHolder.binding.ivThumb.setOnTouchListener((v, event) -> {
					binding.tvCaption.setVisibility(View.GONE);
					binding.tvByline.setVisibility(View.GONE);
					binding.ivInfo.setVisibility(View.VISIBLE);
					return false;
				});
			} else if (holder.getItemViewType() == Constants.HOLDER_TYPE_BANNER) {
				BannerFullScreenViewHolder bannerHolder = (BannerFullScreenViewHolder) holder;
				bannerHolder.bindViewHolder(Configuration.getCollectionAdUnit());
				// Marks the holder as not to be reused for other positions.
				bannerHolder.setIsRecyclable(false);
			}
		}

		@Override
		public int getItemCount() {
			return differ.getCurrentList().size();
		}
	}

	public static class GalleryHolder extends RecyclerView.ViewHolder {
		ItemCollectionGalleryBinding binding;

		public GalleryHolder(ItemCollectionGalleryBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}
}
