/*
 * Holds only the address of a preview image.
 */
package com.callavia.android.models;

public class PreviewImage {

    public String url;
}
