// Stand-in for the AWS API Gateway client's annotation com.amazonaws.mobileconnectors.apigateway.annotation.Operation
// (aws-android-sdk-apigateway-core is not served). Written from its callers.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP method and path (may hold {name} parts filled from path parameters) of one client method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation {
    String path();

    String method();
}
