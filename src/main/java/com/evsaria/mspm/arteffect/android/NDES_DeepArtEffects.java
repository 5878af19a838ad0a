package com.evsaria.mspm.arteffect.android;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.evsaria.mspm.arteffect.android.model.NDES_Result;
import com.evsaria.mspm.arteffect.android.model.NDES_Styles;
import com.evsaria.mspm.arteffect.android.model.NDES_UploadRequest;
import com.evsaria.mspm.arteffect.android.model.NDES_UploadResponse;

/**
 * Client of the art style service, built by ApiClientFactory. The endpoint is the setting of
 * where the service runs (here the local stand-in, stubs/server/NDES_StyleServer.java).
 * Every call waits for the reply, so call it off the UI thread.
 */
@Service(endpoint = "http://127.0.0.1:8088")
public interface NDES_DeepArtEffects {

    @Operation(path = "/styles", method = "GET")
    NDES_Styles stylesGet();

    // The request goes as the JSON body.
    @Operation(path = "/upload", method = "POST")
    NDES_UploadResponse uploadPost(NDES_UploadRequest body);

    @Operation(path = "/result", method = "GET")
    NDES_Result resultGet(@Parameter(name = "submissionId", location = "query") String submissionId);
}
