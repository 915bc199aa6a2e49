/*
 * Sends a form-encoded POST with HttpURLConnection and returns the whole response body as UTF-8
 * text, all on the calling thread. The body is built first, then written, then the reply is read,
 * and the connection is released in finally whether or not a step throws.
 */
package com.org.ep.serviceplusapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for background tasks. Never call it on the main thread.
 */
public class RestCaller {

    /**
     * Posts the params form-encoded (UTF-8) and returns the response body as text. A non-2xx
     * answer throws an IOException.
     */
    public static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with '&' in the map's iteration order, and each key and value is
        // percent-encoded, so a value "a b&c" is sent as a+b%26c.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Without doOutput the connection refuses getOutputStream, so no body could be
            // written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream is where the status is checked; reading stops at -1, and the
            // collected bytes are decoded in one step so multibyte characters split across
            // 4096-byte reads stay intact.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                return result.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
