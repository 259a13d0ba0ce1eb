package com.obvibex.mapgen.terrain;

import java.awt.image.RGBImageFilter;

/**
 * A filter that leaves the alpha channel the way it was before, while replacing the RGB data that
 * was originally there with another color.
 */
public class SwapColorFilter extends RGBImageFilter {

    private int replacement = 0;
    private int search = 0;

    public SwapColorFilter(int originalColor) {
        this.search = originalColor;
        // Until setReplacementColor is called, the replacement is the original color.
        this.replacement = originalColor;
        // The result ignores x and y, so the filter can be applied to an indexed palette instead
        // of each pixel.
        canFilterIndexColorModel = true;
    }

    public void setReplacementColor(int replacementColor) {
        this.replacement = replacementColor;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        int alpha = (rgb >> 24) & 0xff;

        // Only the alpha byte of the input survives; every pixel gets the replacement RGB. For
        // example, pixel 0x80FFFFFF with replacement 0x123456 becomes 0x80123456.
        return replacement & 0xffffff | (alpha << 24);
    }
}
