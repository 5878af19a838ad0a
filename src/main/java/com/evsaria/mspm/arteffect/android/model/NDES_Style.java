package com.evsaria.mspm.arteffect.android.model;

/**
 * One style of the style service: its id, title and thumbnail URL.
 */
public class NDES_Style {
    private String id;
    private String title;
    private String url;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }
}
