/*
 * Builds one styled string from three parts, with only the first part in the given colour.
 */
package com.jallevo.educatednumbers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Joins texts with the first one coloured.
 */
public class SpanUtils {

    public static CharSequence buildColoredText(String coloured, String separator, String rest, int color) {
        SpannableString text = new SpannableString(coloured + separator + rest);
        // The span covers characters 0 up to coloured.length(), so for "Hot", ": ", "7" only "Hot"
        // is coloured in "Hot: 7".
        text.setSpan(new ForegroundColorSpan(color), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
