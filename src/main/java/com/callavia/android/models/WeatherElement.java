/*
 * Wraps the weather settings: a zipcode and a native page flag.
 */
package com.callavia.android.models;

/**
 * The main config's "weather".
 */
public class WeatherElement {

    public Weather weather;

    public static class Weather {
        public String zipcode;
        public boolean native_page;
    }
}
