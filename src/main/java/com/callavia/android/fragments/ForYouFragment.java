package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.databinding.FragmentForYouBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Search;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The "For You" tab: stories of the topics picked in the topic list, a page at a time, with a row
 * of stories by the followed authors placed among them once the first page is in.
 */
public class ForYouFragment extends FragmentForYouSection {

    private FragmentForYouBinding binding;

    public ForYouFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForYouBinding.inflate(inflater, container, false);
        binding.tvEmptyList.setTextColor(Configuration.getSectionTextColor());
        return showStories(binding.getRoot(), binding.rvForYou, binding.progressBar);
    }

    @Override
    String section() {
        return "recommended";
    }

    @Override
    void onFirstPage(Search search) {
        binding.tvEmptyList.setVisibility(search.items.isEmpty() ? View.VISIBLE : View.GONE);
        loadFollowedAuthors();
    }

    /**
     * One request per followed author; the row is added once every answer is in.
     */
    private void loadFollowedAuthors() {
        Set<String> authors = Prefs.getFollowedAuthors();
        if (authors.isEmpty()) return;
        List<SearchItem> items = new ArrayList<>();
        int[] pending = {authors.size()};
        for (String author : authors) {
            APIService.getAssetsForAuthor(author, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Search search = new Gson().fromJson(String.valueOf(response), Search.class);
                    for (SearchItem item : search.items) {
                        // A story by two followed authors is shown once.
                        if (!items.contains(item)) items.add(item);
                    }
                    authorDone();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    authorDone();
                }

                private void authorDone() {
                    if (--pending[0] == 0 && !items.isEmpty()) {
                        adapter.addAuthorsElement(items);
                    }
                }
            });
        }
    }
}
