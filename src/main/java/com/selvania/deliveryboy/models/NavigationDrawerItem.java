/*
 * Holds a single title string, set once in the constructor and read-only after.
 */
package com.selvania.deliveryboy.models;

public class NavigationDrawerItem {
    private String title;

    public NavigationDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
