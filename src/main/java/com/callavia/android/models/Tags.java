/*
 * Holds keyword and section lists of strings; either may be null.
 */
package com.callavia.android.models;

import java.util.List;

public class Tags {

    public List<String> keyword;
    public List<String> section;
}
