/*
 * Lists an article's authors, each with a name, an optional title and avatar, and a follow toggle.
 * Follow state lives in Prefs keyed by author id: it is read at bind time to choose the label and
 * icon, flipped on tap together with an analytics event, and the row is then rebound. Tapping
 * elsewhere on the row opens the author's own screen.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.AuthorActivity;
import com.callavia.android.databinding.ItemAuthorBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

import java.util.List;

public class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.AuthorHolder> {

    private final List<Article.Author> authors;

    public AuthorAdapter(List<Article.Author> authors) {
        this.authors = authors;
    }

    @Override
    public AuthorHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        final ItemAuthorBinding binding = ItemAuthorBinding.inflate(inflater, viewGroup, false);
        return new AuthorHolder(binding);
    }

    @Override
    public void onBindViewHolder(AuthorHolder authorHolder, final int position) {
        final Article.Author author = authors.get(position);

        // The first and last name are joined with one space; text size units and value both come
        // from Prefs, scaled from a base of 14.
        authorHolder.binding.tvName.setText(String.format("%s %s", author.first_name, author.last_name));
        authorHolder.binding.tvName.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));
        authorHolder.binding.tvName.setTextColor(Configuration.getArticleTextColor());

        // Visibility is set in both branches because recycled holders may carry the previous
        // author's state.
        if (author.title == null || author.title.isEmpty()) {
            authorHolder.binding.tvTitle.setVisibility(View.GONE);
        } else {
            authorHolder.binding.tvTitle.setVisibility(View.VISIBLE);
            authorHolder.binding.tvTitle.setText(author.title);
            authorHolder.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(12));
        }

        // A missing or empty avatar URL hides the image view entirely rather than leaving a blank
        // or stale image.
        if (author.avatar_url == null || author.avatar_url.isEmpty()) {
            authorHolder.binding.ivAvatar.setVisibility(View.GONE);
        } else {
            authorHolder.binding.ivAvatar.setVisibility(View.VISIBLE);
            Picasso.get().load(author.avatar_url).into(authorHolder.binding.ivAvatar);
        }

        // Label and icon mirror the follow state stored in Prefs at the moment of binding.
        if (Prefs.isAuthorFollowed(author.id)) {
            authorHolder.binding.tvFollow.setText(R.string.following);
            authorHolder.binding.ivFollow.setImageResource(R.drawable.ic_check_circle);
        } else {
            authorHolder.binding.tvFollow.setText(R.string.follow_for_latest);
            authorHolder.binding.ivFollow.setImageResource(R.drawable.ic_notifications);
        }
        // The handler reads Prefs again instead of trusting the bind-time state, so successive
        // taps alternate between follow and unfollow. The analytics call records the new state
        // (true for follow) with the "Article detail" screen name.
        authorHolder.binding.tvFollow.setOnClickListener(view -> {
            if (Prefs.isAuthorFollowed(author.id)) {
                Prefs.unfollowAuthor(author.id);
                AnalyticsCollector.followAuthor(author.id, false, "Article detail");
            } else {
                Prefs.followAuthor(author.id);
                AnalyticsCollector.followAuthor(author.id, true, "Article detail");
            }
            // Rebinds the row at the position captured during binding, so the follow label and
            // icon show the new Prefs state.
            notifyItemChanged(position);
        });

        // Passes the whole author object to AuthorActivity, which launches from the row's context.
        authorHolder.itemView.setOnClickListener(view -> AuthorActivity.launchNewInstance(authorHolder.itemView.getContext(),
                author));
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    public static class AuthorHolder extends RecyclerView.ViewHolder {

        public ItemAuthorBinding binding;

        public AuthorHolder(ItemAuthorBinding itemAuthorBinding) {
            super(itemAuthorBinding.getRoot());
            binding = itemAuthorBinding;
        }
    }
}
