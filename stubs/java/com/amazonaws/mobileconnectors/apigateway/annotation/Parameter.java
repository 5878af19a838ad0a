// Stand-in for the AWS API Gateway client's annotation com.amazonaws.mobileconnectors.apigateway.annotation.Parameter
// (aws-android-sdk-apigateway-core is not served). Written from its callers.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method argument sent as a "path" parameter (fills {name} in the path) or, otherwise, a query parameter under the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {
    String name();

    String location();
}
