/*
 * Splits a URL string into the part before the first "?" and a map of query parameters. Null or
 * blank input yields an entity with both fields null, and a URL without a query leaves params
 * null.
 */
package com.prilavel.Utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static UrlEntity parse(String url) {

        UrlEntity urlEntity = new UrlEntity();
        if (url == null) {
            return urlEntity;
        }

        url = url.trim();
        if (url.equals("")) {
            return urlEntity;
        }

        String[] urlArray = url.split("\\?");
        urlEntity.baseUrl = urlArray[0];

        // A trailing "?" also ends here, because split drops trailing empty strings; for "x?"
        // urlArray has one element.
        if (urlArray.length == 1) {
            return urlEntity;
        }

        // Only the text between the first and second "?" is parsed; in "x?a=1?b=2" the "b=2" part
        // is dropped.
        String[] paramsArrays = urlArray[1].split("&");
        urlEntity.params = new HashMap<>();

        for (String params : paramsArrays) {
            // For "a=1=2" the pieces are a, 1 and 2, so the value is "1". A repeated key keeps its
            // last value.
            String[] paramArray = params.split("=");
            // 没有值的参数记为空字符串
            urlEntity.params.put(paramArray[0], paramArray.length > 1 ? paramArray[1] : "");
        }

        return urlEntity;
    }

    public static class UrlEntity {
        public String baseUrl;
        public Map<String, String> params;
    }

}
