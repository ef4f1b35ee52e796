/*
 * Reads the app's stored configuration JSON strings from Prefs and turns them into typed models,
 * lists and plain values with safe defaults for the rest of the app. All state is static: each
 * getter parses its source only when its cached field is null or empty, so the first call pays for
 * the parse and later calls reuse the result. Parse failures are caught and printed, and the
 * getter returns whatever is cached, usually null or an empty list. Many getters for colors, ad
 * units and flags read through getCustomization or getMonetization and fall back to built-in or
 * AppConfiguration values. clearMainData and clearProfileData drop the caches fed by the main and
 * profile configs so that the next getter call parses the newly stored JSON.
 */
package com.callavia.android.utilities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.AlertBanner;
import com.callavia.android.models.AssetFeedElement;
import com.callavia.android.models.Block;
import com.callavia.android.models.BlockSections;
import com.callavia.android.models.Customization;
import com.callavia.android.models.ForYouTopic;
import com.callavia.android.models.Marker;
import com.callavia.android.models.Monetization;
import com.callavia.android.models.MoreLinks;
import com.callavia.android.models.MoreLinksElement;
import com.callavia.android.models.Navigation;
import com.callavia.android.models.Notification;
import com.callavia.android.models.PaywallSetup;
import com.callavia.android.models.PinnedContentElement;
import com.callavia.android.models.RecentMarkersResponse;
import com.callavia.android.models.ResponseForBanner;
import com.callavia.android.models.SectionTopic;
import com.callavia.android.models.SiteExpModel;
import com.callavia.android.models.TopicsElement;
import com.callavia.android.models.WeatherElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "DataFlowIssue"})
public class Configuration
{
    // Caches filled from the main config. An empty list counts as "not loaded yet", so a config
    // that really holds no entries is parsed again on every call. clearMainData assigns fresh
    // lists to these fields, which is why they are not final.
    private static List<Block> assetFeed = new ArrayList<>();
    private static List<Block> pinnedContent = new ArrayList<>();
    private static List<Block> breakingNews = new ArrayList<>();
    private static List<SectionTopic> topics = new ArrayList<>();
    private static List<MoreLinks> moreLinks = new ArrayList<>();
    // Caches filled from the profile, sections and continue-watching configs. These lists are
    // final and are only ever emptied in place. blockSections and continueWatching are reset by
    // neither clear method, so they keep their first non-empty load.
    private static final List<ForYouTopic> forYouTopics = new ArrayList<>();
    private static final List<String> productIds = new ArrayList<>();
    private static final List<BlockSections> blockSections = new ArrayList<>();
    private static final List<Marker> continueWatching = new ArrayList<>();
    // Lazily parsed single models, where null means "not parsed yet". Except for siteExpModel, a
    // failed parse leaves the field null, so the next call tries again.
    private static Navigation navigation;
    private static Customization customization;
    private static Monetization monetization;
    private static SiteExpModel siteExpModel;
    private static WeatherElement weatherElement;
    private static PaywallSetup paywall;
    private static AlertBanner alertBanner;

