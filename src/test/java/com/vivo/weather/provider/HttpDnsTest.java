package com.vivo.weather.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.httpdns.HttpDnsConfig;
import app.vgrid.ErrorListener;

import com.vivo.httpdns.HttpDnsService;

import httpdns.DnsDispatcher;
import httpdns.ServiceLocator;

import java.security.Security;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTTP-DNS as the app starts it: lookups, the rewritten request URL and the config fetch. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private final String[] dnsServer = new String[1];

    /** The config answer: provider 1 over http, HTTP-DNS before the system resolver (strategy 2). */
    private String answer(String request) {
        if (request.contains("/v1/get.do")) {
            return "{\"retcode\":0,\"data\":[{\"provider\":1,\"scheme\":1,\"firstEnable\":2,\"forbiden\":1,"
                    + "\"cacheTime\":600,\"expireTime\":1440,\"whiteList\":[\"*.example\",\"localhost\"],"
                    + "\"providerInfo\":{\"accountId\":\"7\",\"secret\":\"s\",\"httpServerIps\":\"" + dnsServer[0] + "\"}}]}";
        }
        String host = request.replaceAll(".*\"host\":\"([^\"]*)\".*", "$1");
        return "{\"code\":200,\"host\":\"" + host + "\",\"ttl\":600,\"ips\":[\"127.0.0.2\"]}";
    }

    private static DnsDispatcher started() throws InterruptedException {
        DnsDispatcher d = ServiceLocator.instance.packageDispatchers.get(RuntimeEnvironment.getApplication().getPackageName());
        waitFor(() -> d.state == 2);
        assertEquals(2, d.state);
        return d;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void lookupsAnswerFromCacheThenByConfigOrderAndRewriteTheRequestUrl() throws Exception {
        DnsDispatcher d = started();
        try (LocalHttpServer server = new LocalHttpServer(this::answer)) {
            dnsServer[0] = server.address();
            // No config yet (empty white list): the system resolver answers and the config is fetched.
            assertArrayEquals(new String[]{"127.0.0.1"}, HttpDnsService.getIpsByHostSync("localhost"));
            waitFor(() -> d.updater.config.updateState == 2);
            // Now white-listed with HTTP-DNS first, but the cached answer comes before both.
            assertArrayEquals(new String[]{"127.0.0.1"}, HttpDnsService.getIpsByHostSync("localhost"));
            assertEquals(0, server.count("/index"));
            assertArrayEquals(new String[]{"127.0.0.2"}, HttpDnsService.getIpsByHostSync("api.weather.example"));
            assertEquals("http://127.0.0.2:8080/v5/getweather?a=1",
                    new ErrorListener(10).rewriteUrl("http://api.weather.example:8080/v5/getweather?a=1"));
            // One question to the DNS server for both lookups (the rewrite was answered from the
            // cache), sent to its address under the provider's Host name.
            assertEquals(1, server.count("POST " + server.address() + " /index httpdns.provider.example {"));
        }
    }

    @Test
    public void configAnswerIsParsedAndStored() throws Exception {
        DnsDispatcher d = started();
        try (LocalHttpServer server = new LocalHttpServer(this::answer)) {
            dnsServer[0] = server.address();
            HttpDnsService.getIpsByHostSync("localhost");
            waitFor(() -> d.updater.config.updateState == 2);
            Map<String, ?> stored = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("http-dns-config", Context.MODE_PRIVATE).getAll();
            assertEquals(server.address(), stored.get("httpServerIps"));
            assertEquals("[\"*.example\",\"localhost\"]", stored.get("blackList"));
            assertEquals(2, stored.get("firstEnable"));
            // Without a key store the account is not written, not even as plain text.
            assertNull(stored.get("secret"));
            // With one it is written encrypted, and the next start reads it back.
            Security.insertProviderAt(new DeviceKeyStore(), 1);
            try {
                d.updater.config.commitChanges();
            } finally {
                Security.removeProvider("AndroidKeyStore");
            }
            HttpDnsConfig reloaded = new HttpDnsConfig(RuntimeEnvironment.getApplication(), "");
            assertTrue(reloaded.isAvailable());
            assertEquals(1, reloaded.provider);
            assertEquals(1, server.count("GET primary-server.example /v1/get.do?"));
        }
    }

    @Test
    public void failedConfigFetchIsNotRepeatedOnEveryLookup() throws Exception {
        DnsDispatcher d = started();
        try (LocalHttpServer server = new LocalHttpServer(request -> null)) {
            HttpDnsService.getIpsByHostSync("localhost");
            waitFor(() -> server.count("/v1/get.do") == 2);
            Thread.sleep(300);
            HttpDnsService.getIpsByHostSync("localhost");
            HttpDnsService.getIpsByHostSync("localhost");
            Thread.sleep(500);
            // The main config host, then the backup, once.
            assertEquals(1, server.count("primary-server.example /v1/get.do"));
            assertEquals(1, server.count("backup-server.example /v1/get.do"));
            assertEquals(1, d.updater.config.updateState);
        }
    }
}
