package com.solrenor;

import android.text.Html;

/** Turns the HTML character codes in the server's titles (accents, eñes) into plain text. */
public class EncodingHelper {

    public static String fromHtmlCodes(String text) {
        if (text == null) return null;
        return Html.fromHtml(text).toString();
    }
}
