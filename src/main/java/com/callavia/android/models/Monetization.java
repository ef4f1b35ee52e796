/*
 * Holds ad placement settings for collection pages, article pages and the e-edition reader, and
 * exposes each ad unit and interval through getters with fixed fallbacks. Ad units fall back to an
 * empty string and intervals to 3, 5 and 0. Because the intervals are boxed Integers, only an
 * absent value uses the fallback, and an explicit 0 from the source is kept.
 */
package com.callavia.android.models;

public class Monetization {
    /**
     * Private with no setters, and nothing in this class assigns them, so they can be filled only
     * by reflection-based mapping.
     */
    private MediaPageAds media_page_ads;
    private ArticlePageAds article_page_ads;
    private EEditionPageAds eedition_page_ads;

    public String getCollectionAdUnit() {
        String adUnit = "";
        if (media_page_ads != null && media_page_ads.collection_page_ad_unit != null)
            adUnit = media_page_ads.collection_page_ad_unit;

        return adUnit;
    }

    /**
     * With no group or no configured interval this returns 3; a configured value, even 0 or a
     * negative number, is returned unchanged.
     */
    public int getCollectionAdInterval() {
        int interval = 3;
        if (media_page_ads != null && media_page_ads.collection_page_interval != null)
            interval = media_page_ads.collection_page_interval;

        return interval;
    }

    public String getArticleAdUnit() {
        String adUnit = "";
        if (article_page_ads != null && article_page_ads.inline_article_ad_unit != null)
            adUnit = article_page_ads.inline_article_ad_unit;

        return adUnit;
    }

    /**
     * Falls back to 5 when the article group or inline_article_interval is missing.
     */
    public int getArticleAdInterval() {
        int interval = 5;
        if (article_page_ads != null && article_page_ads.inline_article_interval != null)
            interval = article_page_ads.inline_article_interval;

        return interval;
    }

    /**
     * True only when inline_article_type is exactly paragraph, case-sensitive; null, a missing
     * group or any other value gives false.
     */
    public boolean isParagraphAds() {
        boolean isParagraph = false;
        if (article_page_ads != null && article_page_ads.inline_article_type != null)
            isParagraph = article_page_ads.inline_article_type.equals("paragraph");

        return isParagraph;
    }

    public String getEEditionPageAdUnit() {
        String adUnit = "";
        if (eedition_page_ads != null && eedition_page_ads.eedition_reader_sticky_ad_unit != null)
            adUnit = eedition_page_ads.eedition_reader_sticky_ad_unit;

        return adUnit;
    }

    /**
     * Falls back to 0, unlike the other two intervals, so an unset reader interval and an explicit
     * 0 look the same to callers.
     */
    public int getEEditionPageInterval() {
        int interval = 0;
        if (eedition_page_ads != null && eedition_page_ads.eedition_reader_sticky_interval != null)
            interval = eedition_page_ads.eedition_reader_sticky_interval;

        return interval;
    }

    public static class ArticlePageAds {
        public String inline_article_ad_unit;
        public Integer inline_article_interval;
        public String article_header_ad_unit;
        public Integer article_header_interval;
        public String inline_article_type;
    }

    public static class MediaPageAds {
        public String collection_page_ad_unit;
        public Integer collection_page_interval;
    }

    public static class EEditionPageAds {
        public String eedition_reader_sticky_ad_unit;
        public Integer eedition_reader_sticky_interval;
    }
}
