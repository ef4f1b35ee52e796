/*
 * Plain fields for one asset: title, resource_url, thumbnail, uuid and asset_type.
 */
package com.callavia.android.models;

public class Asset {

    public String title;
    public String resource_url;
    public String thumbnail;
    public String uuid;
    public String asset_type;
}
