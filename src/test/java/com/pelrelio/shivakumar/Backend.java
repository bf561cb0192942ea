package com.pelrelio.shivakumar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the backend stand-in (stubs/backend/server.py) once for the whole JVM, on a free port of
 * this machine, and points the app at it through the "backend.url" setting that URLS reads.
 */
public final class Backend {
    private Backend() {
    }

    public static synchronized String start() {
        String url = System.getProperty("backend.url");
        if (url != null) return url;
        try {
            final Process server = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("backend did not start: " + line);
            url = "http://127.0.0.1:" + line.substring(5).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("backend.url", url);
        return url;
    }
}
