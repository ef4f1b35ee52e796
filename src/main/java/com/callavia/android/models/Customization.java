/*
 * Maps the site's appearance and feature settings, grouped by screen area, and turns them into
 * values the UI can apply directly. Each color getter reads one hex string from its group and
 * returns the parsed int only when the group is present, its enable_settings equals 1 and
 * Utility.isValidHexColorCode accepts the string; otherwise it returns 0. Flag getters use the
 * same gate but fall back to a fixed default when it fails. The general and analytics flags have
 * no enable switch and are true only for a value of exactly 1.
 */
package com.callavia.android.models;

import android.graphics.Color;

import com.callavia.android.utilities.Utility;

public class Customization {
    /**
     * These are the values of timestamp_setting that getBlockDateSetting returns: 0 hides the
     * date, and 1 is the default when block settings are off. Nothing here checks that a
     * configured value falls in this range.
     */
    public static final int DATE_HIDDEN = 0;
    public static final int DATE_PRETTY = 1;
    public static final int DATE_POSTED = 2;

    /**
     * Any group may be absent, so every getter checks for null before reading it, and a group the
     * source leaves out gives its getters' defaults.
     */
    public DarkModeSettings dark_mode_settings;
    public BlockCardSettings block_card_settings;
    public SectionSettings section_settings;
    public NavigationElementSettings navigation_element_settings;
    public ArticleDetailSettings article_detail_settings;
    public CollectionSettings collection_settings;
    public GeneralSettings general_settings;
    public AnalyticsSettings analytics_settings;

