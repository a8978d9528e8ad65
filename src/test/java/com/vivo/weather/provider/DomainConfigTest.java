/*
 * Writes an oem domains file under the working directory with a weather_cfg_key entry. It then
 * checks that ConfigManager returns that value as the domain and that NetUtils builds the current
 * and cfg URLs on it with the app's country code. The After method deletes the file and its
 * directories again.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;

import app.domain.ConfigManager;
import app.weather.parse.AppSettings;
import app.weather.parse.NetUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather server's domain from the device's oem domains file (working directory). */
@RunWith(RobolectricTestRunner.class)
public class DomainConfigTest {
    private final File oem = new File("oem");

    @After
    public void removeFile() {
        // Deleted innermost first, because File.delete fails on a directory that is not empty.
        new File(oem, "etc/domains/com.vivo.weather.provider").delete();
        new File(oem, "etc/domains").delete();
        new File(oem, "etc").delete();
        oem.delete();
    }

    @Test
    public void domainComesFromTheOemFileAndBuildsTheOverseasUrls() throws Exception {
        File file = new File(oem, "etc/domains/com.vivo.weather.provider");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"metadatas\":[{\"key\":\"weather_cfg_key\",\"value\":\"http://127.0.0.1:8089\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        ConfigManager manager = ConfigManager.getInstance();
        manager.secondary = null; // the repo list read by an earlier test of this run

        assertEquals("http://127.0.0.1:8089", manager.getDomain());
        String code = AppSettings.countryCode;
        // Code 2 gives the current URL with one countrycode parameter; code 1 gives the cfg URL,
        // which carries the code twice under two spellings.
        assertEquals("http://127.0.0.1:8089/wx/v1/current?countrycode=" + code, NetUtils.getWeatherUrl(2));
        assertEquals("http://127.0.0.1:8089/wx/v1/cfg?countryCode=" + code + "&countrycode=" + code,
                NetUtils.getWeatherUrl(1));
    }
}
