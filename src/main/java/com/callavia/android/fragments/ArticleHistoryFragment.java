/*
 * Lists the articles the user has read, taken from the local database. The list is reloaded on
 * every resume and after the user confirms clearing the history.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.callavia.android.R;
import com.callavia.android.adapters.ArticleHistoryAdapter;
import com.callavia.android.databinding.FragmentArticleHistoryBinding;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;

import java.util.List;

public class ArticleHistoryFragment extends BaseFragment {

	private FragmentArticleHistoryBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentArticleHistoryBinding.inflate(inflater, container, false);
		binding.rvHistory.setLayoutManager(new LinearLayoutManager(requireContext()));
		binding.clMain.setBackgroundColor(Configuration.getViewBackgroundColor());
		AnalyticsCollector.sendScreenEvent("History");
		// Asks for confirmation first. Only the yes action clears the database and refreshes the
		// screen, and the no action is null.
		binding.tvClear.setOnClickListener(v -> DialogSimpleMessage.create(
				null,
				getString(R.string.confirm_clear_history),
				getString(R.string.yes),
				getString(R.string.no),
				() -> {
					DbUtil.clearArticleHistory();
					updateData();
				},
				null,
				getChildFragmentManager()
		));
		return binding.getRoot();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateData();
	}

	/**
	 * Builds a new adapter on each call instead of updating the old one. When the history is empty
	 * it shows the empty-list text and hides the clear button.
	 */
	private void updateData() {
		List<ArticleHistory> items = DbUtil.getArticleHistory();
		binding.tvEmptyList.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		binding.tvClear.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		binding.rvHistory.setAdapter(new ArticleHistoryAdapter(items));
	}
}
