// Stand-in for xUtils' MultipartEntity: collects parts and hands on to an entity built by Apache httpmime's
// MultipartEntityBuilder (UTF-8), so HttpPost.setEntity accepts it.
package com.lidroid.xutils.http.client.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public class MultipartEntity implements HttpEntity {
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private HttpEntity built;

    public MultipartEntity(HttpMultipartMode mode) {
        builder.setMode(mode.apacheMode).setCharset(StandardCharsets.UTF_8);
    }

    public void addPart(String name, ContentBody body) {
        builder.addPart(name, body);
        built = null;
    }

    /** Built once per set of parts, so the boundary in the content type matches the written body. */
    private HttpEntity entity() {
        if (built == null) built = builder.build();
        return built;
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        entity().writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
