/*
 * Pages through a list of asset IDs with a ViewPager2, one ArticleSliderElement per ID, and shows
 * the current article's text and byline beneath the pager. The elements push their loaded article
 * back through setContent: page 0 does so once its load finishes, and each page does so again when
 * it resumes. setContent reads the hosting ArticleDetailActivity's parent article to decide
 * whether the text is hidden, plain, or headed by the title. Text sizes come from Prefs, and the
 * text's maximum height is scaled from the 14-size font value. Selecting a page dismisses any
 * audio notification.
 */
package com.callavia.android.components;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.databinding.ArticleSliderComponentBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.mediaplayer.AudioNotification;
import com.callavia.android.models.Article;
import com.callavia.android.models.ArticleString;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class ArticleSliderComponent extends Fragment {
    private static final String ASSETS = "assets";
    private static final String TOP_CAROUSEL = "top_carousel";
    private ArticleSliderComponentBinding binding;
    private List<String> assets;
    private boolean isTopCarousel = false;

    public static ArticleSliderComponent newInstance(List<String> assetsID) {
        return newInstance(assetsID, false);
    }

    public static ArticleSliderComponent newInstance(List<String> assetsID, boolean isTopCarousel) {
        ArticleSliderComponent articleSliderComponent = new ArticleSliderComponent();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ASSETS, new ArrayList<>(assetsID));
        arguments.putBoolean(TOP_CAROUSEL, isTopCarousel);
        articleSliderComponent.setArguments(arguments);
        return articleSliderComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance;
        // otherwise these reads throw a NullPointerException.
        assets = getArguments().getStringArrayList(ASSETS);
        isTopCarousel = getArguments().getBoolean(TOP_CAROUSEL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        // binding must be assigned before updateTextSize runs, because that method dereferences
        // it; setContent has the same dependency on this method having run.
        binding = ArticleSliderComponentBinding.inflate(inflater, container, false);
        updateTextSize();
        binding.tvContent.setMovementMethod(new LinkMovementMethod());
        binding.tvContent.setLinkTextColor(Configuration.getArticleLinkColor());
        binding.tvContent.setTextColor(Configuration.getArticleTextColor());
        binding.tvByline.setLinkTextColor(Configuration.getArticleLinkColor());
        // With a null list the pager gets no adapter and the indicator is never attached, so only
        // the text area appears.
        if(assets != null) {
            binding.vpFragments.setAdapter(new FragmentStateAdapter(this) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    // The page index is passed on so that only the element at index 0 pushes its
                    // content to this parent when its load finishes.
                    return ArticleSliderElement.newInstance(assets.get(position),
                            position);
                }

                @Override
                public int getItemCount() {
                    return assets.size();
                }
            });
            binding.vpFragments.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // requireContext() throws if a page change arrives after this fragment has
                    // been detached.
                    AudioNotification.dismissNotification(requireContext());
                }
            });
            // ViewPager2 keeps up to four pages on each side of the current one created, so their
            // articles are fetched ahead of being shown.
            binding.vpFragments.setOffscreenPageLimit(4);
            binding.indicator.attachToPager(binding.vpFragments);
        }
        return binding.getRoot();
    }

    public void setContent(ArticleString content) {
        // The cast throws a ClassCastException if the host activity is not an
        // ArticleDetailActivity; a null parent article leaves the current text unchanged.
        Article parent =
                ((ArticleDetailActivity) requireActivity()).getParentArticle();
        if (parent == null) {
            return;
        }
        if (parent.hide_details) {
            binding.tvContent.setVisibility(View.GONE);
        } else {
            binding.tvContent.setVisibility(View.VISIBLE);
            // Either flag drops the title and shows the content alone; only when both are false is
            // the title prepended.
            if (parent.hide_headlines || isTopCarousel) {
                binding.tvContent.setText(content.content);
            } else {
                // The title is rendered large and bold, followed by two line breaks and then the
                // content.
                Spanned spanned =
                        Html.fromHtml("<big><b>" + content.title + "</b></big><br><br>" + content.content,
                                Html.FROM_HTML_MODE_LEGACY);
                binding.tvContent.setText(spanned);
            }
            binding.tvByline.setText(Utility.removeNewLineFromString(content.byline));
            // Passes true whenever headlines are not hidden, so a top carousel still gets the
            // taller 7x limit even though its title was left out above.
            updateTextSize(!parent.hide_headlines);
            // Resets the scroll so a newly selected article starts at its first line.
            binding.tvContent.scrollTo(0, 0);
        }
    }
    public void updateTextSize() {
        binding.tvContent.setTextSize(Prefs.getTypedValue(),
                Prefs.getFontValue(14));
        binding.tvByline.setTextSize(Prefs.getTypedValue(),
                Prefs.getFontValue(10));
        // Max height is 6.5 times the content font value, in dp; if getFontValue(14) returned 14,
        // that would be 91 dp.
        binding.tvContent.setMaxHeight(Utility.dpToPx((float) (Prefs.getFontValue(14) * 6.5),
                requireContext()));
    }

    /**
     * With a title, the limit grows to 7 times the font value (98 dp when the value is 14);
     * without one, this falls back to the 6.5x overload.
     */
    public void updateTextSize(boolean isHasTitle) {
        if(isHasTitle) {
            binding.tvContent.setTextSize(Prefs.getTypedValue(),
                    Prefs.getFontValue(14));
            binding.tvByline.setTextSize(Prefs.getTypedValue(),
                    Prefs.getFontValue(10));
            binding.tvContent.setMaxHeight(Utility.dpToPx( (Prefs.getFontValue(14) * 7),
                    requireContext()));
        } else {
            updateTextSize();
        }
    }
}
