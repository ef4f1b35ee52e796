package com.callavia.android.utilities;

import java.util.regex.Pattern;

public class HTMLHelper {

    // An opening, closing or self-closing tag, or a character entity.
    private static final Pattern HTML = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);");

    public static boolean isHtml(String text) {
        return HTML.matcher(text).find();
    }
}
