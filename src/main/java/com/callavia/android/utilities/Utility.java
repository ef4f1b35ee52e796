package com.callavia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.databinding.IncludeBannerAdsBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.global.NotificationConfig;
import com.callavia.android.models.Article;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Card;
import com.callavia.android.models.SearchItem;
import com.callavia.android.models.Topic;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers, plus a singleton for the helpers that keep state (the weather font) or that
 * callers reach through getInstance().
 */
public class Utility {

    private static final Pattern HEX_COLOR = Pattern.compile("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
    private static final String[] DATE_INPUT_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZ", "EEE, dd MMM yyyy HH:mm:ss z"};

    private static Utility instance;

    private Typeface weatherIconTypeface;

    public static Utility getInstance() {
        if (instance == null)
            instance = new Utility();
        return instance;
    }

    /* SERVER */

    /**
     * The content server's host, with a trailing slash and no scheme. It is set with the system
     * property callavia.base_url.
     */
    public static String getBaseUrlWithoutPrefix() {
        return System.getProperty("callavia.base_url", "newspaper.example/");
    }

    /**
     * True for a URL on the content server's host, the pages that are loaded with getHeaders.
     */
    public static boolean isDomainExist(String url) {
        String host = Uri.parse("https://" + getBaseUrlWithoutPrefix()).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * The headers the content server's pages are loaded with.
     */
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(Constants.X_CALLAVIA_NOW_API_VERSION, "3.0");
        return headers;
    }

    /**
     * Loads the login's assertion URL in a WebView that is never shown, so the site's login
     * cookies are set for the in-app web pages.
     */
    public static void loadAssertionUrlInBackground(Context context) {
        String url = Prefs.getAuthAssertionUrl();
        if (url.isEmpty())
            return;
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Saves the video position, in seconds as the API takes it, for continue watching. Only a
     * logged-in user has markers.
     */
    public static void trackVideoPlayingAPI(String uuid, long positionMs) {
        if (Prefs.isLoggedIn())
            APIService.setVideoMarker(uuid, positionMs / 1000, new JsonHttpResponseHandler());
    }

    /**
     * Fills the ad-targeting macros that a video, live stream or ad-tag URL may hold: [ppid],
     * [device_id], [advertising_id], [params] (the configured video ad parameters, encoded),
     * [uuid] (the card's), [height] (the player's, in dp) and [timestamp]. A URL without them is
     * returned unchanged.
     */
    public static String getUrlWithKey(String url, String videoAdParams, Card card, int heightDp) {
        return url.replace("[ppid]", Uri.encode(Prefs.getPPID()))
                .replace("[device_id]", Uri.encode(Prefs.getDeviceID()))
                .replace("[advertising_id]", Uri.encode(Prefs.getAdvertisingID()))
                .replace("[params]", Uri.encode(videoAdParams))
                .replace("[uuid]", card == null ? "" : Uri.encode(card.uuid))
                .replace("[height]", String.valueOf(heightDp))
                .replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The notification topics to offer under an article: those the user has not subscribed to
     * whose sections include one of the article's. Each topic is offered on its first such
     * article and then on every nudge-frequency-th one.
     */
    public static List<Topic> getNotificationPromptsForArticle(Article article) {
        List<Topic> prompts = new ArrayList<>();
        if (article.tags == null || article.tags.section == null)
            return prompts;
        int frequency = Configuration.getNudgeFrequency();
        for (Topic topic : NotificationConfig.INSTANCE.getNotificationTopics()) {
            if (NotificationConfig.INSTANCE.isTopicSubscribed(topic)
                    || Collections.disjoint(topic.getSectionsList(), article.tags.section))
                continue;
            int count = SharedData.getNotificationPromptCount(topic.getId());
            if (count == 0 || count >= frequency) {
                prompts.add(topic);
                SharedData.resetNotificationPromptCount(topic.getId());
            } else {
                SharedData.increaseNotificationPromptCount(topic.getId());
            }
        }
        return prompts;
    }

    /* COLOURS */

    /**
     * True for "#RGB", "#RRGGBB" and "#AARRGGBB"; false for null.
     */
    public static boolean isValidHexColorCode(String color) {
        return color != null && HEX_COLOR.matcher(color).matches();
    }

    /**
     * "#RGB" to "#RRGGBB".
     */
    public static String convertColorString(String color) {
        return "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                + color.charAt(3) + color.charAt(3);
    }

    /**
     * Parses a hex colour with or without its "#", short forms too. Null or anything else gives 0,
     * which callers read as unset.
     */
    public static int parseColor(String color) {
        if (color == null)
            return 0;
        if (!color.startsWith("#"))
            color = "#" + color;
        if (!isValidHexColorCode(color))
            return 0;
        return Color.parseColor(color.length() == 4 ? convertColorString(color) : color);
    }

    /**
     * Urgent flags stand out in red; any other flag takes the block accent colour.
     */
    public int getFlagColor(String flags) {
        String flag = flags.toLowerCase(Locale.ROOT);
        if (flag.contains("breaking") || flag.contains("alert"))
            return Color.RED;
        return Configuration.getBlockAccentColor();
    }

    public static void setSelectedButtonColors(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(Configuration.getButtonColor()));
        button.setTextColor(Configuration.getButtonTextColor());
    }

    /**
     * The selected colours swapped, for the secondary button beside a selected one.
     */
    public static void setUnselectedButtonColors(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(Configuration.getButtonTextColor()));
        button.setTextColor(Configuration.getButtonColor());
    }

    /* SIZES */

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int convertPixelsToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The screen width in dp.
     */
    public static int deviceWidth() {
        return convertPixelsToDp(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    /* TEXT */

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Line breaks become single spaces; null gives "".
     */
    public static String removeNewLineFromString(String text) {
        if (text == null)
            return "";
        return text.replaceAll("[\\r\\n]+", " ").trim();
    }

    /**
     * Wraps an HTML fragment in a page that fits the screen width, media included.
     */
    public static String applyHtmlFullWidth(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;} img,video{max-width:100%;height:auto;} iframe,table{width:100%;}</style>"
                + "</head><body>" + html + "</body></html>";
    }

    /**
     * True when the URL's path ends in an image file extension.
     */
    public static boolean isResourceImage(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)$");
    }

    /* DATES AND TIMES */

    /**
     * The article header's date, e.g. "March 5, 2024 10:00 AM". A date that cannot be read is
     * returned as given.
     */
    public String convertDate(String date) {
        return formatDate(date, "MMMM d, yyyy h:mm a");
    }

    /**
     * The short list date, e.g. "Mar 05, 2024". A date that cannot be read is returned as given.
     */
    public String convertDateShort(String date) {
        return formatDate(date, "MMM dd, yyyy");
    }

    private static String formatDate(String date, String outputFormat) {
        if (date == null)
            return "";
        for (String inputFormat : DATE_INPUT_FORMATS) {
            try {
                Date parsed = new SimpleDateFormat(inputFormat, Locale.US).parse(date);
                return new SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed);
            } catch (Exception e) {
                // try the next format
            }
        }
        return date;
    }

