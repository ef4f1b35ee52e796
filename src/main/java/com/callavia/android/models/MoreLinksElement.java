/*
 * Wraps a list of MoreLinks title and URL pairs.
 */
package com.callavia.android.models;

import java.util.List;

public class MoreLinksElement {

    public List<MoreLinks> more_links;
}
