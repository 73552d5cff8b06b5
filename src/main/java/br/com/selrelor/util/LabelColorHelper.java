/*
 * Turns stored label colors into Android color ints, and hands out palette colors in rotation from
 * one static index shared by all callers.
 */
package br.com.selrelor.util;

import android.graphics.Color;
import android.support.annotation.Nullable;

/**
 * Palette for labels. next hands the colors out in turn, so labels made one after another differ.
 */
public abstract class LabelColorHelper {

    /**
     * Color of a label that has none of its own.
     */
    public static final String DEFAULT_COLOR = "#0092CC";

    /**
     * One entry for each cell of the label dialog's color grid, in grid order.
     */
    public static final String[] colors = {"#F16C6C", "#F44A4A", "#673090", "#DBC41D",
            "#30C6BE", "#36A2A5", "#87C630", "#0092CC", "#00648C",
            "#A9A9A9", "#909090", "#6E7071"};

    /**
     * Shared by every caller of next. The synchronized keyword stops two threads from reading the
     * same slot before it advances.
     */
    private static int index = 0;

    /**
     * Parses a label's color; a missing or invalid one gives the default label color.
     */
    public static int parse(@Nullable String color) {
        try {
            // A null color takes the default. A malformed string makes parseColor throw, and the
            // catch below falls back to the default.
            return Color.parseColor(color != null ? color : DEFAULT_COLOR);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(DEFAULT_COLOR);
        }
    }

    /**
     * Returns the next color of the palette, starting again from the first after the last.
     */
    public static synchronized String next() {
        String color = colors[index];
        // Wraps around at the end. After slot 11 of the 12 colors, (11 + 1) % 12 gives 0.
        index = (index + 1) % colors.length;
        return color;
    }

}
