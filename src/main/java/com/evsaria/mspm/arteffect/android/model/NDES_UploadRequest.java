package com.evsaria.mspm.arteffect.android.model;

/**
 * Body of an upload: the chosen style and the photo as base64 JPEG.
 */
public class NDES_UploadRequest {
    private String styleId;
    private String imageBase64Encoded;

    public void setStyleId(String styleId) { this.styleId = styleId; }

    public void setImageBase64Encoded(String imageBase64Encoded) { this.imageBase64Encoded = imageBase64Encoded; }
}
