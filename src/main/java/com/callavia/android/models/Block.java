/*
 * Describes one layout block from configuration JSON: its style, assets, ad units and many color
 * settings, with getters that turn these into display values. Most color getters share one rule. A
 * valid hex string is parsed, a four-character value is first passed through
 * Utility.convertColorString, and anything else falls back to an app default or a fixed color.
 * Several getters first consult Configuration's customization, whose nonzero colors or accent-bar
 * flag override the block's values. Equality uses id and style_2, and getNextItems builds a short
 * list of related cards around a given uuid.
 */
package com.callavia.android.models;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Block {

    public String id;
    /**
     * Field initializers act as defaults: Gson builds Block through its no-argument constructor,
     * so a key missing from the JSON keeps the value here, while an explicit JSON null replaces
     * it.
     */
    public String title = "";
    @SerializedName("background_color")
    public String background_color = "";
    @SerializedName("text_color")
    public String text_color = "#ffffff";

    public String style_2;
    public String title_note;
    public String accent_bar = "#ffffff";

    public String asset_icon;
    public String accent_color;
    public String accent_color_text;
    public String text_title_color;
    public String text_title;
    public String text_title_align;

    public String img;
    public String nag_message;
    public String nag_icon;
    public String nag_message_logged_in;
    public String nag_icon_logged;
    public JsonArray notification_topics;
    public String link;


    public String days = "7";
    public String zip_code = "";
    public String text;
    public String pos;
    public String text_color_secondary = "#D3D3D3";
    public String text_color_condition = "#A9A9A9";
    public String text_color_value = "#D3D3D3";
    public String text_rectangle_selected = "#000000";
    public String text_rectangle_unselected = "#ffffff";
    public String bg_rectangle_selected = "#000000";
    public String bg_rectangle_unselected = "#D3D3D3";
    public String bg_details = "#000000";
    public String text_details = "#ffffff";
    public String arrow_color = "light";
    public String unit;

    public String adSize;
    @SerializedName("ad_unit")
    public AdUnit adUnit;

    /**
     * Only the exact value "light" gives white; any other value, including a different letter
     * case, gives black.
     */
    public int getArrowColor() {
        if (arrow_color.equals("light"))
            return Color.WHITE;
        else
            return Color.BLACK;
    }

    /**
     * Starts as an empty list, so getAudioPlayerCards and getNextItems can iterate even when the
     * JSON has no assets key.
     */
    public List<Card> assets = new ArrayList<>();

    public List<Card> getAssets() {
        return assets;
    }

    //block background color
    public int getBackgroundColor() {
        // A customization color of 0 counts as unset, and the block's own background is used
        // instead.
        if (Configuration.getCustomization() != null && Configuration.getCustomization().getBlockBackgroundColor() != 0)
            return Configuration.getCustomization().getBlockBackgroundColor();
        else
            return getBlockBackgroundColor();
    }

    public int getBlockBackgroundColor() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, so a four-character value
        // goes through Utility.convertColorString first. A value that fails the hex check falls
        // back to the app's default background.
        if (Utility.isValidHexColorCode(background_color)) {
            if (background_color.length() == 4)
                return Color.parseColor(Utility.convertColorString(background_color));
            else
                return Color.parseColor(background_color);
        }
        return AppConfiguration.INSTANCE.getDefaultBackgroundColor();
    }

    //block text color
    public int getTextColor() {
        // Same precedence as getBackgroundColor: customization first, then the block's text_color,
        // then the app default text color.
        if (Configuration.getCustomization() != null && Configuration.getCustomization().getBlockTextColor() != 0)
            return Configuration.getCustomization().getBlockTextColor();
        else
            return getBlockTextColor();
    }

    public String getTextTitleColor() {
        return text_title_color;
    }

    public int getBlockTextColor() {
        if (Utility.isValidHexColorCode(text_color)) {
            if (text_color.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_color));
            else
                return Color.parseColor(text_color);
        }
        return AppConfiguration.INSTANCE.getDefaultTextColor();
    }

    //Accent Color
    public int getAccentColor() {
        // Unlike getAccentTextColor, this getter checks customization too; with no override and an
        // invalid accent_color, it returns the app default accent color.
        if (Configuration.getCustomization() != null && Configuration.getCustomization().getBlockAccentColor() != 0)
            return Configuration.getCustomization().getBlockAccentColor();
        else {
            if (Utility.isValidHexColorCode(accent_color)) {
                if (accent_color.length() == 4)
                    return Color.parseColor(Utility.convertColorString(accent_color));
                else
                    return Color.parseColor(accent_color);
            }
        }
        return AppConfiguration.INSTANCE.getDefaultAccentColor();
    }

    //Accent Text Color
    public int getAccentTextColor() {
        if (Utility.isValidHexColorCode(accent_color_text)) {
            if (accent_color_text.length() == 4) {
                return Color.parseColor(Utility.convertColorString(accent_color_text));
            }
            return Color.parseColor(accent_color_text);
        }
        return AppConfiguration.INSTANCE.getDefaultAccentTextColor();
    }

    //Secondary text color
    public int getTextColorSecondary() {
        // Falls back to the same literal as the field's initializer, so an invalid value and a
        // missing key give the same color.
        if (Utility.isValidHexColorCode(text_color_secondary)) {
            if (text_color_secondary.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_color_secondary));
            else
                return Color.parseColor(text_color_secondary);
        }
        return Color.parseColor("#D3D3D3");
    }

    //condition text color
    public int getTextColorCondition() {
        if (Utility.isValidHexColorCode(text_color_condition)) {
            if (text_color_condition.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_color_condition));
            else
                return Color.parseColor(text_color_condition);
        }
        return Color.parseColor("#A9A9A9");
    }

    //Weather value text color
    public int getTextColorValue() {
        if (Utility.isValidHexColorCode(text_color_value)) {
            if (text_color_value.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_color_value));
            else
                return Color.parseColor(text_color_value);
        }
        return Color.parseColor("#D3D3D3");
    }

    //Selected Rectangle text color
    public int getTextColorRectangleSelected() {
        if (Utility.isValidHexColorCode(text_rectangle_selected)) {
            if (text_rectangle_selected.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_rectangle_selected));
            else
                return Color.parseColor(text_rectangle_selected);
        }
        return Color.BLACK;
    }

    //unSelected Rectangle text color
    public int getTextColorRectangleUnSelected() {
        if (Utility.isValidHexColorCode(text_rectangle_unselected)) {
            if (text_rectangle_unselected.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_rectangle_unselected));
            else
                return Color.parseColor(text_rectangle_unselected);
        }
        return Color.WHITE;
    }

    //Selected Rectangle BG color
    public int getBgColorSelected() {
        if (Utility.isValidHexColorCode(bg_rectangle_selected)) {
            if (bg_rectangle_selected.length() == 4)
                return Color.parseColor(Utility.convertColorString(bg_rectangle_selected));
            else
                return Color.parseColor(bg_rectangle_selected);
        }
        return Color.BLACK;
    }

    //UnSelected Rectangle BG color
    public int getBgColorUnSelected() {
        if (Utility.isValidHexColorCode(bg_rectangle_unselected)) {
            if (bg_rectangle_unselected.length() == 4)
                return Color.parseColor(Utility.convertColorString(bg_rectangle_unselected));
            else
                return Color.parseColor(bg_rectangle_unselected);
        }
        return Color.parseColor("#D3D3D3");
    }

    //Details background color
    public int getBgDetailsColor() {
        if (Utility.isValidHexColorCode(bg_details)) {
            if (bg_details.length() == 4)
                return Color.parseColor(Utility.convertColorString(bg_details));
            else
                return Color.parseColor(bg_details);
        }
        return Color.BLACK;
    }

    //Details text color
    public int getTextDetailsColor() {
        if (Utility.isValidHexColorCode(text_details)) {
            if (text_details.length() == 4)
                return Color.parseColor(Utility.convertColorString(text_details));
            else
                return Color.parseColor(text_details);
        }
        return Color.WHITE;
    }

    public boolean shouldIncludeAds() {
        // False when style_2 is null or names one of the five slider, pinned or breaking-news
        // styles; every other style allows ads.
        return style_2 != null && (!style_2.equals("video_slider")
                && !style_2.equals("pinned_content")
                && !style_2.equals("horizontal_slider")
                && !style_2.equals("mega_slider")
                && !style_2.equals("breaking_news"));


    }

    public String getVideoAdUnit() {
        // The block's own video ad unit is used only when present and non-empty; otherwise the
        // app-wide unit is returned.
        if (adUnit == null || adUnit.video_ad_unit == null || adUnit.video_ad_unit.isEmpty()) {
            return AppConfiguration.INSTANCE.getVideoAdUnit();
        } else {
            return adUnit.video_ad_unit;
        }
    }

    public ShapeAppearanceModel getThumbShapeAppearanceModel(Context context, boolean isVideo) {
        int shapeAppearanceResId;
        int shapeAppearanceOverlayResId;
        // A background equal to white by either check gets the all-corner overlay. Any other
        // background gets the left-corner overlay for video thumbnails and the top-corner overlay
        // otherwise.
        if (getBackgroundColor() != Color.WHITE && getBackgroundColor() != Utility.parseColor("FFFFFF")) {
            shapeAppearanceOverlayResId = isVideo ? R.style.ImageView_LeftCorner : R.style.ImageView_TopCorner;
        } else {
            shapeAppearanceOverlayResId = R.style.ImageView_AllCorner;
        }

        shapeAppearanceResId = com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent;

        return ShapeAppearanceModel.builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId).build();
    }

    public ShapeAppearanceModel getThumbShapeAppearanceModel(Context context) {
        // Only the headline_with_preview and player styles are treated as video layouts; style_2
        // must be non-null here.
        return (style_2.equals("headline_with_preview") || style_2.equals("player")) ? getThumbShapeAppearanceModel(context, true) : getThumbShapeAppearanceModel(context, false);
    }

    public ShapeAppearanceModel getPlayShapeAppearanceModel(Context context) {
        int shapeAppearanceResId = com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent;
        int shapeAppearanceOverlayResId;
        // On a non-white background only headline_with_preview gets the bottom-left overlay and
        // other styles get the no-corner overlay; on white, every style gets bottom-left.
        if (getBackgroundColor() != Color.WHITE && getBackgroundColor() != Utility.parseColor("FFFFFF")) {
            shapeAppearanceOverlayResId = style_2.equals("headline_with_preview") ? R.style.ImageView_BottomLeftCorner : R.style.ImageView_NoCorner;
        } else {
            shapeAppearanceOverlayResId = R.style.ImageView_BottomLeftCorner;
        }

        return ShapeAppearanceModel.builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId).build();
    }


    public int getAccentBarVisibility() {
        // An explicit "enabled" or "disabled" on the block decides first, then the customization
        // flag, then the app-wide setting. The "#ffffff" default, like any other value, matches
        // neither word and falls through to the later checks.
        if (accent_bar != null) {
            if (accent_bar.equals("disabled")) {
                return View.GONE;
            } else if (accent_bar.equals("enabled")) {
                return View.VISIBLE;
            }
        }
        if (Configuration.getCustomization() != null) {
            // If the customized accent bar appearance flag is disabled, return gone to hide
            return Configuration.getCustomization().getBlockAccentBarAppearance() ? View.VISIBLE : View.GONE;
        }

        // Any app-wide value other than "disabled" makes the bar visible.
        if (AppConfiguration.INSTANCE.getAccentBar().equals("disabled")) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Block model = (Block) obj;

        // Compares the same two fields that hashCode combines, so equal blocks always hash alike.
        return id.equals(model.id) && style_2.equals(model.style_2) ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, style_2);
    }

    public String getZipcode() {
        // A saved zip code in Prefs takes priority; an empty one falls back to the configured
        // default.
        if (!Prefs.getZipcode().isEmpty())
            return Prefs.getZipcode();
        else
            return Configuration.getDefaultZipcode();
    }

    public List<Card> getAudioPlayerCards() {
        List<Card> cards = new ArrayList<>();
        for (Card card : assets) {
            // Keeps only cards whose asset_type is exactly "audio", in asset order.
            if (card.asset_type != null && card.asset_type.equals("audio"))
                cards.add(card);
        }
        return cards;
    }

    public ArrayList<SearchItem> getNextItems(String uuid) {
        ArrayList<SearchItem> items = new ArrayList<>();
        int insertIndex = -1;
        // Works on a copy so untitled cards can be removed while the loop iterates the original
        // list.
        ArrayList<Card> copy = new ArrayList<>(assets);

        for (Card item : assets) {
            if (item.title == null || item.title.isEmpty()) {
                copy.remove(item);
            }
        }

        // Example with titled cards A, B, C, D, E and a uuid matching C. A and B are appended,
        // giving [A, B]; C sets insertIndex to 0. D goes to index 0, giving [D, A, B], then E goes
        // to index 1, giving [D, E, A, B]. The matched card is never included, and with no match
        // the list keeps the original order.
        for (int i = 0; i < copy.size(); i++) {
            if (copy.get(i).uuid.equals(uuid)) {
                insertIndex = 0;
            } else {
                // After the match, each card is inserted at index insertIndex. Later cards therefore
                // land ahead of earlier ones while keeping their own order. A second match resets
                // insertIndex to 0.
                if (insertIndex > -1) {
                    items.add(insertIndex, new SearchItem(copy.get(i)));
                    insertIndex++;
                } else {
                    items.add(new SearchItem(copy.get(i)));
                }
            }
        }

        // At most four items are returned; the sublist is copied into a new ArrayList so the
        // result does not share storage with items.
        if (items.size() > 4) {
            return new ArrayList<>(items.subList(0, 4));
        }
        return items;
    }

    public boolean isWeather() {
        // True only for the six weather styles listed; a null style gives false.
        return style_2 != null && (style_2.equals("weather_alert") || style_2.equals("weather_glimpse") || style_2.equals("weather_custom") || style_2.equals("weather_current") || style_2.equals("weather_hourly") || style_2.equals("weather_week"));
    }


    public String getBannerAdUnit() {
        // Block-level units apply only when the app's banner interval display mode is "manual" in
        // any letter case. The block's unit field comes first, then adUnit.unit, each used only if
        // non-empty; otherwise the app-wide banner unit is returned.
        if (AppConfiguration.INSTANCE.getBannerAdIntervalDisplay().equalsIgnoreCase("manual")) {
            if (unit != null && !unit.isEmpty()) {
                return unit;
            } else if (adUnit != null && adUnit.unit != null && !adUnit.unit.isEmpty()) {
                return adUnit.unit;
            }
        }
        return AppConfiguration.INSTANCE.getBannerAdUnit();
    }


}
