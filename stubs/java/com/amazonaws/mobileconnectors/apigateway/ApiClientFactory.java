// Stand-in for the AWS API Gateway client's com.amazonaws.mobileconnectors.apigateway.ApiClientFactory
// (aws-android-sdk-apigateway-core is not served). Written from its callers.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds a client for an interface annotated with @Service. Each call is one blocking HTTP request
 * to the endpoint + @Operation path; the one unannotated argument is the JSON body and the JSON
 * reply is read into the method's return type. Requests are not signed: the credentials provider
 * and region are only kept.
 */
public class ApiClientFactory {

    private String apiKey;
    private AWSCredentialsProvider provider;
    private String region;

    public ApiClientFactory apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Only stored here. The AWS SDK factory uses these credentials with the region to sign each
     * request with Signature Version 4.
     */
    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    public ApiClientFactory region(String region) {
        this.region = region;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        Service service = apiClass.getAnnotation(Service.class);
        if (service == null) {
            throw new IllegalArgumentException(apiClass.getName() + " has no @Service");
        }
        final String endpoint = service.endpoint();
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    // toString, hashCode and equals answer for the proxy itself.
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return apiClass.getName() + "@" + endpoint;
                    }
                }
                return call(endpoint, method, args == null ? new Object[0] : args);
            }
        });
    }

    private Object call(String endpoint, Method method, Object[] args) {
        Operation op = method.getAnnotation(Operation.class);
        if (op == null) {
            throw new IllegalArgumentException(method.getName() + " has no @Operation");
        }
        Gson gson = new Gson();
        String path = op.path();
        StringBuilder query = new StringBuilder();
        Object body = null;
        HttpURLConnection conn = null;
        try {
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                Parameter p = null;
                for (Annotation a : annotations[i]) {
                    if (a instanceof Parameter) p = (Parameter) a;
                }
                if (p == null) {
                    body = args[i];
                } else if (args[i] != null) {
                    String value = String.valueOf(args[i]);
                    if ("path".equals(p.location())) {
                        path = path.replace("{" + p.name() + "}", URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
                    } else {
                        query.append(query.length() == 0 ? "?" : "&")
                                .append(URLEncoder.encode(p.name(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            }
            String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
            conn = (HttpURLConnection) new URL(base + path + query).openConnection();
            conn.setRequestMethod(op.method().toUpperCase());
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            if (apiKey != null) {
                conn.setRequestProperty("x-api-key", apiKey);
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String reply = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                throw new ApiClientException(op.method() + " " + path + " answered " + status + ": " + reply, null);
            }
            Type type = method.getGenericReturnType();
            if (type == void.class || type == Void.class || reply.trim().isEmpty()) {
                return null;
            }
            return gson.fromJson(reply, type);
        } catch (IOException | RuntimeException e) {
            if (e instanceof ApiClientException) throw (ApiClientException) e;
            throw new ApiClientException(op.method() + " " + path + " failed: " + e, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
