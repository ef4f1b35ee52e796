/*
 * Shows one author's header, follow toggle and assets, with the author arriving as a Parcelable
 * extra from launchNewInstance. onCreate reads the author and fills the header, hiding the title
 * and avatar views when their values are empty. It then wires the follow toggle to Prefs and ends
 * with loadAssets, which fills the SearchAdapter from the server's answer. The follow label and
 * icon are recomputed from Prefs by updateFollow at start and after each tap, so the view keeps no
 * follow state of its own.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.adapters.SearchAdapter;
import com.callavia.android.databinding.ActivityAuthorBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.callavia.android.models.Search;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.OpenAssetUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * An author's page: name, title and avatar, the follow toggle, and the author's latest assets.
 */
public class AuthorActivity extends BaseActivity {

    /**
     * Extra key written by launchNewInstance and read in onCreate; both sides must use the same
     * key or the author arrives as null.
     */
    private static final String AUTHOR = "author";

    private ActivityAuthorBinding binding;
    private Article.Author author;
    private SearchAdapter adapter;

    /**
     * The author is read back with getParcelableExtra, so it travels in the intent as a
     * Parcelable.
     */
    public static void launchNewInstance(Context context, Article.Author author) {
        Intent intent = new Intent(context, AuthorActivity.class);
        intent.putExtra(AUTHOR, author);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAuthorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        author = getIntent().getParcelableExtra(AUTHOR);
        // Joins the two name parts with one space, so first_name "Ana" and last_name "Ruiz" give
        // "Ana Ruiz", used for both the title bar and tvName.
        String name = String.format("%s %s", author.first_name, author.last_name);
        setupConfiguration(name);

        binding.tvName.setText(name);
        binding.tvName.setTextColor(Configuration.getArticleTextColor());
        // A null or empty title is hidden with GONE rather than left blank, so the layout closes
        // the gap under the name.
        if (author.title == null || author.title.isEmpty()) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setText(author.title);
        }
        if (author.avatar_url == null || author.avatar_url.isEmpty()) {
            binding.ivAvatar.setVisibility(View.GONE);
        } else {
            Picasso.get().load(author.avatar_url).into(binding.ivAvatar);
        }

        updateFollow();
        // Same toggle as AuthorAdapter: the stored preference decides, not what is shown.
        binding.tvFollow.setOnClickListener(view -> {
            if (Prefs.isAuthorFollowed(author.id)) {
                Prefs.unfollowAuthor(author.id);
                AnalyticsCollector.followAuthor(author.id, false, "Author");
            } else {
                Prefs.followAuthor(author.id);
                AnalyticsCollector.followAuthor(author.id, true, "Author");
            }
            updateFollow();
        });

        adapter = new SearchAdapter(this);
        // A tapped result opens by its own id and type, with "author" passed as the source of the
        // open.
        adapter.listener = (item, position) -> OpenAssetUtils.openAsset(this, item.id, item.type, "author");
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);

        loadAssets();
    }

    private void setupConfiguration(String name) {
        setupTitleBar(name);
    }

    /**
     * Label and icon change together, both chosen by the stored follow flag for this author id.
     */
    private void updateFollow() {
        if (Prefs.isAuthorFollowed(author.id)) {
            binding.tvFollow.setText(R.string.following);
            binding.ivFollow.setImageResource(R.drawable.ic_check_circle);
        } else {
            binding.tvFollow.setText(R.string.follow_for_latest);
            binding.ivFollow.setImageResource(R.drawable.ic_notifications);
        }
    }

    private void loadAssets() {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getAssetsForAuthor(author.id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
                // The response is turned back into JSON text and parsed by Gson into Search; its
                // items become the adapter's list.
                Search search = new Gson().fromJson(response + "", Search.class);
                adapter.setItems(search.items);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }
}
