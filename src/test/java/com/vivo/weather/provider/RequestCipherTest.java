/*
 * Checks the request cipher from both ends. NetUtils builds URLs and POST parameter maps whose
 * only visible parameter is jvq_param, with jvq_sign added for a locate. SecKeyServer, the
 * server's side here, decrypts and verifies them. Responses run the other way: the server encrypts
 * JSON in either packet version and NetUtils.decodeResponse must return it. Packets altered by a
 * flipped bit or a replaced key are refused by the Application's SecurityKeyCipher with an error
 * code. The last test round-trips the encoding used for stored coordinates and street names.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import app.security.crypto.CryptoEntryV4;
import app.weather.parse.NetUtils;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecKeyServer;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request cipher as the app reaches it (NetUtils, the Application's cipher) against the server's side. */
@RunWith(RobolectricTestRunner.class)
public class RequestCipherTest {

    /**
     * A new NetUtils over the test Application on each call; no instance is shared between tests.
     */
    private static NetUtils netUtils() {
        return new NetUtils(RuntimeEnvironment.getApplication());
    }

    @Test
    public void encryptedRequestsDecryptAndVerifyOnTheServer() throws Exception {
        NetUtils net = netUtils();

        String url = net.getTimeCheckUrl();
        Uri uri = Uri.parse(url);
        assertEquals("/v4/time/current", uri.getPath());
        // The printed name set must be exactly [jvq_param]: the version travels only inside the
        // encrypted value.
        assertEquals("[jvq_param]", uri.getQueryParameterNames().toString());
        assertEquals("version=" + net.encodedVersion, SecKeyServer.decryptParam(uri.getQueryParameter("jvq_param")));

        // Location key, latitude, longitude and caller tag; only the key and the tag are checked
        // after decryption.
        Map<String, String> rain = net.getPrecipitationPostParams("101010100", 39.9, 116.4, "widget");
        assertEquals("[jvq_param]", rain.keySet().toString());
        Map<String, String> plainRain = SecKeyServer.decryptParams(rain.get("jvq_param"));
        assertEquals("101010100", plainRain.get("locationKey"));
        assertEquals("widget", plainRain.get("cfrom"));

        Map<String, String> locate = net.getWeatherLocatePostParams("CN", "中国", "北京市", "", "北京", "海淀区",
                "101010100", 39.9, 116.4, "1", 2, "gps", null);
        // TreeSet sorts the keys, so the printed order does not depend on the map type.
        assertEquals("[jvq_param, jvq_sign]", new TreeSet<>(locate.keySet()).toString());
        Map<String, String> plain = SecKeyServer.decryptParams(locate.get("jvq_param"));
        // The city arrives percent-encoded inside the plaintext, not as the raw text passed in.
        assertEquals("%E5%8C%97%E4%BA%AC", plain.get("city"));
        assertEquals("39.9", plain.get("lat"));
        assertEquals("101010100", plain.get("locationKey"));
        assertTrue(SecKeyServer.verifySign(plain, locate.get("jvq_sign")));
        // Changing one signed value, lat from 39.9 to 40.0, must make the same signature fail.
        plain.put("lat", "40.0");
        assertFalse(SecKeyServer.verifySign(plain, locate.get("jvq_sign")));
    }

    @Test
    public void serverResponsesDecryptInBothPacketVersionsAndBadOnesAreRefused() throws Exception {
        NetUtils net = netUtils();
        String json = "{\"code\":0,\"data\":{\"condition\":\"晴\"}}";
        // false and true select the two packet versions; both must decode to the same JSON.
        assertEquals(json, net.decodeResponse(SecKeyServer.encryptResponse(json, false)));
        assertEquals(json, net.decodeResponse(SecKeyServer.encryptResponse(json, true)));

        SecurityKeyCipher cipher = WeatherProviderApplication.instance.getSecurityCipher();
        byte[] v1 = packet(SecKeyServer.encryptResponse(json, false));
        // Flipping the low bit of byte 20 of a first-version packet must make the cipher refuse it
        // with code 1000.
        v1[20] ^= 1;
        assertRefused(cipher, v1, 1000);

        // A version-4 packet with its packet field cleared and its key material replaced by a new
        // 256-bit EC public key; the cipher refuses it with -3.
        CryptoEntryV4 v4 = new CryptoEntryV4(packet(SecKeyServer.encryptResponse(json, true)));
        v4.packet = null;
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        v4.keyMaterial = ec.generateKeyPair().getPublic().getEncoded();
        assertRefused(cipher, v4.toBytes(), -3);
        // Through NetUtils the same refusal ends in an empty result instead of an exception.
        assertEquals("", net.decodeResponse(Base64.getUrlEncoder().encodeToString(v4.toBytes())));
    }

    @Test
    public void storedCoordinatesAndStreetRoundTrip() {
        NetUtils net = netUtils();
        String lat = net.encodeString("39.904211");
        String street = net.encodeString("长安街");
        assertNotEquals("39.904211", lat);
        assertNotEquals("长安街", street);
        // parseCoordinate decodes and parses in one step and must give back the exact double.
        assertEquals(39.904211, netUtils().parseCoordinate(lat), 0);
        assertEquals("长安街", netUtils().decodeString(street));
    }

    private static byte[] packet(String body) throws Exception {
        // Takes the text between the first :" and the last quote, the value of a body shaped like
        // {"key":"..."}, and URL-safe Base64-decodes it.
        String value = body.substring(body.indexOf(":\"") + 2, body.lastIndexOf('"'));
        return Base64.getUrlDecoder().decode(value);
    }

    private static void assertRefused(SecurityKeyCipher cipher, byte[] packet, int code) {
        try {
            // Encoded again as URL-safe Base64 without padding before it is passed to
            // decryptResponse.
            cipher.decryptResponse(Base64.getUrlEncoder().withoutPadding().encodeToString(packet));
            // Reached only if the bad packet decrypted.
            fail("decrypted a bad packet");
        } catch (SecurityKeyException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
