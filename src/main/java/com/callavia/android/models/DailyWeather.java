/*
 * Holds one forecast day: its place, a description, whole-number high and low temperatures, and
 * the remaining readings as text.
 */
package com.callavia.android.models;

/**
 * One day of the daily forecast.
 */
public class DailyWeather {

    public String day_name;
    public String city;
    public String state;
    public String description;
    public int high_temp;
    public int low_temp;
    public String precip_chance;
    public String humidity;
    public String wind_speed;
    public String wind_direction;
    public String uv_index;
    public String sunrise;
    public String sunset;
    public String icon_code;
}
