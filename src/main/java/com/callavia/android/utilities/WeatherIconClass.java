/*
 * Turns a forecast's icon code into a glyph string by parsing it and using it as an index into a
 * table of string resources, with a "not available" glyph when that fails. One instance is made on
 * the first call and kept for the process. It holds the application context, so it keeps no
 * activity alive, and the context passed on later calls is ignored.
 */
package com.callavia.android.utilities;

import android.content.Context;

import com.callavia.android.R;

/**
 * Maps a forecast's icon code to its glyph in the weather icon font (see
 * Utility.getWeatherIconTypeface). The codes are 0 to 47, the set the font's "yahoo" icons are
 * drawn for.
 */
public class WeatherIconClass {

    /**
     * The index is the code itself, so entry n must stay the glyph for code n.
     */
    private static final int[] ICONS = {
            R.string.wi_yahoo_0, R.string.wi_yahoo_1, R.string.wi_yahoo_2, R.string.wi_yahoo_3,
            R.string.wi_yahoo_4, R.string.wi_yahoo_5, R.string.wi_yahoo_6, R.string.wi_yahoo_7,
            R.string.wi_yahoo_8, R.string.wi_yahoo_9, R.string.wi_yahoo_10, R.string.wi_yahoo_11,
            R.string.wi_yahoo_12, R.string.wi_yahoo_13, R.string.wi_yahoo_14, R.string.wi_yahoo_15,
            R.string.wi_yahoo_16, R.string.wi_yahoo_17, R.string.wi_yahoo_18, R.string.wi_yahoo_19,
            R.string.wi_yahoo_20, R.string.wi_yahoo_21, R.string.wi_yahoo_22, R.string.wi_yahoo_23,
            R.string.wi_yahoo_24, R.string.wi_yahoo_25, R.string.wi_yahoo_26, R.string.wi_yahoo_27,
            R.string.wi_yahoo_28, R.string.wi_yahoo_29, R.string.wi_yahoo_30, R.string.wi_yahoo_31,
            R.string.wi_yahoo_32, R.string.wi_yahoo_33, R.string.wi_yahoo_34, R.string.wi_yahoo_35,
            R.string.wi_yahoo_36, R.string.wi_yahoo_37, R.string.wi_yahoo_38, R.string.wi_yahoo_39,
            R.string.wi_yahoo_40, R.string.wi_yahoo_41, R.string.wi_yahoo_42, R.string.wi_yahoo_43,
            R.string.wi_yahoo_44, R.string.wi_yahoo_45, R.string.wi_yahoo_46, R.string.wi_yahoo_47
    };

    private static WeatherIconClass instance;

    private final Context context;

    private WeatherIconClass(Context context) {
        this.context = context;
    }

    public static WeatherIconClass getWeatherIconInstance(Context context) {
        if (instance == null)
            instance = new WeatherIconClass(context.getApplicationContext());
        return instance;
    }

    /**
     * A missing or unknown code shows the "not available" glyph.
     */
    public String getIcon(String iconCode) {
        try {
            // Whitespace is trimmed, so " 32 " gives code 32's glyph. Null, a non-number such as
            // "3a", or a number outside 0 to 47 such as -1 or 48 throws and falls to the glyph
            // below.
            return context.getString(ICONS[Integer.parseInt(iconCode.trim())]);
        } catch (Exception e) {
            return context.getString(R.string.wi_na);
        }
    }
}
