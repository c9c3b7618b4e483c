package com.nortazo.classes;

import android.content.Context;

/**
 * Makes user text (post titles, descriptions, comments) ready for a TextView or EditText.
 * The text arrives with its emoji as Unicode code points (callers unescape the server's
 * Java-style escapes first), which the platform's emoji font draws as they are, so the text is
 * passed through unchanged; a missing text becomes empty, never null, because callers call
 * toString() on the result and hand it to setText.
 */
public class AndroidEmoji {

    public static CharSequence ensure(String text, Context context) {
        if (text == null) {
            return "";
        }
        return text;
    }
}
