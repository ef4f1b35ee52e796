/*
 * Renders the blocks of an article, held as a list of ArticleContents, as rows of a RecyclerView.
 * getItemViewType turns each block's assetType string into an int view type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it using font sizes from Prefs and
 * colors from Configuration. setContinueReading appends extra "continue" rows, and from
 * continueReadingIndex onward every row is forced to view type 1. Several bindings start
 * APIService requests for embedded HTML, image bylines and topic subscriptions, and their
 * callbacks update views or shared state later. The context is cast to activity types on many
 * paths, so it must be such an activity.
 */
package com.callavia.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.BaseActivity;
import com.callavia.android.components.ArticleSliderComponent;
import com.callavia.android.components.ArticleSliderElement;
import com.callavia.android.databinding.ArticleAssetFragmentBinding;
import com.callavia.android.databinding.ArticleCollectionHolderBinding;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.databinding.ElementAuthorsBinding;
import com.callavia.android.databinding.ItemBannerAdBinding;
import com.callavia.android.databinding.ItemRelatedContentBinding;
import com.callavia.android.databinding.RowNotificationPromptBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.ImageCollectionDialog;
import com.callavia.android.feed.viewholders.BannerViewHolder;
import com.callavia.android.global.NotificationConfig;
import com.callavia.android.models.ArticleContents;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.SearchItem;
import com.callavia.android.models.Topic;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.CustomProgress;
import com.callavia.android.utilities.CustomWebViewClient;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.HTMLHelper;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.ScrollableWebView;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to ArticleDetailActivity, AppCompatActivity, Activity or BaseActivity by the image,
     * embedded, fragment, link and notification paths, so any other context fails with
     * ClassCastException on those paths.
     */
    Context context;
    private final LayoutInflater inflator;
    /**
     * Holds the caller's list by reference, so rows that setContinueReading appends also appear in
     * the caller's list.
     */
    List<ArticleContents> contentList;
    /**
     * Set only by setContinueReading; continue rows are matched against it by id at bind time.
     */
    List<SearchItem> continueReadingItems;
    /**
     * -1 means there is no continue-reading section; otherwise it is the first appended position,
     * and every position at or after it is typed 1.
     */
    int continueReadingIndex = -1;
    int widthPixels = 0;
    /**
     * Replaced on every bind of an authors row, so refreshValues only reaches the adapter of the
     * most recently bound one.
     */
    private AuthorAdapter authorAdapter;

    /**
     * Written into ArticleContents.type by setContinueReading and checked in onBindViewHolder to
     * find rows that need a SearchItem bound.
     */
    private static final String TYPE_CONTINUE = "continue";

    /**
     * Callback for taps on continue-reading rows; RelatedContentViewHolder.onClick passes it the
     * SearchItem that the row currently shows.
     */
    public interface RelatedContentClickListener {
        void contentClicked(SearchItem search);
    }

    /**
     * Public and may stay null; while it is null, taps on continue rows do nothing.
     */
    public RelatedContentClickListener listener;

    /**
     * Only read by getMainTextColor, to pick the collection body color instead of the article text
     * color.
     */
    private boolean isCollection = false;


    /**
     * Leaves isCollection false, so main text takes the article text color.
     */
    public ArticleDetailAdapter(Context context, List<ArticleContents> article) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        this.contentList = article;
    }

    /**
     * Same as the two-argument form, with isCollection choosing the main text color for body rows.
     */
    public ArticleDetailAdapter(Context context, List<ArticleContents> article, boolean isCollection) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        this.contentList = article;
        this.isCollection = isCollection;
    }

    /**
     * Each int comes from getItemViewType; types 3, 5 and -1 match no branch and get the text
     * holder at the end.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        if (viewType == 0) {
            View view = inflator.inflate(R.layout.row_article, parent, false);
            return new ArticleViewHolder(view);
        } else if (viewType == 1) {
            ItemRelatedContentBinding binding = ItemRelatedContentBinding.inflate(inflator, parent, false);
            return new RelatedContentViewHolder(binding);
        } else if (viewType == 4) {
            View view = inflator.inflate(R.layout.article_asset_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == 6) {
            View view = inflator.inflate(R.layout.article_asset_box_view, parent, false);
            return new AssetBoxViewHolder(view);
        } else if (viewType == 7) {
            View view = inflator.inflate(R.layout.article_list_item, parent, false);
            return new ListViewHolder(view);
        } else if (viewType == 8) {
            View view = inflator.inflate(R.layout.article_asset_related, parent, false);
            return new RelatedViewHolder(view);
        } else if (viewType == 9) {
            return new BannerViewHolder(ItemBannerAdBinding.inflate(inflator, parent, false));
        } else if (viewType == 10) {
            ArticleAssetFragmentBinding articleAssetFragmentBinding = ArticleAssetFragmentBinding.inflate(inflator, parent, false );
            return new FragmentViewHolder(articleAssetFragmentBinding);
        } else if (viewType == 11) {
            ArticleCollectionHolderBinding binding = ArticleCollectionHolderBinding.inflate(inflator, parent, false);
            return new CollectionViewHolder(binding);
        } else if (viewType == 12) {
            ElementAuthorsBinding binding = ElementAuthorsBinding.inflate(inflator, parent, false);
            return new AuthorsViewHolder(binding);
        } else if (viewType == 13) {
            RowNotificationPromptBinding binding = RowNotificationPromptBinding.inflate(inflator, parent, false);
            return new NotificationPromptViewHolder(binding);
        } else if (viewType == 14) {
            CardHeadlineWithPreviewBinding binding = CardHeadlineWithPreviewBinding.inflate(inflator, parent, false);
            return new CollectionPreviewViewHolder(binding);
        }

        // Shared by headline or label rows (3), paragraphs (5) and unknown asset types (-1).
        View view = inflator.inflate(R.layout.article_asset_text, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * Branches on the holder's view type in one else-if chain; the continue-reading test comes
     * first because those rows are type 1 whatever their assetType.
     */
    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Reads the block by the holder's absolute adapter position rather than the position
        // argument.
        ArticleContents contents = contentList.get(holder.getAbsoluteAdapterPosition());

        // Example: with 10 article blocks and 3 continue items, continueReadingIndex is 10 and
        // positions 10 to 12 take this branch; the cast holds because getItemViewType returns 1
        // for the same positions.
        if (continueReadingIndex != -1 && holder.getAbsoluteAdapterPosition() >= continueReadingIndex) {
            RelatedContentViewHolder relatedContent = (RelatedContentViewHolder) holder;
            relatedContent.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            relatedContent.binding.tvListHeader.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18));
            relatedContent.binding.tvTitle.setTextColor(Configuration.getEmbeddedTextColor());
            relatedContent.binding.tvListHeader.setTextColor(Configuration.getBlockTitleColor());
            relatedContent.binding.tvDate.setTextColor(getMainTextColor());
            relatedContent.binding.ibSave.setColorFilter(getMainTextColor());
            relatedContent.binding.ibShare.setColorFilter(getMainTextColor());
            // Scans every item for the row's id; the one at index 0 gets the list header. With
            // items a, b, c, the row for b calls bindItem(b, "continue", false). Repeated ids call
            // bindItem more than once, and the last match wins.
            if (contents.type.equals(TYPE_CONTINUE)) {
                for (int i = 0; i < continueReadingItems.size(); i++) {
                    SearchItem item = continueReadingItems.get(i);
                    if (item.id.equals(contents.assetId)) {
                        relatedContent.bindItem(item, TYPE_CONTINUE, i == 0);
                    }

                }
            }


        } else if (holder.getItemViewType() == 3) {

            // View type 3: a headline when the block has a title, otherwise a label showing the
            // byline.
            TextViewHolder textHolder = (TextViewHolder) holder;

            textHolder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            textHolder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());

            textHolder.textViewTitle.setTextColor(getMainTextColor());
            textHolder.textViewLabel.setLinkTextColor(Configuration.getArticleLinkColor()); //Added link color
            textHolder.textViewLabel.setTextColor(getMainTextColor());

            // Only the title-less case changes the label's visibility; the headline case leaves
            // the label as the layout or a previous bind left it.
            if (contents.title == null) {  // For Label
                textHolder.textViewLabel.setVisibility(View.VISIBLE);
                textHolder.textViewTitle.setVisibility(View.GONE);

                textHolder.textViewLabel.setText(contents.byline);

            } else { // For Headline
                textHolder.textViewTitle.setVisibility(View.VISIBLE);
                textHolder.textViewTitle.setText(contents.title);
            }

        } else if (holder.getItemViewType() == 4)  // Images
        {
            // View type 4: an image with an optional caption and a byline fetched from the server.
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            imageHolder.textViewByLine.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(10));
            imageHolder.textViewByLine.setTextColor(Configuration.getEmbeddedTextColor());
            imageHolder.itemView.setBackgroundColor(Configuration.getEmbeddedBgColor());
            imageHolder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            imageHolder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor()); //Added link color

            // With no resourceUrl, no image load is started.
            if (contents.resourceUrl != null) {
                Picasso.get().load(contents.resourceUrl).into(imageHolder.imageArticle);
            }

            // The caption is set as the plain string from Html.fromHtml, so markup and spans are
            // dropped.
            if (contents.content != null) {
                imageHolder.textViewContent.setVisibility(View.VISIBLE);
                imageHolder.textViewContent.setText(Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT).toString());

                // A tap opens the single-image dialog only when the block has a non-empty assetId;
                // the dialog gets the caption as spanned HTML, not the plain caption string.
                imageHolder.itemView.setOnClickListener(v -> {
                    if (contents.assetId != null && !contents.assetId.equals("")) {
                        ArticleString articleString = new ArticleString();
                        articleString.id = contents.assetId;
                        articleString.title = contents.title;
                        articleString.content = Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT);
                        articleString.byline = contents.byline;
                        articleString.resource_url = contents.resourceUrl;

                        ImageCollectionDialog.showSingleImage(((ArticleDetailActivity) context).getSupportFragmentManager(), articleString);
                    }
                });
            } else {
                // Hiding the byline here is not final: loadImageByline, called next, shows it
                // again if the server returns a non-empty byline.
                imageHolder.textViewContent.setVisibility(View.GONE);
                imageHolder.textViewByLine.setVisibility(View.GONE);
            }

            // Runs on every bind of an image row, so each bind starts its own request.
            loadImageByline(contents, imageHolder.textViewByLine);

        } else if (holder.getItemViewType() == 5) // Paragraph
        {
            // View type 5: paragraph text; the WebView in this layout is hidden in both branches.
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            textHolder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            textHolder.textViewLabel.setLinkTextColor(Configuration.getArticleLinkColor());
            textHolder.textViewLabel.setTextColor(getMainTextColor());
            textHolder.textViewTitle.setTextColor(getMainTextColor());


            // HTML content keeps its spans so links can be made clickable.
            if (contents.content != null && HTMLHelper.isHtml(contents.content)) {
                textHolder.webView.setVisibility(View.GONE);
                textHolder.textViewLabel.setVisibility(View.VISIBLE);
                textHolder.textViewLabel.setLinksClickable(true);
                textHolder.textViewLabel.setText(Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT));

                // Must follow setText, because setLinkOnText rewrites the spans of the text the
                // view already holds.
                setLinkOnText(textHolder.textViewLabel);

            } else {
                textHolder.webView.setVisibility(View.GONE);
                textHolder.textViewLabel.setVisibility(View.VISIBLE);
                // A paragraph without content shows as empty text.
                textHolder.textViewLabel.setText(contents.content == null ? "" : Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT).toString());
            }


        } else if (holder.getItemViewType() == 6)  // Embedded content
        {
            // View type 6: an embedded asset shown one of four ways: a footer or fetched page in
            // the WebView, inline HTML text, an HTML table in the WebView, or a tappable label row
            // with an icon.
            AssetBoxViewHolder assetHolder = (AssetBoxViewHolder) holder;

            assetHolder.textViewLabel.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            assetHolder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            assetHolder.linearParent.setBackgroundColor(Configuration.getEmbeddedBgColor());
            assetHolder.textViewLabel.setTextColor(Configuration.getEmbeddedTextColor());
            assetHolder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            assetHolder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor()); //Added link color
            assetHolder.imageView.setColorFilter(Configuration.getEmbeddedTextColor());
            // Visibility is reset first because a recycled holder may come from a branch that hid
            // the label.
            assetHolder.textViewLabel.setVisibility(View.VISIBLE);
            String html;
            // getItemViewType matches these types ignoring case, but the tests here are
            // case-sensitive; for example "Footer" is typed 6 yet goes to the final else branch.
            if (contents.assetType.equals("footer")) {
                assetHolder.textViewLabel.setVisibility(View.GONE);
                assetHolder.textViewContent.setVisibility(View.GONE);
                assetHolder.linearParent.setVisibility(View.GONE);
                assetHolder.webView.setVisibility(View.VISIBLE);
                assetHolder.webView.getSettings().setJavaScriptEnabled(true);
                assetHolder.webView.getSettings().setLoadWithOverviewMode(true);
                // The footer markup comes from Configuration, not from the block, and is passed
                // through applyHtmlFullWidth before loading.
                html = Utility.applyHtmlFullWidth(Configuration.getArticleFooterContent());
                assetHolder.webView.loadData(html, "text/html", "UTF-8");

            } else if (contents.assetType.contains("html")) {
                // Inline HTML is shown directly; a block without HTML content is fetched by
                // assetId in the else branch below.
                if (contents.content != null && HTMLHelper.isHtml(contents.content)) {
                    assetHolder.textViewLabel.setVisibility(View.GONE);
                    assetHolder.linearParent.setVisibility(View.GONE);
                    assetHolder.textViewContent.setVisibility(View.VISIBLE);
                    // Only content that begins with exactly "<table>" and ends with "</table>"
                    // goes to the WebView; "<table class=x>...</table>" is shown as spanned text.
                    if (contents.content.startsWith("<table>") && contents.content.endsWith("</table>")) {
                        assetHolder.textViewContent.setVisibility(View.GONE);
                        assetHolder.webView.setVisibility(View.VISIBLE);
                        // Wraps the table in a page whose style draws 1px borders on table, th and
                        // td, and pads cells by 10px.
                        String start = "<!DOCTYPE html><html><style>" +
                                "table, th, td {border: 1px solid black;border-collapse: collapse;}td,th{padding: 10px;}" +
                                "</style></head><body>";
                        String table = start + contents.content + "</body></html>";
                        assetHolder.webView.loadData(table,
                                "text/html", "UTF-8");
                    } else {
                        assetHolder.webView.setVisibility(View.GONE);
                        assetHolder.textViewContent.setVisibility(View.VISIBLE);
                        assetHolder.textViewContent.setText(Html.fromHtml(contents.content, Html.FROM_HTML_MODE_LEGACY));
                    }
                } else {
                    // No inline HTML: the WebView is set up for scripts and DOM storage, and
                    // loadHtmlData fills it from the article's "content" field.
                    assetHolder.textViewLabel.setVisibility(View.GONE);
                    assetHolder.textViewContent.setVisibility(View.GONE);
                    assetHolder.linearParent.setVisibility(View.GONE);
                    assetHolder.webView.setVisibility(View.VISIBLE);
                    assetHolder.webView.getSettings().setJavaScriptEnabled(true);
                    assetHolder.webView.getSettings().setLoadWithOverviewMode(true);
                    assetHolder.webView.setWebChromeClient(new WebChromeClient());
                    assetHolder.webView.getSettings().setDomStorageEnabled(true);

                    // With no assetId, no request is made and nothing is loaded into the WebView.
                    if (contents.assetId != null && !contents.assetId.equals(""))
                        loadHtmlData(contents.assetId, assetHolder.webView);
                }

            } else if (contents.assetType.equals("twitter")) {
                assetHolder.textViewLabel.setVisibility(View.GONE);
                assetHolder.textViewContent.setVisibility(View.GONE);
                assetHolder.linearParent.setVisibility(View.GONE);
                assetHolder.webView.setVisibility(View.VISIBLE);
                assetHolder.webView.getSettings().setJavaScriptEnabled(true);
                assetHolder.webView.getSettings().setDomStorageEnabled(true);
                assetHolder.webView.setWebChromeClient(new WebChromeClient());
                assetHolder.webView.setWebViewClient(new WebViewClient());

                // The embed markup is parsed and turned back into plain text before the widget
                // script tag is appended to it.
                Spanned twitterString = Html.fromHtml(contents.content);
                String script = "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>";
                // The page is loaded with the twitter.com URL as its base rather than as a data
                // URL with no origin.
                assetHolder.webView.loadDataWithBaseURL("https://twitter.com", twitterString.toString() + script, "text/html", "UTF-8", "");


            } else {
                // Every remaining type shows an icon and a label line that opens the asset on tap.
                assetHolder.textViewLabel.setVisibility(View.VISIBLE);
                assetHolder.linearParent.setVisibility(View.VISIBLE);
                assetHolder.textViewContent.setVisibility(View.GONE);

                // Each branch uses the title, or the content when the title is null, inside a
                // type-specific format string. A type in a different case, such as "Article",
                // matches no branch and leaves the icon and label as the holder last had them.
                if (contents.assetType.contains("article")) {
                    assetHolder.imageView.setImageResource(R.drawable.doument24dp);
                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }
                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.article_s), title));
                } else if (contents.assetType.contains("poll")) {
                    assetHolder.imageView.setImageResource(R.drawable.ic_poll24dp);
                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }
                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.poll_s), title));

                } else if (contents.assetType.contains("table")) {
                    assetHolder.imageView.setImageResource(R.drawable.ic_table24dp);

                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }

                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.table_s), title));
                } else if (contents.assetType.contains("link")) {
                    assetHolder.imageView.setImageResource(R.drawable.link24dp);

                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }
                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.link_s), title));
                } else if (contents.assetType.contains("pdf")) {
                    assetHolder.imageView.setImageResource(R.drawable.ic_pdf_24);

                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }
                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.pdf_s), title));
                } else if (contents.assetType.equals("collection_summary")) {
                    assetHolder.imageView.setImageResource(R.drawable.ic_collections_24);

                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }

                    assetHolder.textViewLabel.setText(String.format(context.getString(R.string.collection_s), title));
                } else if (contents.assetType.equals("youtube")) {
                    assetHolder.imageView.setImageResource(R.drawable.link24dp);

                    String title;
                    if (contents.title != null) {
                        title = contents.title;
                    } else {
                        title = contents.content;
                    }
                    // Unlike the other types, youtube shows the bare title with no format string.
                    assetHolder.textViewLabel.setText(title);
                }


                // The listener is set again on every bind, so it always sees this bind's contents.
                assetHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rows without an assetId are not tappable.
                        if (contents.assetId == null || contents.assetId.equals(""))
                            return;

                        // Only exact "article" and "collection_summary" open through
                        // OpenAssetUtils with the "embedded" source; poll, table, link, pdf and
                        // youtube go to ArticleDetailActivity.getArticleView.
                        if (contents.assetType.equals("article") || contents.assetType.equals("collection_summary")) {
                            OpenAssetUtils.openAsset(context, contents.assetId, contents.assetType, "embedded");
                        } else {
                            ((ArticleDetailActivity) context).getArticleView(contents.assetId);
                        }
                    }
                });
            }
        } else if (holder.getItemViewType() == 7) // UL OL
        {
            // View type 7: rebuilds an HTML list as lines of numbered or bulleted text.
            ListViewHolder listHolder = (ListViewHolder) holder;
            listHolder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());

            // With null content nothing is set, so a recycled holder keeps its earlier text.
            if (contents.content != null) {

                // Splitting on "<li" makes block 0 the text before the first item, which is why
                // the loop starts at 1. Example: "<ol><li>One</li><li>Two</li></ol>" gives "<ol>",
                // ">One</li>" and ">Two</li></ol>".
                String[] blocks = contents.content.split("<li");
                StringBuilder res = new StringBuilder();
                String itemText;
                for (int i = 1; i < blocks.length; i++) {
                    String block = blocks[i];
                    // Drops everything up to the first ">", which is the end of the li tag and any
                    // attributes on it; the closing tags that remain are left for Html.fromHtml.
                    itemText = block.substring((block.indexOf(">") + 1));
                    itemText = itemText.replace("<ul>", "");
                    if (contents.assetType.equalsIgnoreCase("ordered")) {
                        // Numbers come from the split index, so in the example the lines read "1.
                        // One" and "2. Two"; items of a nested list keep counting on from the
                        // outer items.
                        res.append(i).append(". " + itemText).append("<br>");
                    } else {
                        res.append("\u2022").append(" " + itemText).append("<br>");
                    }
                }

                listHolder.textViewContent.setText(Html.fromHtml(res.toString()));
                listHolder.textViewContent.setTextColor(getMainTextColor());
                listHolder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor()); //Added link color

                setLinkOnText(listHolder.textViewContent);

            }

        } else if (holder.getItemViewType() == 8) // Related content
        {
            // View type 8: related content with a title and optional HTML text; with null content
            // the text view keeps what it had.
            RelatedViewHolder relatedHolder = (RelatedViewHolder) holder;
            relatedHolder.textViewContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            relatedHolder.textViewTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
            relatedHolder.textViewTitle.setTextColor(Configuration.getEmbeddedTextColor());
            relatedHolder.itemView.setBackgroundColor(Configuration.getEmbeddedBgColor());
            relatedHolder.textViewContent.setTextColor(Configuration.getEmbeddedTextColor());
            relatedHolder.textViewContent.setLinkTextColor(Configuration.getArticleLinkColor()); //Added link color

            if (contents.content != null) {
                relatedHolder.textViewContent.setText(Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT));
            }

            relatedHolder.textViewTitle.setText(contents.title);

        } else if (holder.getItemViewType() == 9) {
            // View type 9: an ad banner for the article ad unit.
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bindViewHolder(Configuration.getArticleAdUnit());
            // Keeps this holder out of the recycled pool, so its ad view is never rebound to
            // another row.
            holder.setIsRecyclable(false);
        } else if (holder.getItemViewType() == 10) {

            // View type 10, video or audio: a new view id on each bind gives the container an id
            // that no other container in the activity holds, so the replace below lands in this
            // row.
            FragmentViewHolder fragmentViewHolder = (FragmentViewHolder) holder;
            int id = View.generateViewId();
            fragmentViewHolder.binding.frContainer.setId(id);
            ArticleSliderElement articleSliderElement = ArticleSliderElement.newInstance(contents.assetId);
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(id, articleSliderElement);
            // commitAllowingStateLoss lets the commit go ahead even after the activity has saved
            // its state, in which case the transaction may be lost.
            ft.commitAllowingStateLoss();

        } else if (holder.getItemViewType() == 11) {
            // View type 11: a titled collection whose children are shown by an
            // ArticleSliderComponent fragment, or hidden when there are none.
            CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
            collectionHolder.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18));
            collectionHolder.binding.tvTitle.setText(contents.title);
            collectionHolder.binding.tvTitle.setTextColor(getMainTextColor());

            if (contents.children.isEmpty()) {
                collectionHolder.binding.fcCollection.setVisibility(View.GONE);
            } else {
                try {
                    int id = View.generateViewId();
                    collectionHolder.binding.fcCollection.setId(id);
                    collectionHolder.binding.fcCollection.setVisibility(View.VISIBLE);
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

                    // A fragment added by an earlier bind under this assetId tag is removed before
                    // the new one is added, so rebinding the same collection does not leave two.
                    Fragment oldFragment = fragmentManager.findFragmentByTag(contents.assetId);
                    if (oldFragment != null)
                        fragmentManager.beginTransaction().remove(oldFragment).commitAllowingStateLoss();

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ArticleSliderComponent articleSliderComponent = ArticleSliderComponent.newInstance(contents.children);
                    ft.replace(collectionHolder.binding.fcCollection.getId(), articleSliderComponent, contents.assetId);
                    ft.commitAllowingStateLoss();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        } else if (holder.getItemViewType() == 12) {

            // View type 12: a horizontal list of authors with a new AuthorAdapter on each bind.
            AuthorsViewHolder authorsViewHolder = (AuthorsViewHolder) holder;
            authorsViewHolder.binding.labelAuthors.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(22));
            authorsViewHolder.binding.labelAuthors.setTextColor(Configuration.getArticleTextColor());

            authorsViewHolder.binding.rvAuthors.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            authorAdapter = new AuthorAdapter(contents.authors);

            authorsViewHolder.binding.rvAuthors.setAdapter(authorAdapter);
        } else if (holder.getItemViewType() == 13) {

            // View type 13: a topic notification toggle. Runs of adjacent prompts are drawn as one
            // bordered box with a single header.
            RowNotificationPromptBinding binding = ((NotificationPromptViewHolder) holder).binding;

            // A rebound row already carries the InsetDrawable set below; its inner shape is the one stroked.
            GradientDrawable drawable = (GradientDrawable) (binding.getRoot().getBackground() instanceof InsetDrawable
                    ? ((InsetDrawable) binding.getRoot().getBackground()).getDrawable() : binding.getRoot().getBackground());
            // Mutating gives this view its own drawable state, so the stroke change is not shared
            // with other views using the same resource.
            drawable.mutate(); // mutate the Drawable object
            drawable.setStroke(1, Configuration.getNotificationPromptColor());
            // A recycled row starts again as a lone prompt: its own full border and the header.
            binding.getRoot().setBackground(drawable);
            binding.tvHeader.setVisibility(View.VISIBLE);
            // Example: for a middle prompt, with prompts above and below, the insets (1, -2, 1,
            // -2) push its 1px top and bottom strokes 2px outside the row, so only its side
            // borders show and its header is hidden. The last prompt in a run uses (1, -2, 1, 1)
            // and keeps its bottom border. The first uses (1, 1, 1, -2) and keeps its header.
            if (holder.getAbsoluteAdapterPosition() != 0) {
                // Neighbours are compared with a case-sensitive equals, while getItemViewType
                // matches "notification_prompt" ignoring case.
                if (contentList.get(holder.getAbsoluteAdapterPosition() - 1).assetType.equals("notification_prompt")) {
                    if (contentList.size() > holder.getAbsoluteAdapterPosition() + 1
                            && contentList.get(holder.getAbsoluteAdapterPosition() + 1).assetType.equals("notification_prompt")) {
                        InsetDrawable insetDrawable = new InsetDrawable(drawable, 1, -2, 1, -2);
                        binding.getRoot().setBackground(insetDrawable);
                        binding.tvHeader.setVisibility(View.GONE);
                    } else {
                        InsetDrawable insetDrawable = new InsetDrawable(drawable, 1, -2, 1, 1);
                        binding.getRoot().setBackground(insetDrawable);
                        binding.tvHeader.setVisibility(View.GONE);
                    }
                } else if (contentList.size() > holder.getAbsoluteAdapterPosition() + 1) {
                    if (contentList.get(holder.getAbsoluteAdapterPosition() + 1).assetType.equals("notification_prompt")) {
                        InsetDrawable insetDrawable = new InsetDrawable(drawable, 1, 1, 1, -2);
                        binding.getRoot().setBackground(insetDrawable);
                    }
                }
            } else {
                // Position 0 has no row above it, so it can only be a lone prompt or the start of
                // a run.
                if (contentList.size() > holder.getAbsoluteAdapterPosition() + 1) {
                    if (contentList.get(holder.getAbsoluteAdapterPosition() + 1).assetType.equals("notification_prompt")) {
                        InsetDrawable insetDrawable = new InsetDrawable(drawable, 1, 1, 1, -2); // Base Prompt
                        binding.getRoot().setBackground(insetDrawable);
                    }
                }
            }


            binding.ivIcon.setColorFilter(Configuration.getNotificationPromptColor());
            binding.tvHeader.setText(Configuration.getNudgeTitle(context));
            binding.tvHeader.setTextColor(Configuration.getNotificationPromptColor());
            binding.tvHeader.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));

            // Reads the topic without a null check, so every notification_prompt block must carry
            // one.
            binding.tvTitle.setText(contents.topic.getLabel());
            binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(15));
            binding.tvTitle.setTextColor(Configuration.getNotificationPromptColor());

            binding.tvDescription.setText(contents.topic.getDescription());
            binding.tvDescription.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14));
            binding.tvDescription.setTextColor(Configuration.getArticleTextColor());

            // Cleared first: a recycled row keeps its last topic's listener, which setChecked fires.
            binding.swNotification.setOnCheckedChangeListener(null);
            // Shows the subscription state that NotificationConfig holds for this topic.
            binding.swNotification.setChecked(NotificationConfig.INSTANCE.isTopicSubscribed(contents.topic));

            // Attached after setChecked, so only later changes, such as a user toggle, call
            // toggleNotifications.
            binding.swNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
                toggleNotifications(contents.topic, isChecked);
            });

        } else if (holder.getItemViewType() == 14) {
            // View type 14: a collection_summary that has a preview image, shown as a headline
            // card with no share, save, source or date.
            CollectionPreviewViewHolder collectionPreviewViewHolder = (CollectionPreviewViewHolder) holder;
            CardHeadlineWithPreviewBinding binding = collectionPreviewViewHolder.binding;

            collectionPreviewViewHolder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));

            binding.imageView.setShapeAppearanceModel(
                    Configuration.getThumbShapeAppearanceModel(context, true)
            );
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());
            binding.shareButton.setVisibility(View.GONE);
            binding.saveButton.setVisibility(View.GONE);

            binding.titleTextView.setText(contents.title);
            Picasso.get().load(contents.resourceUrl).into(binding.imageView);
            binding.sourceTextView.setVisibility(View.GONE);
            binding.dateTextView.setVisibility(View.GONE);

            binding.getRoot().setOnClickListener(v -> {
                // Opens the collection through OpenAssetUtils with the "embedded" source, as the
                // embedded label rows do.
                OpenAssetUtils.openAsset(context, contents.assetId, contents.assetType, "embedded");
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (contentList != null)
            return contentList.size();
        return 0;
    }

    // Maps the asset type at a position to the view type used in onCreateViewHolder.
    @Override
    public int getItemViewType(int position) {

        // Reads the assetType before the continue-reading test; appended rows carry "article" but
        // are typed 1 by the next check.
        String sType = contentList.get(position).assetType;

        if (continueReadingIndex != -1 && position >= continueReadingIndex)
            return 1;

        // A null assetType skips every test and returns -1; no bind branch handles -1, so that row
        // keeps the text layout's defaults.
        if (sType != null) {
            if (sType.equalsIgnoreCase("text"))
                return 3;
            if (sType.equalsIgnoreCase("image"))
                return 4;
            if (sType.equalsIgnoreCase("para")) {
                return 5;
            }
            if (sType.equalsIgnoreCase("Ads"))
                return 9;
            if (sType.equalsIgnoreCase("related") || sType.equalsIgnoreCase("relcontent")) {
                return 8;
            }
            // All names are matched ignoring case, while the type-6 binding tests them
            // case-sensitively.
            if (sType.equalsIgnoreCase("html") || sType.equalsIgnoreCase("article")
                    || sType.equalsIgnoreCase("poll")
                    || sType.equalsIgnoreCase("table")
                    || sType.equalsIgnoreCase("link")
                    || sType.equalsIgnoreCase("pdf") || sType.equalsIgnoreCase("footer")
                    || sType.equalsIgnoreCase("twitter")
                    || sType.equalsIgnoreCase("youtube")) {
                return 6;
            } else if (sType.equalsIgnoreCase("collection_summary")) {
                if (contentList.get(position).resourceUrl == null || contentList.get(position).resourceUrl.isEmpty()) {
                    return 6;
                }
            }

            if (sType.equalsIgnoreCase("ordered") || sType.equalsIgnoreCase("unordered")) {
                return 7;
            }
            if (sType.equalsIgnoreCase("video") || sType.equalsIgnoreCase("audio")) {
                return 10;
            }
            if (sType.equalsIgnoreCase("collection")) {
                return 11;
            }
            if (sType.equalsIgnoreCase("authors")) {
                return 12;
            }
            if (sType.equalsIgnoreCase("notification_prompt")) {
                return 13;
            }

            if (sType.equalsIgnoreCase("collection_summary")) {
                return 14;
            }

        }

        // Unknown types fall back to the plain text holder.
        return -1;
    }

    /**
     * Body text color: the collection color when the adapter was built for a collection, the
     * article color otherwise.
     */
    private int getMainTextColor() {
        return isCollection ? Configuration.getCollectionBodyTextColor() : Configuration.getArticleTextColor();
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        WebView contentTextView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            contentImageView = itemView.findViewById(R.id.contentImageView);
            contentTextView = itemView.findViewById(R.id.contentTextView);

        }
    }

    /**
     * Used for types 3 and 5 and the -1 fallback; only the paragraph binding touches webView, and
     * it only hides it.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textViewLabel;
        TextView textViewTitle;
        WebView webView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textViewLabel = itemView.findViewById(R.id.text_label);
            textViewTitle = itemView.findViewById(R.id.text_label_bold);
            webView = itemView.findViewById(R.id.webView);
        }
    }

    /**
     * Caption, byline and picture of an image row; the byline view is also used as the tag holder
     * in loadImageByline.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView textViewContent;
        TextView textViewByLine;
        ImageView imageArticle;

        public ImageViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_content);
            textViewByLine = itemView.findViewById(R.id.text_byline);
            imageArticle = itemView.findViewById(R.id.image_article);
        }
    }

    /**
     * The list text shares the text_label id, but it comes from the article_list_item layout.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        TextView textViewContent;

        public ListViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_label);
        }
    }

    /**
     * linearParent wraps the icon and label row; textViewContent shows inline HTML; webView shows
     * footers, fetched pages, tables and tweets.
     */
    public class AssetBoxViewHolder extends RecyclerView.ViewHolder {

        TextView textViewLabel;
        TextView textViewContent;
        ImageView imageView;
        ScrollableWebView webView;
        LinearLayout linearParent;

        public AssetBoxViewHolder(View itemView) {
            super(itemView);
            textViewLabel = itemView.findViewById(R.id.text_label);
            textViewContent = itemView.findViewById(R.id.text_content);
            imageView = itemView.findViewById(R.id.image_left_drawable);
            webView = itemView.findViewById(R.id.webView);
            linearParent = itemView.findViewById(R.id.linear_parent);
        }
    }

    public class RelatedViewHolder extends RecyclerView.ViewHolder {

        TextView textViewContent;
        TextView textViewTitle;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.text_content);
            textViewTitle = itemView.findViewById(R.id.text_title);
        }
    }

    /**
     * Its container id is replaced with a new generated id on every bind.
     */
    public class FragmentViewHolder extends RecyclerView.ViewHolder {

        ArticleAssetFragmentBinding binding;

        public FragmentViewHolder(ArticleAssetFragmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;


        }
    }

    /**
     * Registers itself as the click listener once, at creation; bindItem updates content, so a
     * recycled holder reports the item it currently shows.
     */
    public class RelatedContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemRelatedContentBinding binding;
        SearchItem content;


        RelatedContentViewHolder(ItemRelatedContentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            itemView.setOnClickListener(this);
        }

        /**
         * Shows the thumbnail only for a non-empty preview_url and sets the bookmark icon from
         * DbUtil. isFirst decides whether this row carries the "continue reading" header and
         * accent bar.
         */
        public void bindItem(SearchItem content, String type, boolean isFirst) {
            this.content = content;

            binding.tvTitle.setText(content.title);
            binding.tvDate.setText(content.getTimeStamp(itemView.getContext()));

            if (content.preview_url != null && !content.preview_url.isEmpty()) {
                binding.ivThumb.setVisibility(View.VISIBLE);
                Picasso.get().load(content.preview_url).into(binding.ivThumb);
            } else {
                binding.ivThumb.setVisibility(View.GONE);
            }

            // Shares with the adapter's context rather than the item view's context.
            binding.ibShare.setOnClickListener(v -> {
                Utility.getInstance().shareArticle(content, context);
            });

            binding.ibSave.setImageResource(DbUtil.isBookmarked(content.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            // After toggling, the icon is read back from DbUtil rather than flipped locally, so it
            // matches the stored state.
            binding.ibSave.setOnClickListener(v -> {
                DbUtil.toggleBookmark(content);
                binding.ibSave.setImageResource(DbUtil.isBookmarked(content.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            });

            if (isFirst) {
                binding.tvListHeader.setVisibility(View.VISIBLE);
                binding.tvListHeader.setText(R.string.continue_reading);
                binding.vAccent.setVisibility(Configuration.getAccentBarVisibility());
                binding.vAccent.setBackgroundColor(Configuration.getBlockAccentColor());
            } else {
                binding.tvListHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.contentClicked(content);
        }
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        ArticleCollectionHolderBinding binding;

        public CollectionViewHolder(ArticleCollectionHolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class CollectionPreviewViewHolder extends RecyclerView.ViewHolder {

        CardHeadlineWithPreviewBinding binding;

        public CollectionPreviewViewHolder(CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class AuthorsViewHolder extends RecyclerView.ViewHolder {

        ElementAuthorsBinding binding;

        public AuthorsViewHolder(ElementAuthorsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class NotificationPromptViewHolder extends RecyclerView.ViewHolder {

        RowNotificationPromptBinding binding;

        public NotificationPromptViewHolder(RowNotificationPromptBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Appends one row per item after the current blocks: type "continue", assetType "article", the
     * item's title and id. Example: 12 blocks and 3 items give continueReadingIndex 12 and insert
     * rows 12 to 14. An empty list sets the index and inserts nothing. A second call moves the
     * index to the new end, so rows from the first call are then bound as type-6 article rows.
     */
    public void setContinueReading(List<SearchItem> items) {
        continueReadingItems = items;
        continueReadingIndex = contentList.size();
        for (SearchItem item : items) {
            ArticleContents content = new ArticleContents();
            content.title = item.title;
            content.assetId = item.id;
            content.type = TYPE_CONTINUE;
            content.assetType = "article";
            contentList.add(content);
        }
        // Announces only the appended range, so earlier rows are not rebound.
        notifyItemRangeInserted(continueReadingIndex, items.size());
    }

    /**
     * Replaces every URLSpan in the view's current text with a ClickableSpan that opens a custom
     * tab. LinkMovementMethod is what makes the spans respond to taps.
     */
    protected void setLinkOnText(TextView textView) {
        CharSequence text = textView.getText();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : urls) {
            detectLinkClick(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies the URLSpan's start, end and flags onto the new span before removing it, so the same
     * range becomes clickable but opens the link through CustomWebViewClient.
     */
    private void detectLinkClick(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        strBuilder.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The custom tab toolbar uses the nav bar color, shows the page title and has its
                // share action turned off.
                builder.setToolbarColor(Configuration.getNavBarColor());
                builder.setShowTitle(true);
                builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

                // The context is cast to Activity here, so the adapter must be built with one.
                CustomWebViewClient.openCustomTab(((Activity) context), builder.build(), Uri.parse(url));
            }
        }, start, end, flags);

        strBuilder.removeSpan(span);
    }

    /**
     * Fetches the article by id and loads its "content" field, widened by applyHtmlFullWidth, into
     * the given WebView. The result goes into that WebView whatever row it shows by then.
     */
    private void loadHtmlData(String assetId, WebView webView) {
        APIService.getArticle(assetId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("TAG", "onSuccess: " + response);
                String data;
                try {
                    // A response without "content" throws JSONException; it is printed, and the
                    // WebView is left as it was.
                    data = response.getString("content");
                    data = Utility.applyHtmlFullWidth(data);
                    webView.loadData(data, "text/html", "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request is only printed and logged with its status code; the WebView is
                // not changed.
                throwable.printStackTrace();
                Log.d("Error", "Code: " + statusCode);
            }
        });
    }

    /**
     * Fetches the article's byline and shows it without newlines.
     */
    private void loadImageByline(ArticleContents contents, TextView tvByline) {
        // The view may be bound to another row before the answer comes; the tag tells whose it is.
        tvByline.setTag(contents);
        APIService.getArticle(contents.assetId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("TAG", "onSuccess: " + response);
                String data;
                try {
                    data = response.getString("byline");
                    // An empty byline changes nothing, so the view keeps the visibility the bind
                    // gave it.
                    if (!data.isEmpty()) {
                        contents.byline = data;
                        if (tvByline.getTag() != contents) return;
                        tvByline.setVisibility(View.VISIBLE);
                        tvByline.setText(Utility.removeNewLineFromString(data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                Log.d("Error", "Code: " + statusCode);
            }
        });
    }

    /**
     * Notifies only the authors adapter of the most recently bound authors row; it does nothing
     * before one has been bound.
     */
    public void refreshValues() {
        if (authorAdapter != null)
            authorAdapter.notifyDataSetChanged();
    }

    /**
     * Without a registered Firebase token, the user is first asked to register; otherwise the
     * subscription request goes out at once.
     */
    private void toggleNotifications(Topic topic, boolean isChecked) {
        if (!Prefs.isFirebaseTokenRegistered()) {
            showNotRegisteredDialog(topic, isChecked);
        } else {
            subscribeToNotifications(topic, isChecked);
        }
    }

    /**
     * The analytics event is sent before the request, so it is recorded whether or not the request
     * succeeds. On failure only the progress is hidden, so the switch keeps its new position while
     * NotificationConfig keeps the old state.
     */
    private void subscribeToNotifications(Topic topic, boolean isChecked) {
        AnalyticsCollector.sendNotificationSubscribeEvent("article", topic.getLabel(), topic.getId(), isChecked);

        if (isChecked) {
            CustomProgress.getInstance().showProgress(context, context.getString(R.string.please_wait), false);
            APIService.subscribeUnSubscribeTopics("subscribe", Prefs.getFirebaseToken(), topic.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    CustomProgress.getInstance().hideProgress();

                    ((AppCompatActivity) context).runOnUiThread(() -> {
                        NotificationConfig.INSTANCE.addSubscribedTopic(topic);
                        AnalyticsCollector.sendSegmentEvent("Push Notification Subscribe",
                                Builders.buildJsonObject(segmentProperties -> {
                                    segmentProperties.put("name", "Article");
                                    segmentProperties.put("medium", "none");
                                    segmentProperties.put("source", "direct");
                                    segmentProperties.put("content", topic.getLabel());
                                })
                        );
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    CustomProgress.getInstance().hideProgress();
                }
            });
        } else {
            // Same flow as subscribing, with the "unsubscribe" action and the topic removed from
            // NotificationConfig on success.
            CustomProgress.getInstance().showProgress(context, "Please wait", false);
            APIService.subscribeUnSubscribeTopics("unsubscribe", Prefs.getFirebaseToken(), topic.getId(),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            CustomProgress.getInstance().hideProgress();

                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                NotificationConfig.INSTANCE.removeSubscribedTopic(topic);
                                AnalyticsCollector.sendSegmentEvent("Push Notification Unsubscribe",
                                        Builders.buildJsonObject(segmentProperties -> {
                                            segmentProperties.put("name", "Article");
                                            segmentProperties.put("medium", "none");
                                            segmentProperties.put("source", "direct");
                                            segmentProperties.put("content", topic.getLabel());
                                        })
                                );
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            CustomProgress.getInstance().hideProgress();
                        }
                    });
        }
    }

    /**
     * Non-cancelable dialog. "Yes" fetches an FCM token, registers it with the backend, stores it,
     * then repeats the user's subscribe or unsubscribe. Any failure shows a toast on the UI
     * thread.
     */
    private void showNotRegisteredDialog(Topic topic, boolean isChecked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.not_registered_firebase_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        ((BaseActivity) context).runOnUiThread(() -> Toast.makeText(context, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                        return;
                    }

                    String token = task.getResult();
                    APIService.registerADeviceToFirebase(token, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // Stored before subscribing, because subscribeToNotifications reads
                            // the token back through Prefs.getFirebaseToken.
                            Prefs.setFirebaseToken(token);

                            subscribeToNotifications(topic, isChecked);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            ((BaseActivity) context).runOnUiThread(() -> Toast.makeText(context, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                        }
                    });

                }));
        // "No" only closes the dialog, so the switch stays at the user's new position with no
        // request sent.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
