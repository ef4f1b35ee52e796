/*
 * Fills two lists from the API. onCreateView wires a horizontal publication list and a vertical
 * edition list to adapters that share this fragment's lists, then loadPublications fetches
 * publications and chains into loadEditions for the first one. A publication tap calls
 * loadEditions again with that publication. Each request shows the one progress bar and hides it
 * on success or failure.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.activities.PageListActivity;
import com.callavia.android.adapters.EditionAdapter;
import com.callavia.android.adapters.PublicationAdapter;
import com.callavia.android.databinding.FragmentListPbBinding;
import com.callavia.android.models.eedition.Edition;
import com.callavia.android.models.eedition.Publication;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The e-edition tab: the publications, and under them the editions of the chosen one (the first
 * until another is tapped), newest first. Tapping an edition opens its pages.
 */
public class ListPbFragment extends BaseFragment {

    /**
     * Kept as a field because the HTTP callbacks touch views after onCreateView returns.
     */
    private FragmentListPbBinding binding;
    /**
     * The adapter holds this same list, so it is refilled in place and the adapter notified rather
     * than replaced.
     */
    private final List<Publication> publications = new ArrayList<>();
    private final List<Edition> editions = new ArrayList<>();
    private PublicationAdapter publicationAdapter;
    private EditionAdapter editionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentListPbBinding.inflate(inflater, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // loadEditions is passed in as the adapter's callback, receiving the publication to show.
        publicationAdapter = new PublicationAdapter(publications, this::loadEditions);
        binding.recyclerView.setAdapter(publicationAdapter);
        binding.rvRecentlyPublished.setLayoutManager(new LinearLayoutManager(requireContext()));
        // An edition tap goes to PageListActivity.newInstance with that edition.
        editionAdapter = new EditionAdapter(editions, edition -> PageListActivity.newInstance(requireContext(), edition));
        binding.rvRecentlyPublished.setAdapter(editionAdapter);
        // Called last because the response handler needs both adapters to exist.
        loadPublications();
        return binding.getRoot();
    }

    private void loadPublications() {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getListPublications(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                binding.progressBar.setVisibility(View.GONE);
                publications.clear();
                // The JSON array is turned back into text and read by Gson as a list of
                // Publication.
                publications.addAll(new Gson().fromJson(response.toString(), new TypeToken<List<Publication>>() {}.getType()));
                publicationAdapter.notifyDataSetChanged();
                // An empty response triggers no edition request, so the edition list keeps
                // whatever it held.
                if (!publications.isEmpty()) {
                    loadEditions(publications.get(0));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure only hides the spinner; both lists keep their previous contents.
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadEditions(Publication publication) {
        binding.progressBar.setVisibility(View.VISIBLE);
        // Editions are fetched for the id of the given publication.
        APIService.getListEditions(publication.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                binding.progressBar.setVisibility(View.GONE);
                editions.clear();
                // The list is cleared first, so the editions of one publication replace those of
                // another rather than being appended.
                editions.addAll(new Gson().fromJson(response.toString(), new TypeToken<List<Edition>>() {}.getType()));
                // Dates are yyyy-MM-dd, so the text order is the date order.
                Collections.sort(editions, (a, b) -> b.getDate().compareTo(a.getDate()));
                // The comparator compares b to a, which reverses the order and puts the newest
                // edition at the top.
                editionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // This overload catches failures whose error body is a JSON array; only then is
                // the spinner hidden here.
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }
}
