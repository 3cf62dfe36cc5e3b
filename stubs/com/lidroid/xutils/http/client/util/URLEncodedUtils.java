// Stand-in for xUtils' URLEncodedUtils: hands on to Apache httpclient's URLEncodedUtils.
package com.lidroid.xutils.http.client.util;

import java.util.List;

import org.apache.http.NameValuePair;

public class URLEncodedUtils {
    public static String format(List<? extends NameValuePair> parameters, String charset) {
        return org.apache.http.client.utils.URLEncodedUtils.format(parameters, charset);
    }
}
