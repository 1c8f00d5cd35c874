/*
 * Performs one HTTPS GET and folds every outcome (success, HTTP error status or thrown exception)
 * into a Result record instead of throwing. get rejects non-HTTPS URLs, sets timeouts and headers,
 * reads the whole response through readAll, then asks isTextResponse whether the bytes become a
 * UTF-8 string in body or Base64 in bodyBase64. Callers should check error first; an empty error
 * means a response arrived, even with a 4xx or 5xx code.
 */
package com.calvivel.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CalvivelHttpClient {
    private CalvivelHttpClient() { }

    /**
     * get fills every field with zero or an empty string first; at most one of body and bodyBase64
     * is filled per call.
     */
    public static final class Result {
        public int code;
        public String body;
        public String bodyBase64;
        public String error;
        public int bytes;
        public String transport;
    }

    public static Result get(String urlText, String accept, String userAgent, int timeoutMs) {
        Result result = new Result();
        result.code = 0;
        result.body = "";
        result.bodyBase64 = "";
        result.error = "";
        result.bytes = 0;
        result.transport = "Android HttpsURLConnection";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlText);
            // Throwing here lands in the catch below, so a plain-HTTP URL returns code 0 with the
            // message in error.
            if (!"https".equalsIgnoreCase(url.getProtocol())) {
                throw new IllegalArgumentException("Only HTTPS routing endpoints are supported");
            }
            connection = (HttpURLConnection) url.openConnection();
            // Timeouts under 3000 ms, including 0 or negative values, are raised to 3000, so 0
            // never means wait forever.
            connection.setConnectTimeout(Math.max(3000, timeoutMs));
            connection.setReadTimeout(Math.max(3000, timeoutMs));
            connection.setRequestMethod("GET");
            // A 3xx response is returned with its own code, and its body is read from the input
            // stream.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(true);
            connection.setRequestProperty("Accept", accept == null ? "*/*" : accept);
            connection.setRequestProperty("User-Agent", userAgent == null ? "CalvivelAR Android" : userAgent);
            result.code = connection.getResponseCode();
            // Codes 200–399 read getInputStream and all others read getErrorStream, which can be
            // null; readAll turns null into an empty array.
            byte[] bytes = readAll(result.code >= 200 && result.code < 400
                ? connection.getInputStream()
                : connection.getErrorStream());
            result.bytes = bytes.length;
            // Either header can select text: Accept "application/json" with a Content-Type of
            // image/png still decodes as UTF-8.
            if (isTextResponse(connection.getContentType(), accept)) {
                result.body = new String(bytes, StandardCharsets.UTF_8);
            } else {
                result.bodyBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        } catch (Throwable t) {
            // Catching Throwable includes Errors, and code keeps any status already read, or 0 if
            // none arrived.
            result.error = t.getClass().getSimpleName() + ": " + t.getMessage();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    private static boolean isTextResponse(String contentType, String accept) {
        String content = contentType == null ? "" : contentType.toLowerCase();
        String request = accept == null ? "" : accept.toLowerCase();
        return content.contains("json")
            || content.startsWith("text/")
            || content.contains("xml")
            || request.contains("json")
            || request.startsWith("text/");
    }

    /**
     * Skips zero-length reads, stops at -1, and closes the stream in finally even when a read
     * throws.
     */
    private static byte[] readAll(InputStream input) throws Exception {
        if (input == null) return new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            while (true) {
                int n = input.read(chunk);
                if (n < 0) return out.toByteArray();
                if (n > 0) out.write(chunk, 0, n);
            }
        } finally {
            input.close();
        }
    }
}
