package com.torritix.bdf.whiteboard.utils;

import android.graphics.Color;

/**
 * Colour text shared by the tool bar, the codec and the page snapshot: "#rgb(r，g，b)" with
 * full-width commas (U+FF0C). The codec splits its payloads on ASCII commas, so the colour text
 * must hold none. Alpha is not carried.
 */
public class ColorUtils {
    /**
     * Full-width comma between the channels.
     */
    private static final String SEPARATOR = "\uFF0C";

    private static final String RGB_PREFIX = "#rgb(";

    /**
     * For example 0xFF25262A gives "#rgb(37，38，42)".
     */
    public static String color2rgbFunc(int color) {
        return RGB_PREFIX + Color.red(color) + SEPARATOR + Color.green(color) + SEPARATOR + Color.blue(color) + ")";
    }

    /**
     * Reads "#rgb(r，g，b)" (full-width or ASCII commas) as an opaque colour, and anything else as
     * "#RRGGBB" or "#AARRGGBB". Malformed text throws IllegalArgumentException.
     */
    public static int argb2Color(String text) {
        String value = text.trim();
        if (value.startsWith(RGB_PREFIX) && value.endsWith(")")) {
            String[] channels = value.substring(RGB_PREFIX.length(), value.length() - 1).split("[" + SEPARATOR + ",]");
            if (channels.length != 3) {
                throw new IllegalArgumentException("Unknown color: " + text);
            }
            return Color.rgb(Integer.parseInt(channels[0].trim()), Integer.parseInt(channels[1].trim()),
                    Integer.parseInt(channels[2].trim()));
        }
        return Color.parseColor(value);
    }
}
