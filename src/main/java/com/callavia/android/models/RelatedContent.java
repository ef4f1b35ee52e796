package com.callavia.android.models;

import java.io.Serializable;

/**
 * Serializable because Card, which holds a list of these, is.
 */
public class RelatedContent implements Serializable {

    public String title;
    public String url;
}
