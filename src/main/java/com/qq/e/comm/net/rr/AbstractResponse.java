/*
 * Wraps the connection a request produced, caches its status code at construction and exposes the
 * body as a stream, bytes or text. Bytes and text are returned only for status 200, and text is
 * decoded with the Content-Type charset when one is present and a default otherwise.
 */
package com.qq.e.comm.net.rr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import unnamed.StringDecoder;

public abstract class AbstractResponse implements Response {
    public final HttpURLConnection connection;
    public int statusCode = 0;

    public AbstractResponse(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException(StringDecoder.decode(""));
        }
        this.connection = connection;
        // getResponseCode sends the request if the connection is not yet connected.
        statusCode = connection.getResponseCode();
    }

    @Override
    public void close() throws IllegalStateException, IOException {
        this.connection.disconnect();
    }

    @Override
    public byte[] getBytesContent() throws IllegalStateException, IOException {
        // Any other code, even 201 or 204, gives null.
        if (HttpURLConnection.HTTP_OK != this.getStatusCode()) {
            return null;
        }
        InputStream in = getStreamContent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int size = 0;
        try {
            // Reads in 1024-byte chunks until read returns -1; the stream is closed even when a
            // read fails.
            while ((size = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, size);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    @Override
    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public InputStream getStreamContent() throws IllegalStateException,
            IOException {
        return this.connection.getInputStream();
    }

    @Override
    public String getStringContent() throws IOException {
        return getStringContent(StringDecoder.decode(""));
    }
    
    @Override
    public String getStringContent(String defaultEncoding) throws IOException {
        byte[] bytes = getBytesContent();
        if (bytes == null) {
            return null;
        }
        String encode = defaultEncoding;
        if (bytes.length == 0) {
            return "";
        }
        try {
            String contentType = this.connection.getContentType();
            // The search ignores case; for text/html; charset=GBK; x the text after charset= is
            // GBK; x, which splitting and trimming turn into GBK. A null Content-Type throws here
            // and keeps the default.
            int charsetAt = contentType.toLowerCase().indexOf("charset=");
            encode = charsetAt < 0 ? null : contentType.substring(charsetAt + 8).split(";")[0].trim();
        } catch (Throwable e) {
        }
        if (encode == null) {
            encode = defaultEncoding;
        }
        return new String(bytes, encode);
    }

}
