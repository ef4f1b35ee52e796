/*
 * Pages through one section's stories. showStories sets up the background, a new adapter, the list
 * and its scroll listener, resets the paging state and asks for the first page. loadPage reads and
 * updates the shared fields loaded, total and loading, which stop a second request while one is
 * running and stop paging once the server's total is reached. Subclasses supply their own views
 * through showStories and may override section and onFirstPage. ForYouFragment does this and adds
 * rows through adapter. showStories must run before loadPage, because loadPage uses the adapter
 * and progress view it sets.
 */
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
import com.callavia.android.databinding.FragmentForYouSectionBinding;
import com.callavia.android.models.Search;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * The stories of one For You section, a page at a time.
 */
public class FragmentForYouSection extends BaseFragment {

    /**
     * Key of the argument that newInstance writes and section reads.
     */
    private static final String SECTION = "section";
    /**
     * Number of stories asked for per request. After two full pages loaded is 40, so the next
     * request starts at 40.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Package-private so that subclasses can add rows of their own; ForYouFragment adds the
     * followed-authors row through it.
     */
    ForYouAdapter adapter;
    private View progressBar;
    /**
     * The number of stories received so far; it is also the offset of the next request.
     */
    private int loaded = 0;
    /**
     * The total the server reported in its last answer.
     */
    private int total = 0;
    /**
     * True while a request is running, so that further scroll events start no second request.
     */
    private boolean loading = false;

    /**
     * The section goes into the arguments, which the framework restores when it recreates the
     * fragment, so section keeps working after recreation.
     */
    public static FragmentForYouSection newInstance(String section) {
        FragmentForYouSection fragment = new FragmentForYouSection();
        Bundle args = new Bundle();
        args.putString(SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentForYouSectionBinding binding = FragmentForYouSectionBinding.inflate(inflater, container, false);
        return showStories(binding.getRoot(), binding.rvForYou, binding.progressBar);
    }

    /**
     * Lists the section's stories in list, a page at a time as it is scrolled to its end; progress
     * shows while a page loads.
     */
    View showStories(View root, RecyclerView list, View progress) {
        root.setBackgroundColor(Configuration.getSectionBackgroundColor());
        progressBar = progress;
        // A new view lists from the first page.
        loaded = 0;
        total = 0;
        loading = false;
        // Each new view gets a fresh adapter, so a recreated view does not show rows from an
        // earlier one.
        adapter = new ForYouAdapter();
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Runs on each scroll event while the last row is in view, so loadPage's guards
                // keep this to one request at a time.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });

        loadPage();

        return root;
    }

    /** The section whose stories are listed, as the server names it. */
    String section() {
        return requireArguments().getString(SECTION);
    }

    /** Called once the first page is listed. */
    void onFirstPage(Search search) {
    }

    private void loadPage() {
        // With total 45, pages of 20, 20 and 5 bring loaded to 45 and paging stops. The loaded > 0
        // check lets the first request through while total is still 0.
        if (loading || (loaded > 0 && loaded >= total)) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        APIService.getForYouItem(section(), loaded, PAGE_SIZE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                Search search = new Gson().fromJson(String.valueOf(response), Search.class);
                // Read before loaded grows; otherwise the first page could never be recognized.
                boolean firstPage = loaded == 0;
                loaded += search.items.size();
                // Overwritten by each answer, so the stop condition follows the server's latest
                // count.
                total = search.total;
                adapter.addItems(search.items);
                if (firstPage) {
                    // Runs after the items are added, so an override sees the first page already
                    // in the list.
                    onFirstPage(search);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Paging state is left as it was, so a later scroll retries the same page.
                loading = false;
                progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }
}
