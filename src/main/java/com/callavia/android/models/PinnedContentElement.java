/*
 * Wraps one Blocks value held as pinned_content.
 */
package com.callavia.android.models;

public class PinnedContentElement {

    public Blocks pinned_content;
}
