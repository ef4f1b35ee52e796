/*
 * A single titled link; MoreLinksElement holds lists of these.
 */
package com.callavia.android.models;

public class MoreLinks {

    public String title;
    public String url;
}
