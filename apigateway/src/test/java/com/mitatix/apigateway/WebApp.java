/*
 * Boots the webapp from src/main/webapp in embedded Jetty on a loopback port and gives tests
 * POSTs, Spring bean lookup and stop. Tests needing no start-up data share one instance through
 * shared(); the others build their own and stop it themselves.
 */
package com.mitatix.apigateway;

import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application as web.xml joins it, in an embedded Jetty on a free port of this machine.
 */
public final class WebApp {
    private static WebApp shared;

    /**
     * Port 0 lets the system pick a free port, and server.getURI() later reports the real one.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    private final WebAppContext context = new WebAppContext("src/main/webapp", "/");

    public WebApp() throws Exception {
        // Parent-first loading makes the webapp use the test's own classes, so beans returned by
        // bean() cast to test-side types.
        context.setParentLoaderPriority(true);
        // Makes server.start() throw if the webapp fails to deploy, instead of running without a
        // context.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
    }

    /** One instance for the tests that need no start-up data of their own. */
    public static synchronized WebApp shared() throws Exception {
        if (shared == null) {
            shared = new WebApp();
        }
        return shared;
    }

    public <T> T bean(Class<T> type) {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(context.getServletContext()).getBean(type);
    }

    /** POSTs the body; headers come as name, value pairs. */
    public HttpResponse<String> post(String path, String contentType, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(server.getURI().resolve(path))
                .header("Content-Type", contentType).POST(BodyPublishers.ofString(body));
        // headers() takes name, value pairs and needs an even count; an empty varargs skips the
        // call.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
    }

    public void stop() throws Exception {
        server.stop();
    }
}
