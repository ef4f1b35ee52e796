package com.callavia.android.models;

import java.util.List;

/**
 * A block of the sections config's "asset_feed": a titled group of assets.
 */
public class BlockSections {

    public String title;
    public List<Asset> assets;
}