    public static boolean isSameMonth(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on. Null and unknown (negative) times show as "0:00".
     */
    public static String formatMillis(Long millis) {
        long seconds = millis == null ? 0 : Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static long convertMillisToSec(long millis) {
        return millis / 1000;
    }

    /**
     * The length of a billing period given in ISO 8601 (P1W, P1M, P3M, P6M, P1Y); "" for others.
     */
    public static String getSubscriptionLength(Context context, String period) {
        switch (period) {
            case "P1W":
                return context.getString(R.string.week);
            case "P1M":
                return context.getString(R.string.month);
            case "P3M":
                return context.getString(R.string.months_3);
            case "P6M":
                return context.getString(R.string.months_6);
            case "P1Y":
                return context.getString(R.string.year);
            default:
                return "";
        }
    }

    /**
     * How often a billing period is charged, e.g. "Billed monthly"; "" for other periods.
     */
    public static String getSubscriptionDescription(Context context, String period) {
        switch (period) {
            case "P1W":
                return context.getString(R.string.billed_weekly);
            case "P1M":
                return context.getString(R.string.billed_monthly);
            case "P3M":
                return context.getString(R.string.billed_quarterly);
            case "P6M":
                return context.getString(R.string.billed_semiannually);
            case "P1Y":
                return context.getString(R.string.billed_yearly);
            default:
                return "";
        }
    }

    /* VIEWS */

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Swaps the image for the rotating loading icon; the caller clears the animation when done.
     */
    public static void setProgressAnimation(Context context, ImageView imageView) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
        anim.setRepeatMode(Animation.INFINITE);
        imageView.setImageResource(R.drawable.ic_circle_loading_icon);
        imageView.startAnimation(anim);
    }

    /**
     * The weather icon font from the app's assets, loaded once.
     */
    public Typeface getWeatherIconTypeface(Context context) {
        if (weatherIconTypeface == null)
            weatherIconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
        return weatherIconTypeface;
    }

    /**
     * Lays a sticky banner over the bottom of the given content view. It stays hidden until an ad
     * has loaded, and an empty unit loads none.
     */
    public void implementBottomBannerAds(Activity activity, ViewGroup viewGroup, String adUnit) {
        IncludeBannerAdsBinding binding = IncludeBannerAdsBinding.inflate(activity.getLayoutInflater(), viewGroup, false);
        binding.getRoot().setVisibility(View.GONE);
        viewGroup.addView(binding.getRoot(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        AdUtilKt.showBannerAd(binding, adUnit);
    }

    /* SHARING */

    public void shareArticle(Article article, Context context) {
        share(context, article.title, article.url);
    }

    public void shareArticle(ArticleString article, Context context) {
        share(context, article.title, article.url);
    }

    public void shareArticle(Card card, Context context) {
        share(context, card.title, card.url);
    }

    public void shareArticle(ArticleHistory articleHistory, Context context) {
        share(context, articleHistory.title, articleHistory.url);
    }

    public void shareArticle(Bookmark bookmark, Context context) {
        shareById(context, bookmark.id);
    }

    public void shareArticle(SearchItem item, Context context) {
        shareById(context, item.id);
    }

    private static void share(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Bookmarks and search results carry no URL, so the asset is fetched for it first. A failed
     * fetch shares nothing.
     */
    private static void shareById(Context context, String id) {
        APIService.getArticle(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                share(context, response.optString("title"), response.optString(Constants.ASSET_URL));
            }
        });
    }
}
