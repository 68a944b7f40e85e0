package com.telritec.mobile.news;

import java.io.IOException;
import java.net.Socket;

/**
 * Starts the local replacement server (stubs/server/start) once for the test run, unless one
 * already listens on its port; it stops with the test JVM.
 */
public final class TestServer {

    public static final int PORT = 8765;

    private TestServer() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (isUp()) {
            return;
        }
        final Process process = new ProcessBuilder("bash", "stubs/server/start", String.valueOf(PORT)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
