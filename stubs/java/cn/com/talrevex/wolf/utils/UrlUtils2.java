/*
 * Stand-in for the URL helper of the maker's utility library: appends parameters to a URL as its
 * query string. Values are appended as given; callers encode them.
 */
package cn.com.talrevex.wolf.utils;

import java.util.Map;
import java.util.stream.Collectors;

public class UrlUtils2 {

    public static String appendParams(String url, Map<String, String> params) {
        String query = params.entrySet().stream()
                .map(param -> param.getKey() + "=" + param.getValue())
                .collect(Collectors.joining("&"));
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
