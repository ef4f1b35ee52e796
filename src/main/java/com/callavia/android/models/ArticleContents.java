/*
 * Holds one piece of article content for display; getCaption turns it into styled text.
 */
package com.callavia.android.models;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class ArticleContents {

    public Topic topic;
    public List<String> children = new ArrayList<>();
    public String type;
    public String content;
    public String title;
    public String assetId;
    public String byline;
    public String assetType;
    public String resourceUrl;
    public List<Article.Author> authors = new ArrayList<>();


    /**
     * Uses content as the HTML source, and falls back to title when content is null or empty.
     */
    public Spanned getCaption() {
        if (content != null && !content.isEmpty()) {
            return Html.fromHtml(content);
        }
        return Html.fromHtml(title);
    }

}
