/*
 * Runs a JDK HttpServer on an ephemeral loopback port whose every response sets one cookie,
 * fetches it with java.net, and checks that ImprovedCookieManager lists the cookie and is empty
 * after clear. The manager is built before the request and still receives the cookie, so
 * constructing it installs it as the JVM's default CookieHandler. The finally block resets that
 * default and stops the server, so later tests start without either.
 */
package com.telritec.mobile.common.manager;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** Cookies that a java.net response sets are kept until cleared. */
public class ImprovedCookieManagerTest {

    @Test
    public void cookieOfAResponseIsListedUntilCleared() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a site setting a cookie
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            // Status 204 with length -1 sends headers only and no body, so reading the stream ends
            // at once.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        site.start();
        try {
            ImprovedCookieManager cookies = new ImprovedCookieManager();
            // Proxy.NO_PROXY keeps the request to the loopback server direct even if the JVM has a
            // proxy set.
            new URL("http://127.0.0.1:" + site.getAddress().getPort() + "/").openConnection(Proxy.NO_PROXY).getInputStream().close();
            // The exact list format is pinned: one cookie gives its name=value, a newline, then ";
            // ".
            assertEquals("session=abc\n; ", cookies.list());
            cookies.clear();
            assertEquals("", cookies.list());
        } finally {
            CookieHandler.setDefault(null);
            site.stop(0);
        }
    }
}
