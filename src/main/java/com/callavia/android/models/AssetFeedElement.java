/*
 * Holds the Blocks read from an "asset_feed" key.
 */
package com.callavia.android.models;

public class AssetFeedElement {

    public Blocks asset_feed;
}
