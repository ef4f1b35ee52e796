package com.callavia.android.models;

import java.util.Date;

/**
 * One hour of the hourly forecast. timestamp is in epoch seconds.
 */
public class HourlyWeather {

    public long timestamp;
    public int temperature;
    public int feels_like;
    public String conditions;
    public String icon_code;
    public String precip_chance;
    public String humidity;
    public String wind_speed;
    public String uv_index;

    public Date getDate() {
        return new Date(timestamp * 1000);
    }
}
