/*
 * Shows saved bookmarks grouped by content type. A horizontal row of type tabs sits above the list
 * of bookmarks of the selected type. On resume, a logged-in user's bookmarks are first synced
 * through APIService, while others see only the local database. Each refresh rebuilds the tabs,
 * selects the highest-ranked type and filters the list. typeSelected is the state the tab adapter
 * and filterBookmarks share.
 */
package com.callavia.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.adapters.BookmarkAdapter;
import com.callavia.android.databinding.FragmentBookmarksBinding;
import com.callavia.android.databinding.ItemSearchTypeBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookmarksFragment extends BaseFragment {

	private FragmentBookmarksBinding binding;
	private final ArrayList<String> assetTypes = new ArrayList<>();
	private String typeSelected = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentBookmarksBinding.inflate(inflater, container, false);
		binding.rvBookmarks.setLayoutManager(new LinearLayoutManager(requireContext()));
		binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
		binding.rvAssetTypes.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
		AnalyticsCollector.sendScreenEvent("Saved");
		return binding.getRoot();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both success and failure end in updateBookmarks, so the local list is shown even when
		// the sync fails.
		if (Prefs.isLoggedIn()) {
			binding.progressBar.setVisibility(View.VISIBLE);
			APIService.updateBookmarks(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					binding.progressBar.setVisibility(View.GONE);
					updateBookmarks();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					binding.progressBar.setVisibility(View.GONE);
					throwable.printStackTrace();
					updateBookmarks();
				}
			});
		} else {
			updateBookmarks();
		}
	}

	private void updateBookmarks() {
		List<Bookmark> bookmarks = DbUtil.getBookmarks();
		binding.tvEmptyList.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);

		// Collects each distinct content type once, in the order the bookmarks are stored.
		assetTypes.clear();
		for (Bookmark bookmark : bookmarks) {
			if (!assetTypes.contains(bookmark.contentType)) {
				assetTypes.add(bookmark.contentType);
			}
		}
		Map<String, Integer> weighted = new HashMap<>();
		weighted.put("article", 6);
		weighted.put("video", 5);
		weighted.put("collection", 4);
		weighted.put("image", 3);
		weighted.put("html", 2);
		weighted.put("pdf", 1);
		// Sorts known types by weight, highest first, and puts unknown types after them.
		// Collections.sort is stable, so unknown types keep their found order. For example, pdf,
		// podcast, video becomes video, pdf, podcast.
		Collections.sort(assetTypes, (o1, o2) -> {
			if (weighted.containsKey(o1) && weighted.containsKey(o2)) {
				return weighted.get(o2) - weighted.get(o1);
			} else if (weighted.containsKey(o1)) {
				return -1;
			} else if (weighted.containsKey(o2)) {
				return 1;
			}
			return 0;
		});
		// Resets the selection to the top tab on every refresh, so a tab picked earlier does not
		// survive a resume. With no bookmarks the old value stays, and the filter finds nothing.
		if (assetTypes.size() > 0) {
			typeSelected = assetTypes.get(0);
		}

		binding.rvAssetTypes.setAdapter(new AssetTypeAdapter());
		filterBookmarks();
	}

	private void filterBookmarks() {
		List<Bookmark> bookmarks = new ArrayList<>();
		for (Bookmark b : DbUtil.getBookmarks()) {
			if (b.contentType.equals(typeSelected)) {
				bookmarks.add(b);
			}
		}
		// Reverses the database order so the last stored bookmark is listed first.
		Collections.reverse(bookmarks);
		binding.rvBookmarks.setAdapter(new BookmarkAdapter(bookmarks));
	}

	/**
	 * Adds an s to every type except html and turns underscores into spaces before the text goes
	 * to Utility.capitalizeFirstLetter. For example, image becomes images first.
	 */
	private String getTypeLabel(String type) {
		if (!type.equals("html")) {
			type += "s";
		}
		return Utility.capitalizeFirstLetter(type.replace("_", " "));
	}


	public static class AssetTypeHolder extends RecyclerView.ViewHolder {
		private final ItemSearchTypeBinding binding;

		public AssetTypeHolder(ItemSearchTypeBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}

	public class AssetTypeAdapter extends RecyclerView.Adapter<AssetTypeHolder> {
		@NonNull
		@Override
		public AssetTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new AssetTypeHolder(ItemSearchTypeBinding.inflate(getLayoutInflater(), parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull AssetTypeHolder holder, int position) {
			String type = assetTypes.get(position);
			holder.binding.tvAssetType.setText(getTypeLabel(type));
			holder.binding.tvAssetType.setTextColor(Configuration.getSectionTextColor());
			// The selected tab is bold and the others are normal.
			holder.binding.tvAssetType.setTypeface(null, type.equals(typeSelected) ? Typeface.BOLD : Typeface.NORMAL);
			holder.itemView.setOnClickListener(v -> {
				// Re-binding every tab moves the bold style, and the list is then filtered to the
				// new type.
				typeSelected = type;
				notifyDataSetChanged();
				filterBookmarks();
			});
		}

		@Override
		public int getItemCount() {
			return assetTypes.size();
		}
	}
}
