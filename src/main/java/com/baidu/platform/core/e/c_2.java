/*
 * Builds a POI detail share request whose only parameter, url, is a mobile detail page address for
 * the option's uid; the endpoint comes from the config's p().
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;

public class c_2 extends com.baidu.platform.base.e {

    public c_2(PoiDetailShareURLOption option) {
        a(option);
    }

    @Override
    public String a(com.baidu.platform.domain.c_2 config) {
        return config.p();
    }

    private void a(PoiDetailShareURLOption option) {
        // Device info from HttpClient is appended last, after smsf=3.
        String url = "http://wapmap.baidu.com/s?"
                + "tn=" + "Detail" + "&pid="
                + option.mUid + "&smsf=3"
                + HttpClient.getPhoneInfo();
        a.a("url",url);
        b(false);
        a(false);
    }

}
