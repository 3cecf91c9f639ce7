/*
 * Serves one HTTP connection on its own thread. run passes the connection to the shared
 * HttpService again and again while it stays open, and reuses one context for every request on it.
 * Any exception ends the loop and its message is printed.
 */
package com.dralenia.tvclient.httpserver;

import java.io.IOException;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread implements Runnable {

    private final HttpService httpservice;
    private final HttpServerConnection conn;

    public WorkerThread(final HttpService httpservice, final HttpServerConnection conn) {
        this.httpservice = httpservice;
        this.conn = conn;
    }

    public void run() {
        final HttpContext context = new BasicHttpContext();
        try {
            while (conn.isOpen()) {
                this.httpservice.handleRequest(this.conn, context);
            }
        } catch (final Exception ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } finally {
            try {
                // The finally block shuts the connection down whether the loop ended normally or
                // by an exception, and it ignores any error from the shutdown.
                this.conn.shutdown();
            } catch (final IOException ignore) {
            }
        }
    }

}
