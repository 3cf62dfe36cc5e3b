// Stand-in for the GET request class bundled in the Baidu TTS SDK: a GET on Apache HttpClient's request base.
package com.baidu.tts.loopj;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
