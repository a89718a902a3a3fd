/*
 * Builds the labels for two picker wheels: the numbers from 1 up to a maximum, and three typeface
 * names in a fixed order. Each call returns a new list.
 */
package com.bratador.analysis.abtest;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items of ABTestPickViewActivity.
 */
public class OptionSource {

    /**
     * "1" to max, so size n sits at index n - 1.
     */
    public static List<String> getSizeItems(int max) {
        List<String> items = new ArrayList<String>();
        // A max of 0 or less leaves the list empty.
        for (int i = 1; i <= max; i++) {
            items.add(String.valueOf(i));
        }
        return items;
    }

    /**
     * In the order ABTestPickViewActivity maps indexes to typefaces: sans, serif, monospace (the
     * names AbTestHelper.toFontName gives).
     */
    public static List<String> getTypefaceItems() {
        List<String> items = new ArrayList<String>();
        items.add("sans");
        items.add("serif");
        items.add("monospace");
        return items;
    }
}
