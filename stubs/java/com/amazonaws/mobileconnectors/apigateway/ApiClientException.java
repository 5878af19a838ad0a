// Stand-in for the AWS API Gateway client's com.amazonaws.mobileconnectors.apigateway.ApiClientException
// (aws-android-sdk-apigateway-core is not served). Written from its callers.
package com.amazonaws.mobileconnectors.apigateway;

/**
 * Thrown by a client call when the request fails or the service answers with a non-2xx status.
 */
public class ApiClientException extends RuntimeException {

    public ApiClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