    public static List<Block> getHomePageBlocks()
    {
        if (assetFeed.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                // The whole main config JSON is mapped onto a wrapper class, and Gson fills only
                // the fields that the wrapper declares. A missing asset_feed makes the next line
                // throw, and the catch below leaves the list empty.
                AssetFeedElement assetFeedElement = gson.fromJson(Prefs.getMainConfig(), AssetFeedElement.class);

                if (assetFeedElement != null)
                {
                    // Clearing first keeps the list from holding the same blocks twice, even
                    // though the list is already empty on this path.
                    assetFeed.clear();
                    assetFeed.addAll(assetFeedElement.asset_feed.getBlocks());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return assetFeed;
    }

    public static List<Block> getPinnedContent()
    {
        if (pinnedContent.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                // Parses the same main config as getHomePageBlocks, but into a wrapper that only
                // reads pinned_content.
                PinnedContentElement pinnedContentElement = gson.fromJson(Prefs.getMainConfig(), PinnedContentElement.class);

                if (pinnedContentElement != null)
                {
                    pinnedContent.clear();
                    pinnedContent.addAll(pinnedContentElement.pinned_content.getBlocks());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return pinnedContent;
    }

    public static List<Block> getBreakingNews()
    {
        if (breakingNews.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                // A missing breaking-news section makes getBreakingNews() return null, and the
                // resulting exception is caught, so the list stays empty and is parsed again on
                // the next call.
                ResponseForBanner responseForBanner = gson.fromJson(Prefs.getMainConfig(), ResponseForBanner.class);

                if (responseForBanner != null)
                {
                    breakingNews.clear();
                    breakingNews.addAll(responseForBanner.getBreakingNews().getBlocks());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return breakingNews;
    }

    public static List<SectionTopic> getTopics()
    {
        if (topics.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                // The topics come straight from the main config's top-level list. getTopicIfExists
                // and getNativeWeatherTopicIfExists both search this cached list.
                TopicsElement topicsElement = gson.fromJson(Prefs.getMainConfig(), TopicsElement.class);

                if (topicsElement != null)
                {
                    topics.clear();
                    topics.addAll(topicsElement.topics);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return topics;
    }

    public static List<MoreLinks> getMoreLinks()
    {
        if (moreLinks.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                MoreLinksElement moreLinksElement = gson.fromJson(Prefs.getMainConfig(), MoreLinksElement.class);

                if (moreLinksElement != null)
                {
                    moreLinks.clear();
                    moreLinks.addAll(moreLinksElement.more_links);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return moreLinks;
    }

    public static Notification getNotificationElement()
    {
        try
        {
            // Not cached: every call parses the full profile config again. getNudgeFrequency and
            // getNudgeTitle each call this, so each of them pays for one parse.
            JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
            Gson gson = new Gson();
            // jsonObject.get throws when the key is absent. The value is turned back into a string
            // so that Gson can map it onto Notification.
            Notification notification = gson.fromJson(String.valueOf(jsonObject.get("notification")), Notification.class);

            if (notification != null)
                return notification;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static int getNudgeFrequency()
    {
        Notification notification = getNotificationElement();

        // The null check on nudge_frequency suggests a boxed value. When it is absent, or the
        // whole notification block is absent, the frequency is 0.
        if (notification != null && notification.nudge_frequency != null)
            return notification.nudge_frequency;

        return 0;
    }

    public static Spanned getNudgeTitle(Context context)
    {
        Notification notification = getNotificationElement();

        // A null or empty nudge title falls back to the app's string resource. Both branches are
        // rendered as compact HTML, so the text may carry markup.
        if (notification != null && notification.nudge_title != null && !notification.nudge_title.isEmpty())
            return Html.fromHtml(notification.nudge_title, Html.FROM_HTML_MODE_COMPACT);

        return Html.fromHtml(context.getString(R.string.notification_prompt_header), Html.FROM_HTML_MODE_COMPACT);
    }

    public static List<ForYouTopic> getForYouTopics()
    {
        if (forYouTopics.isEmpty())
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                // Reads personalization.select_topics. A missing key or array at any level throws
                // into the catch below.
                JSONArray jsonArray = jsonObject.getJSONObject("personalization").getJSONArray("select_topics");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String topic = object.getString("topic");

                    // Flattens the two-level topic tree into one list. For a topic "Sports" with
                    // sub-topics A and B, the list becomes Sports (third argument true, fourth
                    // "Sports"), then A and B (third argument false, fourth "Sports"). Every entry
                    // therefore carries the name of its header topic.
                    ForYouTopic headerTopic = new ForYouTopic(topic, object.getString("alternate_name"), true, topic);

                    forYouTopics.add(headerTopic);

                    // Each entry must have sub_topics, alternate_name and topic. An entry without
                    // them throws, and entries added before it stay in the list.
                    JSONArray subTopics = object.getJSONArray("sub_topics");

                    for (int j = 0; j < subTopics.length(); j++)
                    {
                        JSONObject subTopic = subTopics.getJSONObject(j);
                        ForYouTopic forYouTopic = new ForYouTopic(subTopic.getString("topic"), subTopic.getString("alternate_name"), false, topic);

                        forYouTopics.add(forYouTopic);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return forYouTopics;
    }

    public static List<String> getSubscribeProducts()
    {
        if (productIds.isEmpty())
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                // Reads platforms.android.product_ids as plain strings, keeping their order in the
                // config.
                JSONArray jsonArray = jsonObject.getJSONObject("platforms").getJSONObject("android").getJSONArray("product_ids");

                for (int i = 0; i < jsonArray.length(); i++)
                    productIds.add(jsonArray.getString(i));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return productIds;
    }

    public static List<BlockSections> getSections()
    {
        if (blockSections.isEmpty())
        {
            try
            {
                // Sections come from a separate stored config. Its asset_feed.blocks array is
                // turned back into a string and mapped onto a generic list.
                JSONObject jsonObject = new JSONObject(Prefs.getSectionsConfig());
                Gson gson = new Gson();

                // The anonymous TypeToken subclass keeps the element type List<BlockSections> at
                // runtime, which Gson needs to build typed elements instead of generic maps.
                blockSections.addAll(gson.<List<BlockSections>>fromJson(
                        String.valueOf(jsonObject.getJSONObject("asset_feed").getJSONArray("blocks")),
                        new TypeToken<List<BlockSections>>()
                        {
                        }.getType()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return blockSections;
    }

    public static List<Marker> getContinueWatchingMarkers()
    {
        if (continueWatching.isEmpty())
        {
            try
            {
                // Building a JSONObject first requires the stored text to be a JSON object. The
                // object is then turned back into a string for Gson.
                JSONObject jsonObject = new JSONObject(Prefs.getContinueWatchingConfig());
                Gson gson = new Gson();
                RecentMarkersResponse recentMarkersResponse = gson.fromJson(String.valueOf(jsonObject), RecentMarkersResponse.class);

                // A null response or a null results list leaves the cache empty, so the config is
                // read again on the next call.
                if (recentMarkersResponse != null && recentMarkersResponse.getResults() != null)
                    continueWatching.addAll(recentMarkersResponse.getResults());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return continueWatching;
    }

    public static Navigation getNavigation()
    {
        if (navigation == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                Gson gson = new Gson();
                // A missing "navigation" key throws, and the catch leaves navigation null.
                // tabExists then reports no tabs.
                navigation = gson.fromJson(String.valueOf(jsonObject.get("navigation")), Navigation.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return navigation;
    }

    public static Customization getCustomization()
    {
        if (customization == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                Gson gson = new Gson();
                // Nearly every color, font and visibility getter below goes through this cached
                // model. Until it parses, they all return their own defaults.
                customization = gson.fromJson(String.valueOf(jsonObject.get("customization")), Customization.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return customization;
    }

    public static Monetization getMonetization()
    {
        if (monetization == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                Gson gson = new Gson();
                // Feeds the ad-unit, ad-interval and paragraph-ads getters. When this is null,
                // those getters use AppConfiguration values or fixed numbers.
                monetization = gson.fromJson(String.valueOf(jsonObject.get("monetization")), Monetization.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return monetization;
    }

    public static SiteExpModel getSiteExpModel()
    {
        if (siteExpModel == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
                Gson gson = new Gson();
                siteExpModel = gson.fromJson(String.valueOf(jsonObject.get("site_experiments")), SiteExpModel.class);
            }
            catch (Exception e)
            {
                // Unlike the other model getters, a failure stores an empty model. After the first
                // call this method never returns null and does not parse again until
                // clearProfileData resets it.
                siteExpModel = new SiteExpModel();
                e.printStackTrace();
            }
        }

        return siteExpModel;
    }

    public static WeatherElement getWeatherElement()
    {
        if (weatherElement == null)
        {
            try
            {
                Gson gson = new Gson();
                // Maps the whole main config onto a wrapper whose weather field holds the zipcode
                // and native_page values read below.
                weatherElement = gson.fromJson(Prefs.getMainConfig(), WeatherElement.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return weatherElement;
    }

    public static String getDefaultZipcode()
    {
        WeatherElement weatherElement = getWeatherElement();

        // Returns an empty string when there is no weather section or no zipcode, never null.
        if (weatherElement != null && weatherElement.weather != null && weatherElement.weather.zipcode != null)
            return weatherElement.weather.zipcode;

        return "";
    }

    public static PaywallSetup getPaywallSetup()
    {
        if (paywall == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getMainConfig());
                Gson gson = new Gson();
                // Paywall setup and the alert banner are read from the main config, not the
                // profile config, so clearMainData is the method that resets them.
                paywall = gson.fromJson(String.valueOf(jsonObject.get("paywall")), PaywallSetup.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return paywall;
    }

    public static AlertBanner getAlertBanner()
    {
        if (alertBanner == null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(Prefs.getMainConfig());
                Gson gson = new Gson();
                alertBanner = gson.fromJson(String.valueOf(jsonObject.get("alert_banner")), AlertBanner.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return alertBanner;
    }

    public static int getActiveProfileVersion()
    {
        int version = 0;

        try
        {
            JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
            // Reads package.version from the profile config. Any missing level yields 0.
            version = jsonObject.getJSONObject("package").getInt("version");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return version;
    }

    public static int getViewBackgroundColor()
    {
        // In the color getters, a customization value of 0 means "not set" and falls through to
        // the default. A configured fully transparent black is also 0, so it cannot be chosen this
        // way. getCustomization is called up to three times, but only the first call can parse.
        if (getCustomization() != null && getCustomization().getFeedBackgroundColor() != 0)
            return getCustomization().getFeedBackgroundColor();

        return Color.WHITE;
    }

    public static int getBlockBackgroundColor()
    {
        if (getCustomization() != null && getCustomization().getBlockBackgroundColor() != 0)
            return getCustomization().getBlockBackgroundColor();

        return AppConfiguration.INSTANCE.getDefaultBackgroundColor();
    }

    public static int getBlockTextColor()
    {
        if (getCustomization() != null && getCustomization().getBlockTextColor() != 0)
            return getCustomization().getBlockTextColor();

        return AppConfiguration.INSTANCE.getDefaultTextColor();
    }

    public static int getBlockSecondaryColor()
    {
        if (getCustomization() != null && getCustomization().getBlockSecondaryColor() != 0)
            return getCustomization().getBlockSecondaryColor();

        return Color.GRAY;
    }

    public static int getBlockTitleColor()
    {
        if (getCustomization() != null && getCustomization().getBlockTitleColor() != 0)
            return getCustomization().getBlockTitleColor();

        return Color.GRAY;
    }

    public static int getBlockAccentColor()
    {
        if (getCustomization() != null && getCustomization().getBlockAccentColor() != 0)
            return getCustomization().getBlockAccentColor();

        return AppConfiguration.INSTANCE.getDefaultAccentColor();
    }

    public static int getNotificationPromptColor()
    {
        // Uses the block accent color, not a separate prompt setting. Without one, it falls back
        // to a fixed parsed color.
        if (getCustomization() != null && getCustomization().getBlockAccentColor() != 0)
            return getCustomization().getBlockAccentColor();

        return Color.parseColor("#2D52A9");
    }

    public static int getSectionBackgroundColor()
    {
        if (getCustomization() != null && getCustomization().getSectionBackgroundColor() != 0)
            return getCustomization().getSectionBackgroundColor();

        return Color.parseColor("#EDEBEB");
    }

    public static int getSectionTextColor()
    {
        if (getCustomization() != null && getCustomization().getSectionTextColor() != 0)
            return getCustomization().getSectionTextColor();

        return Color.BLACK;
    }

    public static int getSectionHeaderColor()
    {
        if (getCustomization() != null && getCustomization().getSectionHeaderTextColor() != 0)
            return getCustomization().getSectionHeaderTextColor();

        return Color.BLACK;
    }

    public static int getCellBackgroundColor()
    {
        if (getCustomization() != null && getCustomization().getCellBackgroundColor() != 0)
            return getCustomization().getCellBackgroundColor();

        return Color.WHITE;
    }

    public static int getIndicatorColor()
    {
        // Unlike the other color getters, this returns the customization value even when it is 0.
        // The fixed fallback color applies only when there is no customization at all.
        if (getCustomization() != null)
            return getCustomization().getIndicatorColor();

        return Color.parseColor("#EDEBEB");
    }

    public static int getNavBarColor()
    {
        if (getCustomization() != null && getCustomization().getNavBarBackgroundColor() != 0)
            return getCustomization().getNavBarBackgroundColor();

        return AppConfiguration.INSTANCE.getDefaultHeaderColor();
    }

    public static int getNavBarTextColor()
    {
        if (getCustomization() != null && getCustomization().getNavBarTextColor() != 0)
            return getCustomization().getNavBarTextColor();

        return AppConfiguration.INSTANCE.getDefaultHeaderTextColor();
    }

    public static int getTabBarColor()
    {
        if (getCustomization() != null && getCustomization().getTabBarBackgroundColor() != 0)
            return getCustomization().getTabBarBackgroundColor();

        return Color.WHITE;
    }

    public static int getTabSelectedColor()
    {
        if (getCustomization() != null && getCustomization().getTabBarSelectedColor() != 0)
            return getCustomization().getTabBarSelectedColor();

        return AppConfiguration.INSTANCE.getDefaultHeaderColor();
    }

    public static int getTabUnselectedColor()
    {
        if (getCustomization() != null && getCustomization().getTabBarUnselectedColor() != 0)
            return getCustomization().getTabBarUnselectedColor();

        return Color.GRAY;
    }

    public static int getStickyAdColor()
    {
        if (getCustomization() != null && getCustomization().getStickyAdColor() != 0)
            return getCustomization().getStickyAdColor();

        return AppConfiguration.INSTANCE.getDefaultHeaderColor();
    }

    public static int getButtonColor()
    {
        if (getCustomization() != null && getCustomization().getButtonColor() != 0)
            return getCustomization().getButtonColor();

        return Color.BLUE;
    }

    public static int getButtonTextColor()
    {
        if (getCustomization() != null && getCustomization().getButtonTextColor() != 0)
            return getCustomization().getButtonTextColor();

        return Color.WHITE;
    }

    public static int getArticleTextColor()
    {
        if (getCustomization() != null && getCustomization().getArticleTextColor() != 0)
            return getCustomization().getArticleTextColor();

        return AppConfiguration.INSTANCE.getDefaultTextColor();
    }

    public static int getArticleLinkColor()
    {
        if (getCustomization() != null && getCustomization().getArticleLinkColor() != 0)
            return getCustomization().getArticleLinkColor();

        return Color.BLUE;
    }

    public static int getEmbeddedBgColor()
    {
        if (getCustomization() != null && getCustomization().getEmbeddedBgColor() != 0)
            return getCustomization().getEmbeddedBgColor();

        return Color.parseColor("#EDEBEB");
    }

    public static int getEmbeddedTextColor()
    {
        if (getCustomization() != null && getCustomization().getEmbeddedTextColor() != 0)
            return getCustomization().getEmbeddedTextColor();

        return Color.BLACK;
    }

    public static boolean showRelatedContent()
    {
        // Related content is shown by default when no customization is loaded.
        if (getCustomization() != null)
            return getCustomization().showRelatedContent();

        return true;
    }

    public static boolean isSerifFont()
    {
        if (getCustomization() != null)
            return getCustomization().isSerifFont();

        return false;
    }

    public static String getArticleFooterContent()
    {
        // The customization value is returned as it is, so it may be null. The empty string
        // applies only when customization itself is null.
        if (getCustomization() != null)
            return getCustomization().getArticleFooterContent();

        return "";
    }

    public static int getCollectionBgColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionBgColor() != 0)
            return getCustomization().getCollectionBgColor();

        return Color.parseColor("#161616");
    }

    public static int getCollectionBodyTextColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionBodyTextColor() != 0)
            return getCustomization().getCollectionBodyTextColor();

        return Color.parseColor("#F2F2F2");
    }

    public static int getCollectionCaptionTextColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionCaptionTextColor() != 0)
            return getCustomization().getCollectionCaptionTextColor();

        return Color.parseColor("#F2F2F2");
    }

    public static int getCollectionGridButtonFillColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionGridButtonFillColor() != 0)
            return getCustomization().getCollectionGridButtonFillColor();

        return Color.parseColor("#F2F2F2");
    }

    public static int getCollectionGridButtonIconColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionGridButtonIconColor() != 0)
            return getCustomization().getCollectionGridButtonIconColor();

        return Color.parseColor("#D6D6D6");
    }

    public static int getCollectionGridCellColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionGridCellColor() != 0)
            return getCustomization().getCollectionGridCellColor();

        return Color.BLACK;
    }

    public static int getCollectionGridStrokeColor()
    {
        if (getCustomization() != null && getCustomization().getCollectionGridStrokeColor() != 0)
            return getCustomization().getCollectionGridStrokeColor();

        return Color.parseColor("#F2F2F2");
    }

    public static String formatBlockDate(Context context, Date date)
    {
        // DATE_PRETTY is the format used when no customization is loaded.
        int format = Customization.DATE_PRETTY;

        if (Configuration.getCustomization() != null)
            format = Configuration.getCustomization().getBlockDateSetting();

        switch (format)
        {
            // Any unknown setting falls into the DATE_HIDDEN case and yields no date text.
            default:
            case Customization.DATE_HIDDEN:
                return "";
            case Customization.DATE_PRETTY:
                // Elapsed whole minutes come from the gap between now and the date, in
                // milliseconds. For example, 45 minutes gives "45 minutes ago"-style text, 150
                // minutes gives hour 2, and 300 minutes gives hour 5.
                long time = System.currentTimeMillis();
                time -= date.getTime();
                long min = (time / 1000) / 60;

                if (min < 60)
                {
                    return String.format(Locale.getDefault(), context.getString(R.string.d_minutes_ago), min);
                }
                else
                {
                    // Whole hours truncate: 150 minutes is 2 hours and uses the hours-ago text.
                    // From 3 through 7 hours the result is the "today" string, and from 8 hours on
                    // it is empty.
                    long hour = min / 60;

                    if (hour < 3)
                    {
                        return String.format(Locale.getDefault(), context.getString(R.string.d_hours_ago), hour);
                    }
                    else
                    {
                        return hour < 8 ? context.getString(R.string.today) : "";
                    }
                }
            case Customization.DATE_POSTED:
                // A new formatter is built on each call. This gives a numeric month/day/year with
                // a 12-hour clock and AM/PM marker in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.getDefault());
                return sdf.format(date);
        }
    }

    public static int getAccentBarVisibility() {
        // Customization decides first. Only without it does AppConfiguration's accent-bar setting
        // apply, and only the exact string "enabled" shows the bar.
        if (getCustomization() != null)
            return getCustomization().getBlockAccentBarAppearance() ? VISIBLE : GONE;
        else
            return AppConfiguration.INSTANCE.getAccentBar().equals("enabled") ? VISIBLE : GONE;
    }

    public static int getSourceVisibility()
    {
        // The source line is visible by default when no customization is loaded.
        if (Configuration.getCustomization() != null)
            return Configuration.getCustomization().getBlockSourceAppearance() ? VISIBLE : GONE;

        return VISIBLE;
    }

    @SuppressWarnings("unused")
    private static String getSafeString(String value)
    {
        return value == null ? "" : value;
    }

    public static SectionTopic getNativeWeatherTopicIfExists()
    {
        WeatherElement weatherElement = getWeatherElement();

        // Runs only when the weather section asks for a native page. It then returns the first
        // topic whose url contains the weather index path, or null if none does.
        if (weatherElement != null && weatherElement.weather != null && weatherElement.weather.native_page)
        {
            for (SectionTopic topic : Configuration.getTopics())
            {
                if (topic.url.contains("/weather/index.json"))
                    return topic;
            }
        }

        return null;
    }

    public static SectionTopic getTopicIfExists(String topicUrl)
    {
        // Prefix match in config order, so the first topic whose url starts with topicUrl wins. An
        // empty topicUrl matches the first topic.
        for (SectionTopic topic : Configuration.getTopics())
        {
            if (topic.url.startsWith(topicUrl))
                return topic;
        }

        return null;
    }

    public static ShapeAppearanceModel getThumbShapeAppearanceModel(Context context, boolean isHeadline)
    {
        // A white block background gives thumbnails all rounded corners. Any other background
        // rounds only the left corners for headlines and only the top corners otherwise.
        int style = R.style.ImageView_AllCorner;
        if (Configuration.getBlockBackgroundColor() != Color.WHITE && Configuration.getBlockBackgroundColor() != Utility.parseColor("#FFFFFF"))
            style = isHeadline ? R.style.ImageView_LeftCorner : R.style.ImageView_TopCorner;

        return ShapeAppearanceModel.builder(context,
                com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent, style).build();
    }

    public static String getCollectionAdUnit()
    {
        // Fallback chain: the monetization collection unit if it is non-empty, then
        // AppConfiguration's asset unit, then its topic unit, then its banner unit. The banner
        // unit is returned even if it is empty.
        if (Configuration.getMonetization() != null && !Configuration.getMonetization().getCollectionAdUnit().isEmpty())
            return Configuration.getMonetization().getCollectionAdUnit();

        if (!AppConfiguration.INSTANCE.getAssetAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getAssetAdUnit();

        if (!AppConfiguration.INSTANCE.getTopicAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getTopicAdUnit();

        return AppConfiguration.INSTANCE.getBannerAdUnit();
    }

    public static int getCollectionAdInterval()
    {
        // With monetization loaded, its interval is returned whatever its value. Without it, the
        // default is 3.
        if (Configuration.getMonetization() != null)
            return Configuration.getMonetization().getCollectionAdInterval();

        return 3;
    }

    public static String getArticleAdUnit()
    {
        // Same fallback chain as getCollectionAdUnit, but the first choice is the article ad unit.
        if (Configuration.getMonetization() != null && !Configuration.getMonetization().getArticleAdUnit().isEmpty())
            return Configuration.getMonetization().getArticleAdUnit();

        if (!AppConfiguration.INSTANCE.getAssetAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getAssetAdUnit();

        if (!AppConfiguration.INSTANCE.getTopicAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getTopicAdUnit();

        return AppConfiguration.INSTANCE.getBannerAdUnit();
    }

    public static int getArticleAdInterval()
    {
        if (Configuration.getMonetization() != null)
            return Configuration.getMonetization().getArticleAdInterval();

        // The default article ad interval is 5 when no monetization is loaded.
        return 5;
    }

    public static boolean isArticleParagraphAds()
    {
        if (Configuration.getMonetization() != null)
            return Configuration.getMonetization().isParagraphAds();

        return false;
    }

    public static boolean showDarkStatusBar()
    {
        if (Configuration.getCustomization() != null)
            return Configuration.getCustomization().showDarkStatusBar();

        return false;
    }

    public static boolean enableChartBeatAnalytics()
    {
        if (Configuration.getCustomization() != null)
            return Configuration.getCustomization().enableChartBeatAnalytics();

        return false;
    }

    public static boolean enableCustomerIO()
    {
        if (Configuration.getCustomization() != null)
            return Configuration.getCustomization().enableCustomerIO();

        return false;
    }

    public static String getEEditionPageAdUnit()
    {
        // Same fallback chain as the other ad-unit getters, starting from the e-edition page unit.
        if (Configuration.getMonetization() != null && !Configuration.getMonetization().getEEditionPageAdUnit().isEmpty())
            return Configuration.getMonetization().getEEditionPageAdUnit();

        if (!AppConfiguration.INSTANCE.getAssetAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getAssetAdUnit();

        if (!AppConfiguration.INSTANCE.getTopicAdUnit().isEmpty())
            return AppConfiguration.INSTANCE.getTopicAdUnit();

        return AppConfiguration.INSTANCE.getBannerAdUnit();
    }

    public static int getEEditionPageInterval()
    {
        if (Configuration.getMonetization() != null)
            return Configuration.getMonetization().getEEditionPageInterval();

        // With no monetization loaded, the e-edition interval is 0.
        return 0;
    }

    public static boolean tabExists(String tabType)
    {
        if (Configuration.getNavigation() != null)
        {
            for (Navigation.TabSettings tab : Configuration.getNavigation().getTabsList())
            {
                // Underscores are removed from the configured type before comparing, so a tab
                // typed "for_you" matches the argument "foryou". Null tabs are skipped.
                if (tab != null && tab.type.replace("_", "").equals(tabType))
                    return true;
            }
        }

        return false;
    }

    public static String getAppLinkingAction(String link)
    {
        // Links ending in "subscribe" or "login" map to fixed actions before the profile config is
        // read.
        if (link.endsWith("subscribe"))
            return "subscribe";

        if (link.endsWith("login"))
            return "sign-in";

        try
        {
            JSONObject jsonObject = new JSONObject(Prefs.getProfileConfig());
            JSONArray jsonArray = jsonObject.getJSONArray("universal_linking");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject linking = jsonArray.getJSONObject(i);
                String url = linking.getString("url");

                if (url.endsWith("*")){
                    if (link.startsWith("https://news.example/" + url.substring(1,url.length()-1)))
                        return linking.getString("action");
                }else {
                    if (link.equals("https://news.example/" + url.substring(1)))
                        return linking.getString("action");
                }
            }
        }
        catch (Exception e)
        {
            // Like the other readers here, a bad or missing "universal_linking" entry gives the
            // default: no action.
            e.printStackTrace();
        }

        // Null means no entry in universal_linking matched the link.
        return null;
    }

    // Resets everything built from the profile config. The two final lists are emptied in place,
    // so a list a caller got earlier also becomes empty. The model fields are nulled, so they are
    // parsed again on their next use.
    public static void clearProfileData() {
        forYouTopics.clear();
        productIds.clear();
        navigation = null;
        customization = null;
        monetization = null;
        siteExpModel = null;
        PromptSetup.INSTANCE.clearData();
    }

    // Called when a new main config is stored, so the caches built from it are read again. The
    // lists are replaced, not cleared, as callers may still hold the old ones.
    public static void clearMainData() {
        assetFeed = new ArrayList<>();
        pinnedContent = new ArrayList<>();
        breakingNews = new ArrayList<>();
        topics = new ArrayList<>();
        moreLinks = new ArrayList<>();
        weatherElement = null;
        paywall = null;
        alertBanner = null;
    }

    public static boolean showLivePlayer() {
        // Both live flags come from the main config's alert banner and are false when there is no
        // banner.
        AlertBanner banner = getAlertBanner();
        if (banner != null)
            return banner.showLivePlayer();
        return false;
    }

    public static boolean showLiveBanner() {
        AlertBanner banner = getAlertBanner();
        if (banner != null)
            return banner.showLiveBanner();
        return false;
    }

}
