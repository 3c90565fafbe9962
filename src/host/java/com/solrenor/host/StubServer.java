package com.solrenor.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server/server.py) once per JVM, for the start runner and the
 * tests. The JVM reaches it through -Djdk.net.hosts.file and trusts it through
 * -Djavax.net.ssl.trustStore (both set in the pom), so it must run before the first HTTPS call.
 */
public final class StubServer {

    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() {
        if (process != null || isListening()) return;
        try {
            process = new ProcessBuilder("python3", "stubs/server/server.py",
                    "--state-dir", System.getProperty("stub.dir", "target/stub-server"))
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.trim().equals("READY")) break;
            }
            if (!process.isAlive()) throw new IllegalStateException("the stand-in server did not start");
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's further output is not needed
                    }
                } catch (IOException ignored) {
                    // the server stopped
                }
            });
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
