/* Stand-in for the vendor's common utility library (not served): URL query formatting. */
package com.bytedance.common.utility;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlUtils {

    /** The pairs as an encoded query, "k1=v1&k2=v2" (a null value as empty). */
    public static String format(List<Pair<String, String>> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Pair<String, String> pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.first, encoding)).append('=')
                        .append(pair.second == null ? "" : URLEncoder.encode(pair.second, encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(encoding, e);
        }
        return sb.toString();
    }
}
