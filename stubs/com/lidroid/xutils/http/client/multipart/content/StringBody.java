// Stand-in for xUtils' StringBody: an Apache httpmime text/plain body in UTF-8.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ContentType;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {
    public StringBody(String text) throws UnsupportedEncodingException {
        super(text, ContentType.create("text/plain", "UTF-8"));
    }
}
