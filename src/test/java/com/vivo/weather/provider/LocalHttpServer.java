/*
 * Runs a small loopback HTTP server that logs each request as one line and answers it through a
 * function the caller supplies. The constructor replaces the JVM-wide proxy selector and default
 * HTTPS socket factory, and close() puts back the ones in force when the instance was built, so
 * nested instances must close in reverse order. Requests for the two tunneled hosts arrive as
 * CONNECT, are wrapped in TLS with one shared self-signed context, and are then read and answered
 * like plain ones. Each accepted connection gets its own thread, and count() reads the shared log
 * under its lock.
 */
package com.vivo.weather.provider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import weatherserver.WeatherServer;

/**
 * An HTTP server on 127.0.0.1 for the tests. It also stands in, as an HTTPS proxy with its own
 * certificate, for the HTTP-DNS config hosts, which the code fixes and gives no setting for: the
 * JVM's default proxy selector and TLS trust (platform defaults the code leaves in place) route
 * only those two hosts here while it is open.
 */
final class LocalHttpServer implements Closeable {
    /**
     * Only these hosts go through the proxy, and the self-signed certificate is made for exactly
     * these names.
     */
    static final List<String> TUNNELED = List.of("primary-server.example", "backup-server.example");
    /**
     * Built once by tls() and shared by every instance, for both the server side and the
     * client-side default factory.
     */
    private static SSLContext tls;

    final ServerSocket socket;
    /** One line per request: "METHOD reached-host path Host-header body". */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Function<String, String> answer;
    /**
     * Field initializers run before the constructor body, so these hold the defaults that were in
     * force before this instance replaced them.
     */
    private final ProxySelector oldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    /** answer maps "host path body" to a JSON body, or to null for HTTP 500. */
    LocalHttpServer(Function<String, String> answer) throws Exception {
        this.answer = answer;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // An HTTP-type proxy for an https URI makes HttpsURLConnection open a CONNECT
                // tunnel through this socket, which serve() unwraps; every other host, including
                // this server's own address, goes direct.
                return TUNNELED.contains(uri.getHost())
                        ? List.of(new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress()))
                        : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Accept loop: once close() closes the socket, accept() throws and the thread returns.
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException ignored) {
                    return;
                }
            }
        });
        // Daemon, so a server left open does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    long count(String part) {
        // Streaming a synchronized list is not atomic, so its own lock is held while serve threads
        // may still be adding.
        synchronized (requests) {
            return requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    private void serve(Socket s) {
        try (Socket plain = s) {
            Socket conn = plain;
            String[] head = readHead(conn.getInputStream());
            // Plain requests are logged under this server's address; a tunneled one under its
            // CONNECT host, e.g. "CONNECT primary-server.example:443 HTTP/1.1" gives
            // primary-server.example.
            String host = address();
            if (head[0].startsWith("CONNECT ")) {
                host = head[0].split(" ")[1].split(":")[0];
                // The client starts TLS only after this 200, so it has to be written before the
                // handshake.
                conn.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // autoClose true: closing the TLS socket also closes the plain one beneath it.
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(plain, host, 443, true);
                // Server mode makes this side present the self-signed certificate in the
                // handshake.
                ssl.setUseClientMode(false);
                conn = ssl;
                head = readHead(conn.getInputStream());
            }
            String[] line = head[0].split(" ");
            String body = head[2];
            // Logged before answering, so a request whose answer is null (HTTP 500) is still
            // counted.
            requests.add(line[0] + " " + host + " " + line[1] + " " + head[1] + " " + body);
            String json = answer.apply(host + " " + line[1] + " " + body);
            byte[] out = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            // Connection: close plus Content-Length tells the client where the body ends; each
            // connection serves one request.
            os.write(((json == null ? "HTTP/1.1 500 Error" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nConnection: close\r\nContent-Length: "
                    + out.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
            conn.close();
        } catch (IOException ignored) {
        }
    }

    /** The request line, the Host header and the body (by Content-Length). */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so no body byte is consumed past the blank line; the body is
        // then read by its length.
        while ((c = in.read()) != -1) {
            buf.write(c);
            if (buf.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        String[] lines = buf.toString(StandardCharsets.US_ASCII).split("\r\n");
        String host = "";
        // Without a Content-Length header the body is taken as empty, as for a GET.
        int length = 0;
        for (String l : lines) {
            String lower = l.toLowerCase();
            if (lower.startsWith("host:")) {
                host = l.substring(5).trim();
            } else if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(l.substring(15).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        return new String[]{lines[0], host, new String(body, StandardCharsets.UTF_8)};
    }

    /** A self-signed certificate for the two config hosts, made once (WeatherServer.selfSigned). */
    private static synchronized SSLContext tls() {
        // Synchronized and lazy, so concurrent callers share one context.
        if (tls == null) {
            try {
                File store = File.createTempFile("config-hosts", ".p12");
                store.deleteOnExit();
                tls = WeatherServer.selfSigned(store, TUNNELED);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return tls;
    }

    @Override
    public void close() throws IOException {
        // Routing is restored before the socket closes, so later connections to the tunneled hosts
        // no longer reach it.
        ProxySelector.setDefault(oldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        socket.close();
    }
}
