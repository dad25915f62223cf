/*
 * Wraps a request so its body can be read any number of times. The first getInputStream call
 * drains the wrapped stream into a byte array, and every call returns a new stream positioned at
 * the start of those bytes. getReader goes through getInputStream, so both share that one buffer.
 */
package com.jaltatia.ignite.jeelib.preprocess;

import com.jaltatia.ignite.jeelib.utils.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Keeps the body on its first read, so that it can be read again after the chain.
 */
public class BufferedServletRequestWrapper extends HttpServletRequestWrapper {
    private byte[] body;

    public BufferedServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Only the first call reads the wrapped stream. An empty body gives an empty array, not
        // null, so even then the wrapped stream is read just once.
        if (body == null) {
            body = IOUtils.toByteArray(super.getInputStream());
        }
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                // Becomes true once every buffered byte has been read, at which point read returns
                // -1.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no character encoding.
        return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "UTF-8" : encoding));
    }
}
