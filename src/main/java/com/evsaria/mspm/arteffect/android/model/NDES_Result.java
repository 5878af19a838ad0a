package com.evsaria.mspm.arteffect.android.model;

/**
 * State of a submission; when status is "finished", url points at the result image.
 */
public class NDES_Result {
    private String status;
    private String url;

    public String getStatus() { return status; }

    public String getUrl() { return url; }
}
