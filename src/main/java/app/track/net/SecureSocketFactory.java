/*
 * SSLSocketFactory that wraps a TLS context's factory and adjusts every socket it hands out. The
 * constructor installs an Android SSLSessionCache through reflection and sets the client session
 * cache to one entry kept for 86400 seconds (a day). If any step throws, it falls back to the
 * platform default factory. Each createSocket overload delegates, then passes the result to
 * configureSocket, which first prunes invalid cached sessions through the shared SessionCacheWrap
 * and then turns on session tickets.
 */
package app.track.net;

import android.content.Context;
import android.net.SSLSessionCache;
import android.net.ssl.SSLSockets;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SecureSocketFactory extends SSLSocketFactory {

    public static final String tag = RuleUtil.genTag(SecureSocketFactory.class);

    public SSLSocketFactory delegate = null;
    /**
     * Null when the TLS context reports no client session context, in which case configureSocket
     * skips session pruning.
     */
    public SessionCacheWrap sessionContextWrap;

    public SecureSocketFactory(Context context) {
        super();
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            SSLSessionCache sessionCache = new SSLSessionCache(context);
            installSessionCache(sessionCache, sslContext);

            // get the SSLSessionContext to enable SSL session caching
            SSLSessionContext clientSessionContext = sslContext.getClientSessionContext();
            if (clientSessionContext != null) {
                clientSessionContext.setSessionCacheSize(1);
                clientSessionContext.setSessionTimeout(86400);
                sessionContextWrap = new SessionCacheWrap(clientSessionContext);
            }

            // Null key managers, trust managers and random source select the platform defaults.
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
        } catch (Throwable t) {
            LogUtil.e(tag, "SSLExtensionSocketFactory() exception", t);
            // Any failure above, including one in init, leaves this factory working on the default
            // SSLSocketFactory instead.
            delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Looks up a public install(SSLSessionCache, SSLContext) method on the cache's runtime class
     * and calls it with a null receiver, so the call succeeds only if that method is static. A
     * missing method or a failed call is logged, and the context goes on without the persistent
     * cache.
     */
    public static void installSessionCache(SSLSessionCache sessionCache, SSLContext sslContext) {
        Class<?> c = sessionCache.getClass();
        try {
            Method m = c.getMethod("install", SSLSessionCache.class, SSLContext.class);
            m.invoke(null, sessionCache, sslContext);
        } catch (Throwable t) {
            LogUtil.e(tag, "install()", t);
        }

    }

    /**
     * Non-SSL sockets are returned untouched. For SSL sockets, pruning runs only when
     * loadReflection reports success, and it runs under the wrapper's monitor so that two sockets
     * being created at once do not prune the shared session cache at the same time.
     */
    public final void configureSocket(final Socket socket) {
        if (socket instanceof SSLSocket) {
            // clear stale client sessions when the wrapper reports it is needed
            final SessionCacheWrap wrap = sessionContextWrap;
            if (wrap != null) {
                synchronized (wrap) {
                    if (wrap.loadReflection()) {
                        try {
                            // Collection runs before removal; an exception from either is only
                            // logged, and socket setup continues.
                            wrap.collectInvalidSessions();
                            wrap.removeInvalidSessions();
                        } catch (Exception e) {
                            LogUtil.w("ClientSessionContextWrap", "clearInvalidSslSession failed", e);
                        }
                    }
                }
            }
            try {
                // A failure enabling tickets, for example on a platform without SSLSockets, is
                // logged and the socket is still returned.
                SSLSockets.setUseSessionTickets((SSLSocket) socket, true);
            } catch (Throwable t) {
                LogUtil.e(tag, "setUseSessionTickets()", t);
            }
        }
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers over an already connected socket s; autoClose decides whether closing the SSL
        // socket also closes s.
        final Socket newSocket = delegate.createSocket(s, host, port, autoClose);
        configureSocket(newSocket);
        return newSocket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }


    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        final Socket s = delegate.createSocket(host, port);
        configureSocket(s);
        return s;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        final Socket s = delegate.createSocket(host, port, localAddress, localPort);
        configureSocket(s);
        return s;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        final Socket s = delegate.createSocket(host, port);
        configureSocket(s);
        return s;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        final Socket s = delegate.createSocket(address, port, localAddress, localPort);
        configureSocket(s);
        return s;
    }
}
