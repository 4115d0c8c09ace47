package com.jallevo.educatednumbers;

/**
 * Builds a screen title with one labelled value, such as "Shared numbers - Draw ID: 123".
 */
public class TitleFormatter {

    public static CharSequence format(String title, String label, String value, Object unusedA, boolean unusedB, boolean unusedC, Object unusedD) {
        return value.length() > 0 ? title + " - " + label + ": " + value : title;
    }
}
