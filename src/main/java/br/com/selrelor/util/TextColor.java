/*
 * Derives a stable color from a string's hashCode and picks a readable text color to draw on it.
 * The constructor fills the final fields in the order hash, hex, color, brightness, contrast,
 * because each step reads the field set before it.
 */
package br.com.selrelor.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import br.com.selrelor.R;

public class TextColor {

    private Context context;

    public static final int DEFAULT_BRIGHTNESS_THRESHOLD = 125;

    public final String text;

    public final int hash;

    public final int brightness;

    public final int contrast;

    public final String hex;

    public final int color;

    public TextColor(Context context, String text) {
        this.context = context;
        this.text = text;
        this.hash = toHash();
        this.hex = toHex();
        this.color = toColor();
        this.brightness = calculateBrightness();
        this.contrast = calculateContrast();
    }

    private String toHex() {
        // Only the low 24 bits become RRGGBB, so the top byte is dropped and negative hashes still
        // work; a hash of 0x12FF8040 gives #FF8040.
        return "#" + String.format("%02X", (hash >> 16) & 0xFF) +
                String.format("%02X", (hash >> 8) & 0xFF) +
                String.format("%02X", (hash & 0xFF));
    }

    private int toHash() {
        return text.hashCode();
    }

    private int toColor() {
        return Color.parseColor(hex);
    }

    private int calculateBrightness() {
        // This is a weighted brightness from 0 to 255; #FF8040 gives (255*299 + 128*587 +
        // 64*114)/1000 = 158.
        return ((Color.red(color) * 299) + (Color.green(color) * 587) + (Color.blue(color) * 114)) / 1000;
    }

    private int calculateContrast() {
        return calculateContrast(DEFAULT_BRIGHTNESS_THRESHOLD);
    }

    /**
     * Only brightness strictly above the threshold gets text_primary; 158 against 125 does, while
     * exactly 125 gets text_primary_inverse.
     */
    public int calculateContrast(int threshold) {
        if (isBrighterThan(threshold)) {
            return ContextCompat.getColor(context, R.color.text_primary);
        } else {
            return ContextCompat.getColor(context, R.color.text_primary_inverse);
        }
    }

    public boolean isBrighterThan(int threshold) {
        return brightness > threshold;
    }

}
