// Stand-in for xUtils' HttpMultipartMode: maps to Apache httpmime's HttpMultipartMode.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode apacheMode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode apacheMode) {
        this.apacheMode = apacheMode;
    }
}
