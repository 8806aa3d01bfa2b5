/*
 * Percent-encodes text as UTF-8 form data, so spaces become +. If UTF-8 is unsupported it returns
 * the text unchanged.
 */
package cn.com.selrilio.busexam.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
