package com.callavia.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of blocks under a key such as "asset_feed", "pinned_content" or "breaking_news".
 */
public class Blocks {

    public List<Block> blocks = new ArrayList<>();

    public List<Block> getBlocks() {
        return blocks;
    }
}
