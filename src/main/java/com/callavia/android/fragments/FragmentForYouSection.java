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

    private static final String SECTION = "section";
    private static final int PAGE_SIZE = 20;

    private FragmentForYouSectionBinding binding;
    private ForYouAdapter adapter;
    private int loaded = 0;
    private int total = 0;
    private boolean loading = false;

    public static FragmentForYouSection newInstance(String section) {
        FragmentForYouSection fragment = new FragmentForYouSection();
        Bundle args = new Bundle();
        args.putString(SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForYouSectionBinding.inflate(inflater, container, false);

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());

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
        APIService.getForYouItem(requireArguments().getString(SECTION), loaded, PAGE_SIZE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading = false;
                binding.progressBar.setVisibility(View.GONE);
                Search search = new Gson().fromJson(String.valueOf(response), Search.class);
                loaded += search.items.size();
                total = search.total;
                adapter.addItems(search.items);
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
}
