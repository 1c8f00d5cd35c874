/*
 * Tests CalvivelHttpClient.get against a local HTTPS server started fresh for each test and
 * stopped after it. The server takes status code, content type and body from the request path.
 * With the body "echo" it instead returns the Accept and User-Agent headers it received. The tests
 * cover text versus Base64 bodies, error and redirect replies, default headers, and failures that
 * yield code 0 with an error message.
 */
package com.calvivel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs get against an HTTPS server on loopback that answers /code/type.subtype/body, or echoes headers for body "echo". */
@RunWith(RobolectricTestRunner.class)
public class CalvivelHttpClientTest {
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; the helper get reads it back from getAddress.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            // A limit of 4 splits "/200/application.json/route" into "", "200",
            // "application.json", "route" and keeps any later slashes inside the body.
            String[] part = exchange.getRequestURI().getPath().split("/", 4);
            String body = part[3].equals("echo")
                ? exchange.getRequestHeaders().getFirst("Accept") + "|" + exchange.getRequestHeaders().getFirst("User-Agent")
                : part[3];
            // The type uses '.' in the path because a '/' would add a path segment; "image.png"
            // becomes image/png.
            exchange.getResponseHeaders().set("Content-Type", part[2].replace('.', '/'));
            // Every reply carries a Location header, so the 302 test can tell that the client
            // returns the redirect itself instead of following it to /moved.
            exchange.getResponseHeaders().set("Location", "/200/text.plain/moved");
            // A length of -1 tells HttpExchange there is no body, as in the empty 404 case. String
            // length equals the byte count here only because the test bodies are ASCII.
            exchange.sendResponseHeaders(Integer.parseInt(part[1]), body.isEmpty() ? -1 : body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private CalvivelHttpClient.Result get(String path, String accept) {
        // The user agent is null and the timeout is 1000, so only path and Accept vary between
        // tests.
        return CalvivelHttpClient.get("https://localhost:" + server.getAddress().getPort() + path, accept, null, 1000);
    }

    @Test
    public void textRepliesFillBodyAndOthersBodyBase64() {
        CalvivelHttpClient.Result json = get("/200/application.json/route", "application/json");
        assertEquals(200, json.code);
        assertEquals("route", json.body);
        assertEquals("", json.bodyBase64);
        // bytes counts the raw reply: "route" is 5 bytes.
        assertEquals(5, json.bytes);
        assertEquals("", json.error);
        CalvivelHttpClient.Result binary = get("/200/image.png/tile", "image/*");
        assertEquals("", binary.body);
        // The image reply lands only in bodyBase64, as the Base64 of the four bytes "tile".
        assertEquals("dGlsZQ==", binary.bodyBase64);
        // The same png reply fills body when Accept is application/json, so the Accept passed in,
        // not only the reply type, picks the field.
        assertEquals("tile", get("/200/image.png/tile", "application/json").body);
    }

    @Test
    public void errorAndRedirectRepliesKeepTheirOwnCodeAndBody() {
        CalvivelHttpClient.Result missing = get("/404/text.plain/gone", null);
        assertEquals(404, missing.code);
        assertEquals("gone", missing.body);
        // The empty last segment makes part[3] "", so the server sends no body and bytes is 0.
        CalvivelHttpClient.Result empty = get("/404/text.plain/", null);
        assertEquals(404, empty.code);
        assertEquals(0, empty.bytes);
        CalvivelHttpClient.Result moved = get("/302/text.plain/here", null);
        assertEquals(302, moved.code);
        assertEquals("here", moved.body);
    }

    @Test
    public void defaultAcceptAndUserAgentReachTheServer() {
        assertEquals("*/*|CalvivelAR Android", get("/200/text.plain/echo", null).body);
    }

    @Test
    public void failuresEndInErrorWithCodeZero() {
        // A plain http URL is turned down with "Only HTTPS" in the error and code 0.
        CalvivelHttpClient.Result plain = CalvivelHttpClient.get("http://localhost/route", null, null, 1000);
        assertEquals(0, plain.code);
        assertTrue(plain.error.contains("Only HTTPS"));
        // With the server stopped, the next request fails to connect; the error starts with the
        // exception's simple class name.
        server.stop(0);
        CalvivelHttpClient.Result refused = get("/200/text.plain/route", null);
        assertEquals(0, refused.code);
        assertTrue(refused.error.startsWith("ConnectException"));
    }
}
