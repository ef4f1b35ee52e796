/*
 * Runs a search screen that sends the query, the chosen asset-type tab, the sort, the order and
 * the date filters to the search API, then lists the results and fetches more pages as the list is
 * scrolled to its end. A query passed to newInstance, a typed query, the filter dialog and a voice
 * result all go through the SearchView submit, which calls performSearch(true). A tab tap calls
 * performSearch(true) directly, and so does opening the screen with no query. Results pile up in
 * searchItems, and lastItem and totalItems decide whether another page is due. The pending field
 * keeps one request in flight and drops responses that a newer search replaced. Tapping a result
 * sends an analytics event and opens the asset.
 */
package com.callavia.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.adapters.SearchAdapter;
import com.callavia.android.databinding.FragmentSearchBinding;
import com.callavia.android.databinding.ItemSearchTypeBinding;
import com.callavia.android.dialogs.DialogSearchFilters;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.Search;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener, SearchAdapter.SearchClickListener {

    /**
     * Bundle key under which newInstance stores the starting query for onViewCreated.
     */
    private static final String QUERY = "query";

    private FragmentSearchBinding binding;

    /**
     * Every row loaded so far for the current search, across all pages, in the order the pages
     * arrived.
     */
    private final List<SearchItem> searchItems = new ArrayList<>();
    private final List<AssetType> assetTypes = new ArrayList<>();
    /**
     * Value of the selected tab, sent as the "t" parameter; it starts on the Articles tab, and the
     * All tab's empty value sends no type at all.
     */
    private String typeSelected = "article";
    private SearchAdapter adapter;
    /**
     * Number of rows loaded so far; it is also the offset ("o") of the next page request.
     */
    private int lastItem = 0;
    /**
     * Total match count that the last response reported for the whole search, not just its page.
     */
    private int totalItems = 0;
    /**
     * The handler of the request still awaited. A response whose handler is no longer this one
     * belongs to a search that a newer one replaced, and is dropped.
     */
    private JsonHttpResponseHandler pending;

    /**
     * Sort, order and date range come from the filter dialog and last until it is used again; an
     * empty date sends no bound.
     */
    private SortBy sortBy = SortBy.START_TIME;
    private Order order = Order.DESC;
    private String dateFrom = "";
    private String dateTo = "";

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // The placeholder "Search" counts as no query, so the screen opens with an empty-query
        // search instead.
        if (!query.equals("Search")) {
            args.putString(QUERY, query);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.searchView.setOnQueryTextListener(this);

        binding.ivSpeak.setColorFilter(Configuration.getSectionTextColor());
        binding.ivFilters.setColorFilter(Configuration.getSectionTextColor());
        binding.tvCount.setTextColor(AppConfiguration.INSTANCE.getDefaultAccentColor());

        binding.ivSpeak.setOnClickListener(v -> {
            startVoiceRecognitionActivity();
        });

        AnalyticsCollector.sendSegmentScreenEvent("Search");

        // A view created again for this fragment starts the tab list anew.
        assetTypes.clear();
        assetTypes.add(new AssetType("All", ""));
        assetTypes.add(new AssetType("Articles", "article"));
        assetTypes.add(new AssetType("Videos", "video"));
        assetTypes.add(new AssetType("Audio", "audio"));
        assetTypes.add(new AssetType("Collections", "collection"));
        assetTypes.add(new AssetType("Images", "image"));

        binding.rvAssetTypes.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvAssetTypes.setAdapter(new AssetTypeAdapter());
        binding.rvSearchItems.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new SearchAdapter(getActivity());
        adapter.listener = this;
        binding.rvSearchItems.setAdapter(adapter);
        binding.rvSearchItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // lastItem - 1 is the index of the last loaded row, e.g. 19 after 20 rows; with
                // nothing loaded both sides can be -1, and the call then returns because both
                // counters are 0.
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last loaded item is fully visible
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvSearchItems.getLayoutManager();
                // This fires on every scroll callback while the last loaded row is fully visible.
                // performSearch(false) returns early once everything has been loaded, or while a
                // page is still awaited.
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == (lastItem - 1)) {
                    performSearch(false);
                }
            }
        });

        binding.ivFilters.setOnClickListener(v -> {
            // The dialog gets the current query and filters so it can show them.
            DialogSearchFilters.show(getChildFragmentManager(), binding.searchView.getQuery().toString(), sortBy, order, dateFrom,
                    dateTo, (query, sortBy, sortDirection, dateFrom, dateTo) -> {
                        this.sortBy = sortBy;
                        order = sortDirection;
                        this.dateFrom = dateFrom;
                        this.dateTo = dateTo;
                        // Submitting the query starts a new search from offset 0 with the filters
                        // just stored.
                        binding.searchView.setQuery(query, true);
            });
        });

        if (getArguments() != null && getArguments().containsKey(QUERY)) {
            // Submitting the stored query makes the first search run through onQueryTextSubmit.
            binding.searchView.setQuery(getArguments().getString(QUERY), true);
        } else {
            performSearch(true);
        }

        AnalyticsCollector.sendScreenEvent("Search");
    }

    /**
     * With isNewSearch, results and paging are reset and the first page is fetched. Otherwise the
     * next page is fetched, unless lastItem already equals totalItems or a request is still
     * awaited. Before any response both are 0, so a non-new call does nothing.
     */
    public void performSearch(boolean isNewSearch) {

        final String searchString = binding.searchView.getQuery().toString();

        if (isNewSearch) {
            // Rows and counters are emptied and the list redrawn at once, so old results are gone
            // while the first page is awaited.
            searchItems.clear();
            // A request still awaited is not cancelled; it is simply replaced below, so its
            // response fails the pending check.
            lastItem = 0;
            totalItems = 0;
            updateAdapter();
        } else if (totalItems == lastItem || pending != null) {
            return;
        }

        AnalyticsCollector.sendSegmentEvent("Products Searched", Builders.buildJsonObject(b -> b.put("query", searchString)));

        RequestParams params = new RequestParams();
        params.put("q", searchString);
        // Relevance is sent by leaving "s" out; START_TIME with DESC sends s=start_time and
        // sd=desc.
        if (sortBy != SortBy.RELEVANCE) {
            params.put("s", sortBy.name().toLowerCase());
        }
        params.put("sd", order.name().toLowerCase());
        // Example: after 20 of 57 rows the next page asks for offset 20; a new search always asks
        // for 0.
        params.put("o", String.valueOf(lastItem));
        if (!typeSelected.isEmpty()) {
            params.put("t", typeSelected);
        }
        if (!dateFrom.isEmpty()) {
            params.put("d1", dateFrom);
        }
        if (!dateTo.isEmpty()) {
            params.put("d2", dateTo);
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        // The handler is stored in pending before the request goes out, so a response always finds
        // it there.
        APIService.search(params, pending = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Also dropped when the user has left the screen before it came.
                if (pending != this || getContext() == null) return;
                pending = null;
                binding.progressBar.setVisibility(View.GONE);
                Log.d("search", response.toString());
                Gson gson = new GsonBuilder().create();
                Search search = gson.fromJson(String.valueOf(response), Search.class);
                // Rows are appended to the earlier pages, so lastItem counts every row loaded: 20
                // then 40 for two pages of 20, each time set against the server's total.
                searchItems.addAll(search.items);
                lastItem = searchItems.size();
                totalItems = search.total;
                // List-view analytics are sent only for a non-empty query; they describe the whole
                // accumulated list, with each row's index as its position.
                if (!searchString.isEmpty()) {
                    final StringBuilder contentIdList = new StringBuilder();
                    AnalyticsCollector.sendSegmentEvent("Product List Viewed", Builders.buildJsonObject(b -> {
                        JSONArray products = new JSONArray();
                        try {
                            for (int i = 0; i < searchItems.size(); ++i) {
                                SearchItem item = searchItems.get(i);
                                JSONObject newProduct = new JSONObject();
                                newProduct.put("product_id", item.id);
                                newProduct.put("name", item.title);
                                newProduct.put("url", item.preview_url);
                                newProduct.put("position", i);
                                newProduct.put("image_url", item.preview_url);
                                newProduct.put("quantity", 0);
                                newProduct.put("category", "editorial");
                                newProduct.put("price", 0.01);
                                newProduct.put("brand", "");
                                newProduct.put("currency", "");
                                products.put(newProduct);
                                contentIdList.append(item.id).append(",");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        b.put("list_id", "search_results")
                                .put("category", "Content: Search Results")
                                .put("products", products.toString());
                    }));
                    Map<String, Object> eventValue = new HashMap<>();
                    String idList = contentIdList.toString();
                    // Drops the trailing comma, so ids 7 and 9 give "7,9"; with no rows the list
                    // stays empty.
                    if (idList.endsWith(",")) idList = idList.substring(0, idList.length() - 1);
                    eventValue.put("af_search_string", searchString);
                    eventValue.put("af_content_list", idList);
                    AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_search", eventValue);
                }
                updateAdapter();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (pending != this) return;
                // Clearing pending lets the next scroll to the end retry the same offset; loaded
                // rows are kept.
                pending = null;
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a gateway's error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Hands the whole accumulated list to the adapter and rewrites the count label, adding the
     * shown count only once rows are loaded; e.g. totalItems 1234 is shown as "1,234".
     */
    public void updateAdapter() {
        adapter.setItems(searchItems);

        String labelCount = String.format(getString(R.string.d_results_found), new DecimalFormat("#,###").format(totalItems));
        if (lastItem > 0) {
            labelCount += String.format(getString(R.string.d_shown), lastItem);
        }
        binding.tvCount.setVisibility(View.VISIBLE);
        binding.tvCount.setText(labelCount);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's own submit handling in place after the new
        // search starts.
        Utility.hideKeyboard(requireActivity());
        performSearch(true);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void searchItemClicked(SearchItem element, int position) {
        AnalyticsCollector.sendSegmentEvent("Product Clicked", Builders.buildJsonObject(b -> {
            b.put("product_id", element.id)
                    .put("name", element.title)
                    .put("url", element.preview_url)
                    .put("position", position)
                    .put("image_url", element.preview_url)
                    .put("quantity", 0)
                    .put("category", "editorial")
                    .put("price", 0.01)
                    .put("brand", "")
                    .put("currency", "");
        }));
        OpenAssetUtils.openAsset(requireActivity(), element.id, element.type, "search", position);
    }

    /**
     * A tab's label and the value sent as the asset type; the value is compared with typeSelected
     * to mark the selected tab.
     */
    private static class AssetType {
        public String name;
        public String value;

        public AssetType(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class AssetTypeHolder extends RecyclerView.ViewHolder {

        private final ItemSearchTypeBinding binding;

        public AssetTypeHolder(ItemSearchTypeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Horizontal tab strip over assetTypes; the bound tab is bold and shows its indicator only
     * when its value matches typeSelected.
     */
    public class AssetTypeAdapter extends RecyclerView.Adapter<AssetTypeHolder> {

        @NonNull
        @Override
        public AssetTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemSearchTypeBinding binding = ItemSearchTypeBinding.inflate(getLayoutInflater(), parent, false);
            return new AssetTypeHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull AssetTypeHolder holder, int position) {
            AssetType type = assetTypes.get(position);
            holder.binding.tvAssetType.setText(type.name);
            holder.binding.tvAssetType.setTextColor(Configuration.getSectionTextColor());
            holder.binding.viewIndicator.setBackgroundColor(Configuration.getSectionTextColor());

            if (type.value.equals(typeSelected)) {
                holder.binding.tvAssetType.setTypeface(null, Typeface.BOLD);
                holder.binding.viewIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.binding.tvAssetType.setTypeface(null, Typeface.NORMAL);
                holder.binding.viewIndicator.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> {
                typeSelected = type.value;
                // Redraws every tab so the bold text and indicator move to the new choice before
                // the new search starts.
                notifyDataSetChanged();
                performSearch(true);
            });
        }

        @Override
        public int getItemCount() {
            return assetTypes.size();
        }
    }

    /**
     * Registered while the fragment is built, as the result API requires before the fragment
     * starts. The first recognized phrase is submitted as the query; an unlisted result code, such
     * as a cancel, does nothing.
     */
    private final ActivityResultLauncher<Intent> requestVoiceLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        int resultCode = result.getResultCode();
                        if (resultCode == Activity.RESULT_OK && result.getData() != null) {
                            ArrayList<String> thingsYouSaid = result.getData().getStringArrayListExtra(
                                    RecognizerIntent.EXTRA_RESULTS);
                            binding.searchView.setQuery(thingsYouSaid.get(0), true);
                        } else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        } else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                            Toast.makeText(getContext(), getString(R.string.no_match), Toast.LENGTH_SHORT).show();
                        } else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
                            Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            );

    /**
     * Asks the system for speech input; with no app to handle it a toast says speech is not
     * supported.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            requestVoiceLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        Utility.hideKeyboard(requireActivity());
        super.onPause();
    }

    /**
     * The lowercased name of each constant but RELEVANCE goes out as the sort parameter.
     */
    public enum SortBy {
        RELEVANCE,
        TITLE,
        START_TIME
    }

    /**
     * The lowercased name goes out as the sort-direction parameter.
     */
    public enum Order {
        ASC,
        DESC
    }
}
