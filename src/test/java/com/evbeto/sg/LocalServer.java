/*
 * Provides test helpers for HTTP and for the update-check address. serve starts a JDK HttpServer
 * on a free loopback port that answers every path with one fixed body, and url builds addresses
 * against that port. The two update-check methods read and write SGSdkBaseActivity's private
 * static update_check_url by reflection. The field is static and outlives a test, so callers save
 * it first and write it back afterwards.
 */
package com.evbeto.sg;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/** A server on 127.0.0.1 that stands in for the update and download servers in tests. */
public final class LocalServer {
    /** Serves the body at every path once release is counted down; the url is http://127.0.0.1:port/. */
    public static HttpServer serve(final byte[] body, final CountDownLatch release) throws IOException {
        // Port 0 lets the system pick a free port, and url reads the chosen port back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Each request blocks on the latch before answering, so a test can hold a response
                // back until it counts down. An interrupt ends the wait early, and the body is
                // still sent.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The declared length equals the body's size, so clients get an exact Content-Length;
            // an empty body gives 0.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points the activity's update check at the url, as a build for another server would. */
    public static void setUpdateCheckUrl(String url) throws ReflectiveOperationException {
        updateCheckUrlField().set(null, url);
    }

    public static String updateCheckUrl() throws ReflectiveOperationException {
        return (String) updateCheckUrlField().get(null);
    }

    private static Field updateCheckUrlField() throws NoSuchFieldException {
        // get and set pass null as the instance, which only works because update_check_url is a
        // static field.
        Field field = SGSdkBaseActivity.class.getDeclaredField("update_check_url");
        field.setAccessible(true);
        return field;
    }
}
