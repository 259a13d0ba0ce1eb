/*
 * A menu item that shows a label and stores a separate feature key, returned by getFeatureKey.
 */
package com.obvibex.mapgen;

import javax.swing.JMenuItem;

public class FeatureMenuItem extends JMenuItem {

    String featureKey;

    public FeatureMenuItem(String name, String featurekey) {
        super(name);
        this.featureKey=featurekey;
    }

    public String getFeatureKey() {
        return this.featureKey;
    }
}
