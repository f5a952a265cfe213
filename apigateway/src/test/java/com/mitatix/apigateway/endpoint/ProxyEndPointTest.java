package com.mitatix.apigateway.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitatix.apigateway.WebApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProxyEndPointTest {
    private HttpServer target;
    /**
     * JUnit makes a new instance per test, so this starts as null, and a null at the end shows
     * that nothing was forwarded.
     */
    private String seen;

    @BeforeClass
    public static void allowTheTarget() {
        System.setProperty("proxy.allowedInternalHosts", "127.0.0.1");
    }

    @Before
    public void startTarget() throws Exception {
        target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records method, X-Test header and body, then answers 201 with "pong " plus the body, so
        // the target's result can be told apart from the proxy's own 200.
        target.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + body;
            byte[] answer = ("pong " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        target.start();
    }

    @After
    public void stopTarget() {
        target.stop(0);
    }

    private HttpResponse<String> proxy(String methodType, String body) throws Exception {
        return proxy("127.0.0.1", target.getAddress().getPort(), methodType, body);
    }

    private static HttpResponse<String> proxy(String host, int port, String methodType, String body) throws Exception {
        // methodType and body are pasted in as raw JSON, so callers pass quoted strings such as
        // "\"POST\"" or the bare literal null.
        String json = "{\"url\":\"http://" + host + ":" + port + "/x\",\"methodType\":" + methodType
                + ",\"requestHeaders\":[{\"name\":\"X-Test\",\"value\":\"v1\"}],\"requestBody\":" + body + "}";
        return WebApp.shared().post("/service/proxy/getUrlResponse", "application/json", json,
                "Authorization", "Bearer android-token");
    }

    @Test
    public void forwardsARequestWithItsHeaderAndBodyAndAnswersTheResult() throws Exception {
        HttpResponse<String> response = proxy("\"POST\"", "\"ping\"");
        assertEquals(200, response.statusCode());
        assertEquals("POST v1 ping", seen);
        // The proxy's answer wraps the target's result: Status holds its 201, ExtendedResult holds
        // its body, and Text is empty.
        assertTrue(response.body(), response.body().contains("\"Status\":201"));
        assertTrue(response.body(), response.body().contains("\"Text\":\"\""));
        assertTrue(response.body(), response.body().contains("\"ExtendedResult\":\"pong ping\""));
    }

    @Test
    public void refusesIncompleteRequestsAndInternalHostsWithTheirErrorCodes() throws Exception {
        // Each case has its own status and code: no method gives 404 and 1005, a GET with a body
        // gives 400 and 1007, a PUT without a body gives 400 and 1006, and the host localhost,
        // which is not allowed, gives 400 and 1004.
        assertError(proxy("null", "null"), 404, "1005");
        assertError(proxy("\"GET\"", "\"ping\""), 400, "1007");
        assertError(proxy("\"PUT\"", "null"), 400, "1006");
        assertError(proxy("localhost", target.getAddress().getPort(), "\"GET\"", "null"), 400, "1004");
        // None of the refused calls reached the target.
        assertEquals(null, seen);
    }

    @Test
    public void closesTheConnectionToTheTargetAfterItsAnswer() throws Exception {
        // A raw socket target with backlog 1 answers once with a two-byte body, then waits up to
        // ten seconds for more bytes. A read that returns -1 shows that the proxy closed its side
        // after reading the answer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Future<Integer> nextByte = Executors.newSingleThreadExecutor().submit(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[8192]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                    socket.setSoTimeout(10000);
                    return socket.getInputStream().read();
                }
            });
            assertEquals(200, proxy("127.0.0.1", server.getLocalPort(), "\"GET\"", "null").statusCode());
            assertEquals(-1, (int) nextByte.get());
        }
    }

    private static void assertError(HttpResponse<String> response, int status, String code) {
        assertEquals(status, response.statusCode());
        assertTrue(response.body(), response.body().contains("\"code\":\"" + code + "\""));
    }
}
