/*
 * Shows one article, fetched by the ID passed in the intent. onCreate wires the views and the
 * action bar, then loadArticleDetails parses the JSON response with Gson, sends analytics and
 * hands the Article to createArticle. createArticle checks access and builds the row list the
 * RecyclerView adapter shows: content blocks, then ads, notification prompts, authors and a footer
 * inserted into tempArray. It also picks how the article's children are shown: a single cover
 * fragment, a slider fragment, or an image collection loaded in pages through loadChild and
 * showImageCollection. The activity listens on EventBus from onCreate until onDestroy, and a
 * "close_all_articles" event finishes it.
 */
package com.callavia.android.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.adapters.ArticleDetailAdapter;
import com.callavia.android.adapters.ImageCollectionAdapter;
import com.callavia.android.adapters.ImageCollectionGridAdapter;
import com.callavia.android.components.ArticleSliderComponent;
import com.callavia.android.components.ArticleSliderElement;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.ImageCollectionDialog;
import com.callavia.android.dialogs.WebkitBottomDialog;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.mediaplayer.AudioNotification;
import com.callavia.android.models.Article;
import com.callavia.android.models.ArticleContents;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Content;
import com.callavia.android.models.Properties;
import com.callavia.android.models.Search;
import com.callavia.android.models.SearchItem;
import com.callavia.android.models.Topic;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Event;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.Paywall;
import com.callavia.android.utilities.PromptSetup;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.serialization.json.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements ArticleDetailAdapter.RelatedContentClickListener {

    /**
     * Intent extra keys. ARTICLE_ID selects what loadArticleDetails fetches, POSITION goes into
     * analytics payloads, and WHERE_FROM labels the screen and article events.
     */
    public static final String ARTICLE_ID = "articleId";
    public static final String POSITION = "position";
    public static final String WHERE_FROM = "whereFrom";

    /**
     * Null until the first getArticle response is parsed; click handlers and trackViewing check
     * for null before using it.
     */
    Article article;
    RecyclerView rvImageCollection;
    RecyclerView recyclerView;
    NestedScrollView nestedScrollView;
    View progressBar;
    TextView textViewDate, textViewTitle, tvByline, tvSection;
    private Button bLoadMore;
    ImageView ivGrid;

    ArticleDetailAdapter adapter;
    ImageView backTopImageView;
    ImageView imageViewBookmark;
    /**
     * fcSlider hosts the multi-slide ArticleSliderComponent, while fl_container hosts a single
     * ArticleSliderElement cover.
     */
    FragmentContainerView fcSlider;
    private ArticleSliderComponent slider;
    private ArticleSliderElement cover;
    private FrameLayout fl_container;
    View include_article;
    /**
     * contentMainList holds one row per content block. tempArray is that list plus the inserted
     * ad, prompt, authors and footer rows, and it is the list given to ArticleDetailAdapter.
     */
    List<ArticleContents> contentMainList = new ArrayList<>();
    List<ArticleContents> tempArray = new ArrayList<>();
    String articleId = "";
    private int position;

    /**
     * Starts as granted; createArticle replaces it with the result of AccessControl.verifyArticle
     * each time it builds the article.
     */
    private AccessControl.Result accessResult = new AccessControl.Result(true);

    /**
     * Public access to the parent article.
     * @return The article shown by this activity, or null before it is loaded.
     */
    public Article getParentArticle() { return article; }

    //<editor-fold desc="State Vars">
    private List<ArticleString> children = new ArrayList<>();
    /**
     * childrenIds fixes the order of the collection: children is re-sorted by each id's index
     * here, and its length is the total shown in dialogs.
     */
    private List<String> childrenIds = new ArrayList<>();
    /**
     * True while a page of collection children is in flight, so loadCollectionData will not start
     * an overlapping page.
     */
    private boolean loadingCollectionData = false;
    /**
     * Counts child requests not yet answered. showImageCollection does nothing until it is back to
     * zero.
     */
    private int loadingCount = 0;
    private boolean isShowingGrid = false;
    private ImageCollectionAdapter collectionAdapter;
    private ImageCollectionGridAdapter collectionGridAdapter;
    private ImageCollectionDialog collectionDialog;
    //</editor-fold>


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks up the serif or
        // default article style.
        setTheme(Configuration.isSerifFont()
                ? R.style.Theme_ArticleThemeSerif : R.style.Theme_ArticleTheme);

        setContentView(R.layout.activity_article_detail_2);

        recyclerView = findViewById(R.id.recyclerView);
        include_article = findViewById(R.id.include_article);
        include_article.setVisibility(View.GONE);
        fcSlider = findViewById(R.id.fcSlider);
        fl_container = findViewById(R.id.fl_container);
        nestedScrollView = findViewById(R.id.nested_scroll);
        textViewTitle = findViewById(R.id.title);
        textViewDate = findViewById(R.id.dateText);
        layoutRestricted = findViewById(R.id.clRestricted);

        tvSection = findViewById(R.id.tvSection);
        tvByline = findViewById(R.id.tvByline);
        rvImageCollection = findViewById(R.id.rvImageCollection);
        ivGrid = findViewById(R.id.ivGrid);
        progressBar = findViewById(R.id.progressBar);
        bLoadMore = findViewById(R.id.bLoadMore);

        textViewTitle.setTextColor(Configuration.getArticleTextColor());
        textViewDate.setTextColor(Configuration.getArticleTextColor());
        tvSection.setTextColor(Configuration.getArticleTextColor());
        tvByline.setTextColor(Configuration.getArticleTextColor());

        // Counts this view before anything loads, which may trigger an interstitial ad.
        updateViewCount();

        // With no extras, articleId stays "" and position stays 0, and the fetch still runs with
        // that ID.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            articleId = extras.getString(ARTICLE_ID);
            if (extras.containsKey(POSITION)) {
                position = extras.getInt(POSITION);
            }
        }

        // The request is asynchronous, so setupConfiguration runs before any response arrives.
        loadArticleDetails(articleId);
        setupConfiguration();

        // backTopImageView is assigned inside setupConfiguration, so this must come after that
        // call or it would throw.
        backTopImageView.setOnClickListener(view -> onBackPressed());
        AudioNotification.dismissNotification(this);

        // Paired with the unregister in onDestroy; without it the close-all event from the home
        // button would not reach this instance.
        EventBus.getDefault().register(this);
    }


    //region Set up
    public void setupConfiguration() {
        // Assumes the theme supplies a support action bar; the calls below dereference it
        // directly.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Configuration.getNavBarColor()));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_article);
        // ORing in DISPLAY_SHOW_CUSTOM keeps the existing display flags while making the custom
        // layout visible.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        View customView = actionBar.getCustomView();

        backTopImageView = customView.findViewById(R.id.ivBackImgTop);
        ImageView sharing = customView.findViewById(R.id.ivShare);
        // Reads the article field at click time, so it shares whatever has loaded by then.
        sharing.setOnClickListener(view -> Utility.getInstance().shareArticle(article, this));
        imageViewBookmark = customView.findViewById(R.id.ivBookmark);
        TextView tvTextSize = customView.findViewById(R.id.tvTextSize);
        // Each tap steps the stored font setting up and reapplies all text sizes.
        tvTextSize.setOnClickListener(view -> {
            fontChangeSize();
            changeTextSize();
        });

        backTopImageView.setColorFilter(Configuration.getNavBarTextColor());
        imageViewBookmark.setColorFilter(Configuration.getNavBarTextColor());
        sharing.setColorFilter(Configuration.getNavBarTextColor());
        tvTextSize.setTextColor(Configuration.getNavBarTextColor());

        // Taps before the article loads are ignored, because there is nothing yet to save or
        // remove.
        imageViewBookmark.setOnClickListener(view -> {
            if (article == null) {
                return;
            }

            DbUtil.toggleBookmark(article);
            updateBookmark();
        });

        // When enabled, the logo is hidden but keeps its space, and a home button sends
        // "close_all_articles". Every open ArticleDetailActivity receives that event in
        // onMessageEvent and finishes.
        if (Configuration.getSiteExpModel().showArticleHomeButton()) {
            customView.findViewById(R.id.ivLogo).setVisibility(View.INVISIBLE);
            ImageView ivHome = customView.findViewById(R.id.ivHome);
            ivHome.setColorFilter(Configuration.getNavBarTextColor());
            ivHome.setVisibility(View.VISIBLE);

            ivHome.setOnClickListener(view -> Event.sendSimpleEvent("close_all_articles"));
        }

        //actionbar ends.
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
    }

    /**
     * Sizes come from Prefs using base values of 24 for the title, 16 for the date and byline and
     * 14 for the section. The slider, cover and adapter rows are refreshed so they pick up the
     * same setting.
     */
    private void changeTextSize() {
        textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(24));
        textViewDate.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16));

        if(slider != null) {
            slider.updateTextSize();
        }

        if(cover != null) {
            cover.updateTextSize();
        }

        if(tvSection != null)
            tvSection.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));

        if(tvByline != null)
            tvByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16));

        // Rows are redrawn only when access is granted and the adapter exists; before
        // createArticle runs, adapter is null.
        if(accessResult.getAccess() && adapter != null)
            adapter.notifyDataSetChanged();
    }
    //endregion


    private void updateBookmark() {
        if (article == null) {
            return;
        }
        // The icon reflects the stored bookmark state, so it is refreshed after each toggle and
        // after each article build.
        imageViewBookmark.setImageResource(DbUtil.isBookmarked(article.id)
                ? R.drawable.bookmark_fill : R.drawable.bookmark);
    }


    public void loadArticleDetails(String articleID) {
        showProgressDialog();
        // The progress dialog is hidden when the request finishes, whatever its answer. On failure
        // nothing else is shown.
        APIService.getArticle(articleID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgressDialog();
                Gson gson = new GsonBuilder().create();
                Log.d("TAG", "onSuccess: " + response);
                // The JSONObject is turned back into a string so Gson can map it onto Article.
                article = gson.fromJson(response + "", Article.class);

                // Product-style payload for the Segment event; the image_url falls back to "" when
                // the article has no preview image.
                JsonObject data = Builders.buildJsonObject(builder -> {
                    builder.put("product_id", articleID)
                            .put("name", article.title)
                            .put("url", article.url)
                            .put("position", position)
                            .put("image_url", article.preview_image == null ? "" : article.preview_image.url)
                            .put("quantity", 0)
                            .put("category", "editorial")
                            .put("price", 0.01)
                            .put("brand", article.source)
                            .put("currency", "");
                });

                // The "Product Viewed" event goes out only when the site flag for shopping-cart
                // events is on; the screen and article events below are always sent.
                if(Configuration.getSiteExpModel().getNativeArticleShoppingCartEvent()) {
                    AnalyticsCollector.sendSegmentEvent("Product Viewed", data);
                }

                AnalyticsCollector.sendScreenEvent("Article: " + article.title, getIntent().getStringExtra(WHERE_FROM));
                AnalyticsCollector.sendArticleEvent(ArticleDetailActivity.this, article, getIntent().getStringExtra(WHERE_FROM), getClass().getName());
                createArticle(article);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                hideProgressDialog();
            }

            // A body that is not a JSON object reaches another overload; every request ends here.
            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    /**
     * For an article that was restricted, both row lists are cleared and rebuilt so access is
     * checked again on return; clearing first keeps rows from being duplicated.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (article != null && !accessResult.getAccess() ) {
            tempArray.clear();
            contentMainList.clear();
            createArticle(article);
        }

        if (adapter != null) {
            adapter.refreshValues();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Tracker errors are caught and printed so stopping the activity continues regardless.
        if (article != null && Configuration.enableChartBeatAnalytics()) {
            try {
                Tracker.userLeftView(article.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches related items, drops the article itself and keeps at most 8. For example, 12 results
     * with one matching article.id gives the first 8 of the other 11. The callback uses adapter,
     * which createArticle assigns after starting this request.
     */
    public void getRelatedContent(Article article) {
        progressBar.setVisibility(View.VISIBLE);
        APIService.getRelatedContent(article, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.GONE);
                Gson gson = new GsonBuilder().create();
                Search search = gson.fromJson(response + "", Search.class);

                final ArrayList<SearchItem> list = new ArrayList<>();

                for (SearchItem item : search.items) {
                    if (!item.id.equals(article.id) && list.size() < 8) {
                        list.add(item);
                    }
                }

                adapter.setContinueReading(list);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Scroll milestone state; each flag makes its event fire at most once per activity instance.
     */
    int scrollPercentage;
    private boolean has15Completed, has51Completed;

    /**
     * Order matters: access is verified first because changeTextSize, called inside
     * buildMainContents, and the paywall branch both read accessResult. The rows are built before
     * the adapter is created over tempArray at the end.
     */
    public void createArticle(Article article) {
        accessResult = AccessControl.verifyArticle(article);
        DbUtil.saveArticleHistory(article);
        buildMainContents(article);
        updateBookmark();

        if (!accessResult.getAccess()) {
            // Restricted: the paywall is drawn into layoutRestricted and no banner ad is added.
            Paywall.showPaywall(layoutRestricted, accessResult, article.id);

        } else {
            layoutRestricted.setVisibility(View.GONE);

            // Access is granted but a metering message is present, so it is shown in the same
            // restricted layout.
            if (accessResult.getMessage() != null && !accessResult.getMessage().first.isEmpty()) {
                Paywall.showMeterMessage(layoutRestricted, accessResult);
            }

            try {
                ViewGroup viewGroup = findViewById(android.R.id.content);
                // Banner ad failures are caught so the rest of the build still runs.
                Utility.getInstance().implementBottomBannerAds(this, viewGroup, AppConfiguration.INSTANCE.getBannerAdUnit());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!article.isImageCollection() && Configuration.showRelatedContent()) {
            getRelatedContent(article);
        }

        // Cleared first so a rebuild from onStart does not append the same child IDs twice.
        childrenIds.clear();
        for (Article.Child child : article.getChildren()) {
            childrenIds.add(child.getId());
        }

        // Slide Show
        if (childrenIds.size() == 0) {
            fcSlider.setVisibility(View.GONE);

        } else if (childrenIds.size() == 1) {
            fcSlider.setVisibility(View.GONE);
            cover = ArticleSliderElement.newInstance(childrenIds.get(0));
            replaceFragment(cover);
            fl_container.setVisibility(View.VISIBLE);

        } else if (article.isImageCollection()) {
            loadCollectionData();

        } else {  // multiple slides
            try {
                fcSlider.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The slider gets the full ID list; commitAllowingStateLoss lets the commit go
                // through even when this runs after state has been saved.
                slider = ArticleSliderComponent.newInstance(childrenIds, true);
                transaction.replace(fcSlider.getId(), slider);
                transaction.commitAllowingStateLoss();

            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        // Video and image articles show themselves as the cover; replace() swaps out any
        // single-child cover set above.
        if (article.type.equalsIgnoreCase("video") || article.type.equalsIgnoreCase("image")) {
            cover = ArticleSliderElement.newInstance(article.id);
            replaceFragment(cover);
            fl_container.setVisibility(View.VISIBLE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        adapter = new ArticleDetailAdapter(this, tempArray, article.isImageCollection());
        adapter.listener = this;

        recyclerView.setAdapter(adapter);
        // Percentage = scrollY / (content bottom − viewport height) × 100. For example, a bottom
        // of 3000, a height of 1000 and scrollY 300 give 300/2000 = 15, which sends "Product
        // Added". The checks match exact integer values only.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            double scrollRange = (double) nestedScrollView.getChildAt(0).getBottom() - nestedScrollView.getHeight();
            scrollPercentage = (int) ((nestedScrollView.getScrollY() / scrollRange) * 100);

            if (scrollPercentage == 15 && !has15Completed) {
                trackViewing("Product Added");
                has15Completed = true;
            }

            if (scrollPercentage == 51 && !has51Completed) {
                trackViewing("Order Completed");
                has51Completed = true;
            }
        });
    }

    /**
     * Sends the same product payload as the "Product Viewed" event, plus the session ID. It does
     * nothing when the shopping-cart flag is off or no article has loaded.
     */
    private void trackViewing(String action) {
        if(Configuration.getSiteExpModel().getNativeArticleShoppingCartEvent()) {
            if (article == null) {
                return;
            }

            AnalyticsCollector.sendSegmentEvent(action, Builders.buildJsonObject(builder -> {
                builder.put("product_id", article.id)
                        .put("name", article.title)
                        .put("url", article.url)
                        .put("position", position)
                        .put("image_url", article.preview_image == null ? "" : article.preview_image.url)
                        .put("quantity", 0)
                        .put("category", "editorial")
                        .put("price", 0.01)
                        .put("brand", article.source)
                        .put("currency", "")
                        .put("cart_id:", AppController.getSessionId());
            }));
        }
    }

    /**
     * True when the window height is less than the content height plus 120dp. For example, at
     * density 3 with a 1920px window, content 1800px high gives 1800 + 360 = 2160 > 1920, so it
     * returns true.
     */
    private boolean canScroll() {
        boolean canScroll = false;
        View child = nestedScrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            canScroll = getWindowHeight() < childHeight + Utility.dpToPx(120.0F, this);
        }
        return canScroll;
    }

    private int getWindowHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Each cover replaces whatever fills fl_container and is pushed on the back stack under its
     * toString(). Failures are printed rather than thrown.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_container, fragment);
            fragmentTransaction.addToBackStack(fragment.toString());
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildMainContents(Article article) {
        // Titles may contain HTML, so they are rendered through Html.fromHtml instead of shown
        // raw.
        textViewTitle.setText(Html.fromHtml(article.title));

        String dateArticle = Utility.getInstance().convertDate(article.start_time);
        textViewDate.setText(dateArticle);

        // Byline and section are hidden when empty, so no blank lines are left in the header.
        if (tvByline != null) {
            if (article.byline == null || article.byline.isEmpty()) {
                tvByline.setVisibility(View.GONE);
            } else {
                tvByline.setText(article.byline);
                tvByline.setVisibility(View.VISIBLE);
            }
        }

        if (tvSection != null) {
            if (article.getFlagsString().isEmpty()) {
                tvSection.setVisibility(View.GONE);
            } else {
                tvSection.setText(article.getFlagsString());
                tvSection.setVisibility(View.VISIBLE);
            }
        }

        // Called here so header sizes match the current font setting before rows are built.
        changeTextSize();

        // Rows are built only when content deserialized as a list; any other shape leaves both
        // lists empty.
        if (article.content instanceof ArrayList) {
            ArrayList<Content> contentList = (ArrayList<Content>) article.content;

            if (contentList.size() > 0) {
                for (Content content : contentList) {
                    ArticleContents articleContents = new ArticleContents();

                    // The assignments below run in sequence, and each later one may overwrite
                    // assetType or content. For example, a "para" block whose properties.type is
                    // "image" ends with assetType "image", and properties.html replaces any text
                    // set earlier.
                    if (content.content != null) {
                        if (content.content instanceof String) {
                            articleContents.content = content.content + "<li>";
                            if (content.type.equalsIgnoreCase("html") ||
                                    content.type.equalsIgnoreCase("para")) {
                                articleContents.assetType = "para";
                            }
                        } else if (content.content instanceof ArrayList) {
                            // List-form content arrives from Gson as maps; each entry's "content"
                            // value is assigned in turn, and a missing key is caught and printed.
                            List<LinkedTreeMap> newContent = (List<LinkedTreeMap>) content.content;
                            try {
                                if (newContent.size() > 0) {
                                    for (int i = 0; i < newContent.size(); i++) {
                                        articleContents.content = newContent.get(i).get("content").toString();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Related content
                    if (content.type != null && content.type.equalsIgnoreCase("related")) {
                        // Related blocks store their items concatenated as strings, and the block
                        // title is kept for the adapter.
                        if (content.content != null && ((ArrayList) content.content).size() > 0) {
                            articleContents.assetType = content.type;
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < ((ArrayList) content.content).size(); i++) {
                                builder.append(((ArrayList) content.content).get(i));
                            }
                            articleContents.content = builder.toString();
                            articleContents.title = content.title;
                        }
                    }

                    // Item lists become HTML lists. For example, ordered ["a","b"] gives "<ol><li>
                    // a</li><li> b</li></ol>". Other formats keep only the format as assetType.
                    if (content.items instanceof ArrayList) {
                        articleContents.assetType = content.format;
                        if (((ArrayList) content.items).size() > 0) {
                            if (content.format.equalsIgnoreCase("ordered")) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("<ol>");
                                for (int i = 0; i < ((ArrayList) content.items).size(); i++) {
                                    String item = (String) ((ArrayList) content.items).get(i);
                                    builder.append("<li>");
                                    builder.append(" " + item);
                                    builder.append("</li>");
                                }
                                builder.append("</ol>");
                                articleContents.content = builder.toString();


                            } else if (content.format.equalsIgnoreCase("unordered")) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("<ul>");
                                for (int i = 0; i < ((ArrayList) content.items).size(); i++) {
                                    String item = (String) ((ArrayList) content.items).get(i);
                                    builder.append("<li>");
                                    builder.append(" " + item);
                                    builder.append("</li>");
                                }
                                builder.append("</ul>");

                                articleContents.content = builder.toString();

                            }
                        }
                    }

                    articleContents.type = content.type;
                    articleContents.byline = article.byline;

                    if (content.title != null) {
                        articleContents.title = content.title;
                    } else {
                        articleContents.title = null;
                    }

                    if (content.properties != null) {
                        Properties properties = content.properties;
                        // properties.asset_type is used if present, otherwise the block type; a
                        // non-null properties.type takes precedence over both.
                        articleContents.assetType = properties.asset_type == null ? content.type : properties.asset_type;
                        if (properties.type != null) {
                            articleContents.assetType = properties.type;
                        }
                        if (properties.asset_id != null) {
                            articleContents.assetId = properties.asset_id;
                        }
                        if (properties.resource_url != null) {
                            articleContents.resourceUrl = properties.resource_url;
                        }
                        if (properties.html != null) {
                            articleContents.content = properties.html;
                        }
                    }

                    if (content.relationships != null && content.relationships.child != null) {
                        articleContents.children = content.relationships.child;
                    }

                    // Collections shown as a summary or short summary get their own row type, with
                    // the preview URL taken from first_asset.properties.resource_url.url. If that
                    // path is missing, the error is caught and resourceUrl keeps its earlier
                    // value.
                    if (articleContents.assetType != null && articleContents.assetType.equals("collection") && content.properties != null && content.properties.presentation != null && (content.properties.presentation.equals("summary") || content.properties.presentation.equals("short_summary"))) {
                        articleContents.assetType = "collection_summary";

                        if (content.first_asset != null) {
                            try {
                                articleContents.resourceUrl = content.first_asset.get("properties").getAsJsonObject()
                                        .get("resource_url").getAsJsonObject().get("url").getAsString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    contentMainList.add(articleContents);
                }
            }

            // Ads go in first, so the prompt and authors positions below are computed on the list
            // that already holds ad rows.
            tempArray.addAll(contentMainList);
            addBannerAds();

            List<Topic> notificationPrompts = Utility.getNotificationPromptsForArticle(article);
            if (!notificationPrompts.isEmpty() && !article.isImageCollection()) {
                for (Topic topic : notificationPrompts) {
                    ArticleContents articleContents = new ArticleContents();
                    articleContents.assetType = "notification_prompt";
                    articleContents.topic = topic;
                    // The position is recomputed for each prompt, because every insert grows the
                    // list.
                    tempArray.add(getNotificationPromptPosition(), articleContents);
                }
            }

            if (article.authors != null && !article.authors.isEmpty() && !article.isImageCollection()) {
                ArticleContents articleContents = new ArticleContents();
                articleContents.assetType = "authors";
                articleContents.authors = article.authors;
                tempArray.add(getAuthorsPosition(), articleContents);
            }

            if (!Configuration.getArticleFooterContent().isEmpty() && !article.isImageCollection()) {
                ArticleContents articleContents = new ArticleContents();
                articleContents.assetType = "footer";
                tempArray.add(articleContents);
            }

            Log.d("TAG_SIZE", tempArray.size() + "");
        }
    }

    /**
     * Puts the prompt before the first "text" or "para" row after the midpoint. For example, with
     * 10 rows the search covers indices 6 to 9; with no match the prompt goes at the end.
     */
    private int getNotificationPromptPosition() {
        int defaultPosition = tempArray.size() / 2;
        for (int i = defaultPosition + 1; i < tempArray.size(); i++) {
            if ("text".equals(tempArray.get(i).assetType) ||
                    "para".equals(tempArray.get(i).assetType)) {
                return i;
            }
        }
        return tempArray.size();
    }

    /**
     * Starts just past three quarters of the list and returns the first index where that row and
     * the one before it both have a type and neither is an ad. For example, with 12 rows it checks
     * from index 10, so authors land between two content rows or else at the end.
     */
    private int getAuthorsPosition() {
        try {
            int defaultPosition = tempArray.size() * 3 / 4;
            for (int i = defaultPosition + 1; i < tempArray.size(); i++) {
                if (tempArray.get(i).assetType != null && !tempArray.get(i).assetType.equals("Ads") &&
                        tempArray.get(i - 1).assetType != null && !tempArray.get(i - 1).assetType.equals("Ads")) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempArray.size();
    }

    /**
     * Two modes. Paragraph ads insert a row every interval positions. Otherwise ads are placed by
     * estimated reading length.
     */
    private void addBannerAds() {
        if (Configuration.isArticleParagraphAds()) {
            if (Configuration.getArticleAdInterval() > 0) {
                if (tempArray.size() > 0) {
                    // The i++ steps past the ad just inserted, so ads fall after every interval
                    // original rows. With interval 3 and rows r0..r6 the result is r0 r1 r2 Ad r3
                    // r4 r5 Ad r6.
                    for (int i = 0; i < tempArray.size(); i += Configuration.getArticleAdInterval()) {
                        if (i > 0) {
                            ArticleContents articleContents = new ArticleContents();
                            articleContents.assetType = "Ads";
                            tempArray.add(i, articleContents);
                            i++;
                        }
                    }
                }

                // When the row count is an exact multiple of the interval, the loop stops before
                // the end, so a trailing ad is appended instead. For example, 6 rows give r0 r1 r2
                // Ad r3 r4 r5 Ad.
                if (contentMainList.size() % Configuration.getArticleAdInterval() == 0 && !article.isImageCollection()) {
                    ArticleContents articleContents = new ArticleContents();
                    articleContents.assetType = "Ads";
                    tempArray.add(articleContents);
                }
            }
        } else {
            if (tempArray.size() > 0) {
                // Walk the original entries only; inserted ads shift them by count
                int size = tempArray.size();
                int count = 0;
                // Paragraph rows add their text length; other rows with a type add a flat 250.
                int readingLength = 0;

                for (int i = 0; i < size; i++) {
                    ArticleContents content = tempArray.get(i + count);

                    if (content.assetType != null) {
                        if (content.assetType.equals("para") && content.content != null) {
                            readingLength = readingLength + content.content.length();
                        } else {
                            readingLength = readingLength + 250;
                        }
                    }

                    // The first ad follows the row where the running length reaches 580. Each
                    // later ad needs the length to pass threshold × count + 580, with a threshold
                    // of 776 on phones and 1164 on tablets. For example, paras of 400 and 300 put
                    // an ad after the second (700); the next needs more than 1356.
                    if (count == 0 && readingLength >= 580) {
                        ArticleContents articleContents = new ArticleContents();
                        articleContents.assetType = "Ads";

                        tempArray.add(i + 1, articleContents);
                        count++;
                    }


                    int threshold = (Utility.isTablet(this))?1164:776;
                    if (count > 0 && readingLength > ( threshold * count + 580)) {
                        ArticleContents articleContents = new ArticleContents();
                        articleContents.assetType = "Ads";
                        // i + count is the current original row's shifted index, so the new ad
                        // goes right after it.
                        tempArray.add(i + count + 1, articleContents);
                        count++;
                    }
                }
            }
        }
    }

    @Override
    public void contentClicked(SearchItem searchItem) {
        // Related items open through the shared asset opener, tagged with "related_content" as
        // their source.
        OpenAssetUtils.openAsset(this, searchItem.id, searchItem.type, "related_content");
    }


    /**
     * Paywall host: filled by Paywall when access is denied or a meter message exists, and hidden
     * otherwise.
     */
    private View layoutRestricted;

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Marks that an article was read so prompt logic can react once this screen closes.
        PromptSetup.INSTANCE.setArticleRead(true);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if ("close_all_articles".equals(event.getType())) {
            finish();
        }
    }


    /**
     * Fetches an asset only to read its "url" field and open it in a bottom web dialog; a response
     * without "url" is caught and printed.
     */
    public void getArticleView(String assetId) {
        progressBar.setVisibility(View.VISIBLE);
        APIService.getArticle(assetId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.GONE);
                Log.d("TAG", "onSuccess: " + response);
                try {
                    WebkitBottomDialog.create(response.getString("url"), getSupportFragmentManager());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                Log.d("Error", "Code: " + statusCode);
                t.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Loads the next page of at most 15 children, starting after those already loaded. For
     * example, 40 IDs with 15 loaded fetch indices 15 to 29, and with 35 loaded they fetch 35 to
     * 39.
     */
    public void loadCollectionData() {
        if (loadingCollectionData) {
            return;
        }

        int index = children.size();
        int countToLoad = childrenIds.size();
        final int loadCount = 15;

        if (index + loadCount < countToLoad) {
            countToLoad = index + loadCount;
        }

        for (int i = index; i < countToLoad; i++) {
            loadChild(childrenIds.get(i), childrenIds);
        }
    }

    public void loadChild(String id, List<String> ids) {
        progressBar.setVisibility(View.VISIBLE);

        // Every response path decrements the counter and calls showImageCollection. The page is
        // therefore shown once all its requests have answered, whether they succeeded or failed.
        loadingCollectionData = true;
        loadingCount += 1;
        APIService.getArticle(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingCount -= 1;
                try {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Spanned.class, ArticleString.sContentDeserializer)
                            .create();

                    ArticleString child = gson.fromJson(response + "", ArticleString.class);

                    // Children inherit the parent's hide flags so the collection rows follow the
                    // article's display settings.
                    child.hide_details = article.hide_details;
                    child.hide_headlines = article.hide_headlines;

                    children.add(child);
                    // Responses can arrive in any order; sorting by each ID's index in ids keeps
                    // the collection in article order.
                    Collections.sort(children, (article1, article2) -> (ids.indexOf(article1.id) - ids.indexOf(article2.id)));

                } catch (Exception e) {
                    // A child that fails to parse is skipped, but the counter was already
                    // decremented, so the page still completes.
                    e.printStackTrace();
                }
                showImageCollection();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                loadingCount -= 1;
                showImageCollection();
                t.printStackTrace();
            }

            // This overload receives failures whose body is not JSON; without it such a response
            // would not decrement loadingCount.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                loadingCount -= 1;
                showImageCollection();
                t.printStackTrace();
            }
        });
    }

    private void showImageCollection() {
        // Waits for the last outstanding request of the page.
        if(loadingCount > 0) {
            return;
        }

        loadingCollectionData = false;
        progressBar.setVisibility(View.GONE);

        // The first completed page sets up colours, the footer web view, the load-more button, the
        // list adapter and the grid toggle. Later pages only update the data below.
        if (rvImageCollection.getAdapter() == null) {
            nestedScrollView.setBackgroundColor(Configuration.getCollectionBgColor());
            tvByline.setTextColor(Configuration.getCollectionBodyTextColor());
            textViewTitle.setTextColor(Configuration.getCollectionBodyTextColor());
            textViewDate.setTextColor(Configuration.getCollectionBodyTextColor());
            tvSection.setTextColor(Configuration.getCollectionBodyTextColor());
            Utility.setSelectedButtonColors(bLoadMore);
            ivGrid.setColorFilter(Configuration.getCollectionGridButtonIconColor());
            ivGrid.setBackgroundTintList(ColorStateList.valueOf(Configuration.getCollectionGridButtonFillColor()));
            WebView webViewFooter = findViewById(R.id.webViewFooter);
            webViewFooter.setVisibility(View.VISIBLE);
            webViewFooter.getSettings().setJavaScriptEnabled(true);
            webViewFooter.getSettings().setLoadWithOverviewMode(true);
            webViewFooter.loadData(Utility.applyHtmlFullWidth(Configuration.getArticleFooterContent()), "text/html", "UTF-8");

            bLoadMore.setOnClickListener((view) -> loadCollectionData());

            // The list adapter reports the clicked item, so its index is looked up in children.
            // The dialog also gets the full ID count, which can exceed the number loaded so far.
            collectionAdapter = new ImageCollectionAdapter((item) -> {
                collectionDialog = ImageCollectionDialog.showFromCollection(
                        getSupportFragmentManager(),
                        children,
                        children.indexOf(item),
                        childrenIds.size()
                );
            });

            rvImageCollection.setVisibility(View.VISIBLE);
            rvImageCollection.setLayoutManager(new LinearLayoutManager(this));
            rvImageCollection.setAdapter(collectionAdapter);
            ivGrid.setVisibility(View.VISIBLE);
            // Toggles between the list and a 3-column grid. The grid adapter is created on first
            // use and filled with the children loaded so far; later pages reach it through the
            // update below.
            ivGrid.setOnClickListener(view -> {
                if (isShowingGrid) {
                    rvImageCollection.setLayoutManager(new LinearLayoutManager(this));
                    rvImageCollection.setAdapter(collectionAdapter);
                } else {
                    if(collectionGridAdapter == null) {
                        collectionGridAdapter = new ImageCollectionGridAdapter(position -> {
                            collectionDialog = ImageCollectionDialog.showFromCollection(
                                    getSupportFragmentManager(),
                                    children,
                                    position,
                                    childrenIds.size()
                            );
                        });

                        collectionGridAdapter.addItems(children);
                    }

                    rvImageCollection.setLayoutManager(new GridLayoutManager(this, 3));
                    rvImageCollection.setAdapter(collectionGridAdapter);
                }

                isShowingGrid = !isShowingGrid;
            });
        }

        // Load more stays visible while fewer children are loaded than there are IDs.
        bLoadMore.setVisibility(childrenIds.size() > children.size() ? View.VISIBLE : View.GONE);
        collectionAdapter.addItems(children);
        if(collectionGridAdapter != null) {
            collectionGridAdapter.addItems(children);
        }

        // An open dialog gets the grown list so it can page into newly loaded children.
        if(collectionDialog != null && collectionDialog.isVisible()) {
            collectionDialog.setItems(children);
        }
    }


    /**
     * Counts every article opened. With an interval of 5, views 5, 10, 15 and so on show an
     * interstitial, and an interval of 0 or less disables them.
     */
    private void updateViewCount() {
        Prefs.setArticleViewCount(Prefs.getArticleViewCount() + 1);
        int adInterval = AppConfiguration.INSTANCE.getInterstitialAdInterval();
        if (adInterval > 0 && Prefs.getArticleViewCount() % adInterval == 0) {
            showInterstitalAd(AppConfiguration.INSTANCE.getInterstitialAdUnit());
        }
    }


    private void fontChangeSize() {
        Prefs.increaseFontSetting();
        changeTextSize();
    }

    /**
     * A reader who leaves before the 51% milestone triggers "Product Removed". finish() is called
     * instead of super, so back closes the activity even when replaceFragment has left entries on
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        if(!has51Completed) {
            trackViewing("Product Removed");
        }

        finish();
    }
}
