package com.evsaria.mspm.arteffect.android.model;

/**
 * Answer to an upload: the id to poll the result with.
 */
public class NDES_UploadResponse {
    private String submissionId;

    public String getSubmissionId() { return submissionId; }
}