    /**
     * Feed background from view_color. The three checks run left to right and stop at the first
     * failure, so a null group never reaches the hex check. For example, a group with
     * enable_settings 0 and a valid view_color still returns 0, and so does an enabled group whose
     * view_color fails validation.
     */
    public int getFeedBackgroundColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.view_color)) {
            color = Utility.parseColor(block_card_settings.view_color);
        }
        return color;
    }

    /**
     * Card fill from card_bg_color, under the same block gate as the feed background.
     */
    public int getBlockBackgroundColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.card_bg_color)) {
            color = Utility.parseColor(block_card_settings.card_bg_color);
        }
        return color;
    }

    /**
     * Card primary text from primary_color of block_card_settings, not from the dark mode group,
     * which has a field of the same name.
     */
    public int getBlockTextColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.primary_color)) {
            color = Utility.parseColor(block_card_settings.primary_color);
        }
        return color;
    }

    /**
     * Card secondary text from secondary_color of block_card_settings; the dark mode group's
     * secondary_color is not read here.
     */
    public int getBlockSecondaryColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.secondary_color)) {
            color = Utility.parseColor(block_card_settings.secondary_color);
        }
        return color;
    }

    /**
     * Block heading color from block_title_color.
     */
    public int getBlockTitleColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.block_title_color)) {
            color = Utility.parseColor(block_card_settings.block_title_color);
        }
        return color;
    }

    /**
     * Accent color from accent_color; this result does not depend on accent_bar_appearance.
     */
    public int getBlockAccentColor() {
        int color = 0;
        if (block_card_settings != null && block_card_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(block_card_settings.accent_color)) {
            color = Utility.parseColor(block_card_settings.accent_color);
        }
        return color;
    }

    /**
     * Returns DATE_PRETTY while block settings are absent or disabled. Once they are enabled,
     * timestamp_setting passes through unchanged, so an enabled group that leaves the field at its
     * int default of 0 gives DATE_HIDDEN, and a value such as 7 is returned as is.
     */
    public int getBlockDateSetting() {
        int date_setting = DATE_PRETTY;
        if (block_card_settings != null && block_card_settings.enable_settings == 1) {
            date_setting = block_card_settings.timestamp_setting;
        }
        return date_setting;
    }

    /**
     * True while the block group is absent or off. Once it is enabled, only source_appearance 1
     * gives true, so 0, 2 or an unset field hides the source.
     */
    public boolean getBlockSourceAppearance() {
        boolean source = true;
        if (block_card_settings != null && block_card_settings.enable_settings == 1) {
            source = block_card_settings.source_appearance == 1;
        }
        return source;
    }

    /**
     * Same rule as the source flag: true unless block settings are enabled, and then true only
     * when accent_bar_appearance is 1.
     */
    public boolean getBlockAccentBarAppearance() {
        boolean bar = true;
        if (block_card_settings != null && block_card_settings.enable_settings == 1) {
            bar = block_card_settings.accent_bar_appearance == 1;
        }
        return bar;
    }

    /**
     * Section background from section_settings.view_color, a different field from the block
     * group's view_color and gated by the section group instead.
     */
    public int getSectionBackgroundColor() {
        int color = 0;
        if (section_settings != null && section_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(section_settings.view_color)) {
            color = Utility.parseColor(section_settings.view_color);
        }
        return color;
    }

    /**
     * Section body text from text_color.
     */
    public int getSectionTextColor() {
        int color = 0;
        if (section_settings != null && section_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(section_settings.text_color)) {
            color = Utility.parseColor(section_settings.text_color);
        }
        return color;
    }

    /**
     * Section header text from header_text_color.
     */
    public int getSectionHeaderTextColor() {
        int color = 0;
        if (section_settings != null && section_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(section_settings.header_text_color)) {
            color = Utility.parseColor(section_settings.header_text_color);
        }
        return color;
    }

    /**
     * Fill of a cell inside a section, from cell_fill_color.
     */
    public int getCellBackgroundColor() {
        int color = 0;
        if (section_settings != null && section_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(section_settings.cell_fill_color)) {
            color = Utility.parseColor(section_settings.cell_fill_color);
        }
        return color;
    }

    /**
     * Unlike the other section colors, this does not return 0. It is light gray when the group is
     * absent or off; when the group is on, indicator_color 1 gives light gray and any other value,
     * including 0, gives black.
     */
    public int getIndicatorColor() {
        int color = Color.LTGRAY;
        if (section_settings != null && section_settings.enable_settings == 1) {
            color = section_settings.indicator_color == 1 ? Color.LTGRAY : Color.BLACK;
        }
        return color;
    }

    /**
     * Nav bar background from nav_bar_bg_color. All navigation colors share the
     * navigation_element_settings gate, so turning that group off sets every one of them back to 0
     * at once.
     */
    public int getNavBarBackgroundColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.nav_bar_bg_color)) {
            color = Utility.parseColor(navigation_element_settings.nav_bar_bg_color);
        }
        return color;
    }

    /**
     * Nav bar text from nav_bar_text_color.
     */
    public int getNavBarTextColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.nav_bar_text_color)) {
            color = Utility.parseColor(navigation_element_settings.nav_bar_text_color);
        }
        return color;
    }

    /**
     * Tab bar background from tab_bar_bg_color.
     */
    public int getTabBarBackgroundColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.tab_bar_bg_color)) {
            color = Utility.parseColor(navigation_element_settings.tab_bar_bg_color);
        }
        return color;
    }

    /**
     * Icon color of the selected tab, from tab_bar_icon_selected_color.
     */
    public int getTabBarSelectedColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.tab_bar_icon_selected_color)) {
            color = Utility.parseColor(navigation_element_settings.tab_bar_icon_selected_color);
        }
        return color;
    }

    /**
     * Icon color of unselected tabs, from tab_bar_icon_unselected_color.
     */
    public int getTabBarUnselectedColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.tab_bar_icon_unselected_color)) {
            color = Utility.parseColor(navigation_element_settings.tab_bar_icon_unselected_color);
        }
        return color;
    }

    /**
     * Background of the sticky ad area, from sticky_ad_bg_color.
     */
    public int getStickyAdColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.sticky_ad_bg_color)) {
            color = Utility.parseColor(navigation_element_settings.sticky_ad_bg_color);
        }
        return color;
    }

    /**
     * Button fill from button_color.
     */
    public int getButtonColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.button_color)) {
            color = Utility.parseColor(navigation_element_settings.button_color);
        }
        return color;
    }

    /**
     * Button label color from button_text_color, gated and validated on its own, so it can be 0
     * while getButtonColor has a value.
     */
    public int getButtonTextColor() {
        int color = 0;
        if (navigation_element_settings != null && navigation_element_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(navigation_element_settings.button_text_color)) {
            color = Utility.parseColor(navigation_element_settings.button_text_color);
        }
        return color;
    }

    /**
     * Article body text from primary_text_color of article_detail_settings.
     */
    public int getArticleTextColor() {
        int color = 0;
        if (article_detail_settings != null && article_detail_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(article_detail_settings.primary_text_color)) {
            color = Utility.parseColor(article_detail_settings.primary_text_color);
        }
        return color;
    }

    /**
     * Article link color from secondary_link_color.
     */
    public int getArticleLinkColor() {
        int color = 0;
        if (article_detail_settings != null && article_detail_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(article_detail_settings.secondary_link_color)) {
            color = Utility.parseColor(article_detail_settings.secondary_link_color);
        }
        return color;
    }

    /**
     * Text color for embedded content inside an article.
     */
    public int getEmbeddedTextColor() {
        int color = 0;
        if (article_detail_settings != null && article_detail_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(article_detail_settings.embedded_content_text_color)) {
            color = Utility.parseColor(article_detail_settings.embedded_content_text_color);
        }
        return color;
    }

    /**
     * Background for embedded content inside an article.
     */
    public int getEmbeddedBgColor() {
        int color = 0;
        if (article_detail_settings != null && article_detail_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(article_detail_settings.embedded_content_bg_color)) {
            color = Utility.parseColor(article_detail_settings.embedded_content_bg_color);
        }
        return color;
    }

    /**
     * True by default. When article settings are enabled, only show_related_content 1 keeps
     * related content, so an enabled group that omits the field hides it.
     */
    public boolean showRelatedContent() {
        boolean content = true;
        if (article_detail_settings != null && article_detail_settings.enable_settings == 1) {
            content = article_detail_settings.show_related_content == 1;
        }
        return content;
    }

    /**
     * Ignores enable_settings, so a font_style of serif in any letter case turns serif on even
     * when the article group is disabled. Any other value, or null, gives false.
     */
    public boolean isSerifFont() {
        boolean isSerif = false;
        if (article_detail_settings != null && article_detail_settings.font_style != null) {
            isSerif = article_detail_settings.font_style.equalsIgnoreCase("serif");
        }
        return isSerif;
    }

    /**
     * Also ignores enable_settings. Returns the footer text as stored, or an empty string rather
     * than null when the group or field is missing.
     */
    public String getArticleFooterContent() {
        String footer = "";
        if (article_detail_settings != null && article_detail_settings.footer_embedded_content != null)
            footer = article_detail_settings.footer_embedded_content;

        return footer;
    }

    /**
     * Collection screen background from background_color of collection_settings.
     */
    public int getCollectionBgColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.background_color)) {
            color = Utility.parseColor(collection_settings.background_color);
        }
        return color;
    }

    /**
     * Collection body text from body_text_color.
     */
    public int getCollectionBodyTextColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.body_text_color)) {
            color = Utility.parseColor(collection_settings.body_text_color);
        }
        return color;
    }

    /**
     * Collection caption text from caption_text_color.
     */
    public int getCollectionCaptionTextColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.caption_text_color)) {
            color = Utility.parseColor(collection_settings.caption_text_color);
        }
        return color;
    }

    /**
     * Fill of the grid toggle button, from grid_button_fill_color.
     */
    public int getCollectionGridButtonFillColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.grid_button_fill_color)) {
            color = Utility.parseColor(collection_settings.grid_button_fill_color);
        }
        return color;
    }

    /**
     * Icon on the grid toggle button, from grid_button_icon_color.
     */
    public int getCollectionGridButtonIconColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.grid_button_icon_color)) {
            color = Utility.parseColor(collection_settings.grid_button_icon_color);
        }
        return color;
    }

    /**
     * Fill of each grid cell, from grid_cell_fill_color.
     */
    public int getCollectionGridCellColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.grid_cell_fill_color)) {
            color = Utility.parseColor(collection_settings.grid_cell_fill_color);
        }
        return color;
    }

    /**
     * Border of each grid cell, from grid_cell_stroke_color, the last color under the collection
     * gate.
     */
    public int getCollectionGridStrokeColor() {
        int color = 0;
        if (collection_settings != null && collection_settings.enable_settings == 1 &&
                Utility.isValidHexColorCode(collection_settings.grid_cell_stroke_color)) {
            color = Utility.parseColor(collection_settings.grid_cell_stroke_color);
        }
        return color;
    }

    /**
     * True only when general_settings exists and use_native_endpoint is exactly 1; a value of 2
     * counts as off.
     */
    public boolean useNativeEndPoint() {
        return general_settings != null && general_settings.use_native_endpoint == 1;
    }

    /**
     * The boolean expression is autoboxed, so this Boolean result, like the other Boolean flags
     * here, is never null.
     */
    public Boolean showNativeNewsletter() {
        return general_settings != null && general_settings.enable_newsletter_subscriptions == 1;
    }

    public Boolean showWebLogin() {
        return general_settings != null && general_settings.enable_web_login == 1;
    }

    public Boolean showSectionSlider() {
        return general_settings != null && general_settings.enable_section_slider == 1;
    }

    /**
     * Returns null, not an empty string, when no minimum version is set; the string is passed on
     * without being parsed or compared.
     */
    public String getAppMinVersion() {
        String version = null;
        if (general_settings != null && general_settings.android_min_version != null) {
            version = general_settings.android_min_version;
        }
        return version;
    }

    /**
     * Matches dark case-sensitively with the literal first, so a null status_bar_appearance gives
     * false rather than throwing, and Dark or DARK also give false.
     */
    public Boolean showDarkStatusBar() {
        return general_settings != null && "dark".equals(general_settings.status_bar_appearance);
    }

    /**
     * Analytics flags need analytics_settings to exist and the value to be exactly 1; any other
     * number counts as off.
     */
    public Boolean enableChartBeatAnalytics() {
        return analytics_settings != null && analytics_settings.enable_chartbeat_analytics == 1;
    }

    public Boolean enableCustomerIO() {
        return analytics_settings != null && analytics_settings.enable_customer_io == 1;
    }

    public static class DarkModeSettings {
        public int enable_settings;
        public String primary_color;
        public String secondary_color;
    }

    /**
     * Its enable_settings gates every block getter above, and its int flags use 1 for on.
     */
    public static class BlockCardSettings {
        public int enable_settings;
        public int timestamp_setting;
        public int source_appearance;
        public int accent_bar_appearance;
        public String primary_color;
        public String secondary_color;
        public String card_bg_color;
        public String block_title_color;
        public String accent_color;
        public String view_color;
    }

    public static class SectionSettings {
        public int enable_settings;
        public int indicator_color;
        public String view_color;
        public String text_color;
        public String header_text_color;

        public String cell_fill_color;
    }

    public static class NavigationElementSettings {
        public int enable_settings;
        public String nav_bar_bg_color;
        public String nav_bar_text_color;

        public String tab_bar_bg_color;
        public String tab_bar_icon_selected_color;
        public String tab_bar_icon_unselected_color;

        public String sticky_ad_bg_color;
        public String button_color;
        public String button_text_color;
    }

    public static class ArticleDetailSettings {
        public int enable_settings;
        public int show_related_content;
        public String primary_text_color;
        public String secondary_link_color;
        public String footer_embedded_content;
        public String embedded_content_bg_color;
        public String embedded_content_text_color;
        public String font_style;
    }

    public static class CollectionSettings {
        public int enable_settings;
        public String body_text_color;
        public String caption_text_color;
        public String background_color;
        public String grid_button_fill_color;
        public String grid_button_icon_color;
        public String grid_cell_fill_color;
        public String grid_cell_stroke_color;
    }

    /**
     * Private, so code outside Customization reaches these values only through the getters above.
     */
    private class GeneralSettings {
        public int enable_newsletter_subscriptions;
        public int enable_web_login;
        public int use_native_endpoint;
        public int enable_section_slider;
        public String android_min_version;
        public int enable_review_prompt;
        public String status_bar_appearance;
    }

    public static class AnalyticsSettings {
        public int enable_chartbeat_analytics;
        public String chartbeat_analytics_id;
        public String chartbeat_analytics_domain;
        public String customer_io_site_id;
        public String customer_io_api_key;
        public int enable_customer_io;
    }

}
