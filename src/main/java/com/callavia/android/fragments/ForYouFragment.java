package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.adapters.ForYouAdapter;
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
public class ForYouFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private FragmentForYouBinding binding;
    private ForYouAdapter adapter;
    /**
     * Stories loaded so far, sent as the offset of the next page; total is the server's count.
     */
    private int loaded = 0;
    private int total = 0;
    private boolean loading = false;

    public ForYouFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForYouBinding.inflate(inflater, container, false);

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvEmptyList.setTextColor(Configuration.getSectionTextColor());

        adapter = new ForYouAdapter();
        binding.rvForYou.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvForYou.setAdapter(adapter);
        binding.rvForYou.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });

        loadPage();

        return binding.getRoot();
    }

    private void loadPage() {
        if (loading || (loaded > 0 && loaded >= total)) return;
        loading = true;
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getForYouItem("recommended", loaded, PAGE_SIZE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                Search search = new Gson().fromJson(String.valueOf(response), Search.class);
                boolean firstPage = loaded == 0;
                loaded += search.items.size();
                total = search.total;
                adapter.addItems(search.items);
                if (firstPage) {
                    binding.tvEmptyList.setVisibility(search.items.isEmpty() ? View.VISIBLE : View.GONE);
                    loadFollowedAuthors();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Paging state is left as it was, so a later scroll retries the same page.
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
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
