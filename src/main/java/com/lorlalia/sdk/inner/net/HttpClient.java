/*
 * Posts form fields to the SDK server and returns the reply body. The system property sdk.server,
 * when set (for example http://127.0.0.1:8080), replaces the scheme and host of every SDK URL.
 */
package com.lorlalia.sdk.inner.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
    private static HttpClient instance;

    /**
     * Holds no state, so every caller shares one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * The URL with its scheme and host replaced by the sdk.server setting, when that is set.
     */
    public static String resolve(String url) {
        // Read on every call, so a change to the property applies from the next URL resolved.
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException on a malformed url.
        URI uri = URI.create(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return server + rest;
    }

    /**
     * Blocks the calling thread while it connects and reads, allowing up to 10 seconds to connect
     * and 10 seconds per read. Connection and write failures come out as IOException.
     */
    public String request(String url, Map<String, String> params) throws IOException {
        // Joins the fields in the map's iteration order as key=value pairs split by &, with spaces
        // encoded as +. A null value is sent empty, so {a=1, b=null} gives a=1&b=.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // Closing the stream ends the request body before the response code is asked for.
            out.close();
            // For a code of 400 or above, the error body is read instead, so a reply such as 500
            // returns its text rather than throwing; callers tell failures apart by parsing that
            // text.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // When the error stream is null, the buffer stays empty and the method returns "".
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
