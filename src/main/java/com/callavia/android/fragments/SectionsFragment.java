/*
 * Builds the sections screen: favorite topics, the other topics, extra links, and shortcuts to
 * favorites editing, saved items and reading history, all styled from the app's colors. Each
 * shortcut and each search submit asks the hosting MainActivity to switch fragments by tag; a
 * query goes along with "search". On each resume the favorites and topics are split again from the
 * stored selection and the lists rebuilt, so changes made elsewhere show on return.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.adapters.MoreLinkAdapter;
import com.callavia.android.adapters.SectionAdapter;
import com.callavia.android.adapters.SectionFeatureCardAdapter;
import com.callavia.android.databinding.FragmentSectionsBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.SectionTopic;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SectionsFragment extends BaseFragment {

    private FragmentSectionsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSectionsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The feature-card list gets only a layout manager and an empty adapter here; nothing in
        // this class gives it items.
        SectionFeatureCardAdapter featureCardAdapter = new SectionFeatureCardAdapter(getActivity());
        binding.recyclerViewSection.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerViewSection.setAdapter(featureCardAdapter);

        binding.rvTopics.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvFavorites.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvMore.setLayoutManager(new LinearLayoutManager(getContext()));

        binding.scrollView.setBackgroundColor(Configuration.getSectionBackgroundColor());
        // Custom header labels replace the layout's text only when set; an empty label keeps the
        // default.
        if (!AppConfiguration.INSTANCE.getLabelTopics().isEmpty()) {
            binding.tvTopicsHeader.setText(AppConfiguration.INSTANCE.getLabelTopics());
        }
        if (!AppConfiguration.INSTANCE.getLabelMore().isEmpty()) {
            binding.tvMore.setText(AppConfiguration.INSTANCE.getLabelMore());
        }
        binding.tvEdit.setTextColor(AppConfiguration.INSTANCE.getDefaultAccentColor());
        binding.tvEdit.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("favorites"));

        binding.tvAddFavorites.setTextColor(AppConfiguration.INSTANCE.getDefaultAccentColor());
        binding.tvAddFavorites.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("favorites"));
        binding.llBookmarks.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("saved"));
        binding.llReadingHistory.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("articlehistory"));

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((MainActivity) requireActivity()).setFragmentByTag("search", query);
                // Clearing the field without submitting leaves it empty when the user comes back.
                binding.searchView.setQuery("", false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Any scroll of the page hides the keyboard.
        binding.scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> Utility.hideKeyboard(requireActivity()));

        for (TextView tv : new TextView[]{binding.tvAddFavorites, binding.tvBookmarks, binding.tvEdit, binding.tvReadingHistory}) {
            tv.setTextColor(Configuration.getSectionTextColor());
        }
        for (TextView tv : new TextView[]{binding.tvFavoritesHeader, binding.tvSavedHeader, binding.tvTopicsHeader, binding.tvMore}) {
            tv.setTextColor(Configuration.getSectionHeaderColor());
        }
        for (View v : new View[]{binding.llAddFavorites, binding.llBookmarks, binding.llReadingHistory}) {
            v.setBackgroundColor(Configuration.getCellBackgroundColor());
        }
        for (ImageView iv : new ImageView[]{binding.indAddFavorites, binding.indBookmarks, binding.indReadingHistory}) {
            iv.setColorFilter(Configuration.getIndicatorColor());
        }

        AnalyticsCollector.sendScreenEvent("Sections");
    }

    /**
     * Each configured topic goes into exactly one list: favorites if it is selected in Prefs,
     * other topics if not. Both lists get the same tap handler: a normal topic opens its section
     * feed in MainActivity, and a web-view topic opens its url in the external web view.
     */
    private void updateAdapters() {
        final List<SectionTopic> favorites = new ArrayList<>();
        final List<SectionTopic> topics = new ArrayList<>();
        for (SectionTopic topic: Configuration.getTopics()) {
            if (Prefs.isTopicSelected(topic.title)) {
                favorites.add(topic);
            } else {
                topics.add(topic);
            }
        }
        SectionAdapter.SectionSelectedListener listener = topic -> {
            if (!topic.webkit_view) {
                if (requireActivity() instanceof MainActivity) {
                    ((MainActivity) binding.getRoot().getContext()).setFragmentByTag("sectionfeed", topic);
                }
            } else ExternalWebViewActivity.create(requireActivity(), topic.url);
        };
        // The topics header and its line are hidden when every topic is a favorite.
        handleTopicHeaderVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
        binding.rvFavorites.setAdapter(new SectionAdapter(favorites, listener));
        binding.rvTopics.setAdapter(new SectionAdapter(topics, listener));
        binding.rvMore.setAdapter(new MoreLinkAdapter(Configuration.getMoreLinks(), links -> {
            // Links with a null or empty url do nothing when tapped.
            if (links.url != null && !links.url.isEmpty()) {
                ExternalWebViewActivity.create(requireActivity(), links.url);
            }
        }));
    }

    private void handleTopicHeaderVisibility(int visibility) {
        binding.tvTopicsHeader.setVisibility(visibility);
        binding.lineTopics.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With saved topics the Edit link shows; with none the add-favorites row and its line show
        // instead, so exactly one of the two is visible.
        binding.tvEdit.setVisibility(Prefs.getSavedTopics().isEmpty() ? View.GONE : View.VISIBLE);
        binding.llAddFavorites.setVisibility(Prefs.getSavedTopics().isEmpty() ? View.VISIBLE : View.GONE);
        binding.lineAddFavorites.setVisibility(Prefs.getSavedTopics().isEmpty() ? View.VISIBLE : View.GONE);
        // Rebuilding here, not in onViewCreated, picks up favorites changed on another screen.
        updateAdapters();
    }

    @Override
    public void onPause() {
        Utility.hideKeyboard(requireActivity());
        // Drops focus from the search field so it is not focused, keyboard up, on return.
        binding.searchView.clearFocus();
        super.onPause();
    }
}
