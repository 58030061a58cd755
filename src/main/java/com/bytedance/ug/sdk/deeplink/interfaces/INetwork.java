/*
 * Three blocking HTTP calls that the SDK hands to the app. Each returns the response body as a
 * string and may throw any exception on failure, so callers have to catch Exception.
 */
package com.bytedance.ug.sdk.deeplink.interfaces;

import java.util.Map;

/**
 * The app's HTTP client; each call returns the response body.
 */
public interface INetwork {

    String post(String url, Map<String, String> headers, byte[] postData, boolean isJsonType, String contentType, boolean needCommonParams) throws Exception;

    String post(String url, Map<String, String> headers, boolean needCommonParams) throws Exception;

    String get(String url, Map<String, String> headers, boolean useCache, long time) throws Exception;
}
