package com.evsaria.mspm.model;

/**
 * One entry of a header bar: its title and icon. The middle argument is always "".
 */
public class HeaderItem {

    private final String title;
    private final int iconRes;

    public HeaderItem(String title, String subtitle, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
