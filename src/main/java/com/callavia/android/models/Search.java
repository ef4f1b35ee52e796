package com.callavia.android.models;

import java.util.List;

/**
 * One page of editorial search results; total counts all matches.
 */
public class Search {

    public List<SearchItem> items;
    public int total;
}
