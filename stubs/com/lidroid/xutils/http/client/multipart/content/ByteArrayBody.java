// Stand-in for xUtils' ByteArrayBody: an Apache httpmime binary body with a file name.
package com.lidroid.xutils.http.client.multipart.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {
    public ByteArrayBody(byte[] data, String filename) {
        super(data, filename);
    }
}
