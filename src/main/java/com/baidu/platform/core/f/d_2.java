/*
 * Builds suggestion search parameters from the option: keyword, city, an optional location, the
 * city limit, a fixed source and JSON output. The endpoint comes from the config's d().
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapsdkplatform.comapi.util.CoordTrans;
import com.baidu.platform.base.e;

public class d_2 extends e {
    public d_2(SuggestionSearchOption option) {
        a(option);
    }

    @Override
    public String a(com.baidu.platform.domain.c_2 config) {
        return config.d();
    }

    private void a(SuggestionSearchOption option) {
        a.a("q", option.mKeyword);
        a.a("region", option.mCity);
        // When the option has no location, the location parameter is left out entirely.
        if (option.mLocation != null) {
            LatLng llOri = option.mLocation;
            LatLng ll = new LatLng(llOri.latitude, llOri.longitude);
            // Coordinates set as GCJ02 are converted to Baidu coordinates before sending; other
            // coordinate types are sent as given.
            if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
                ll = CoordTrans.gcjToBaidu(ll);
            }
            a.a("location", ll.latitude + "," + ll.longitude);
        }
        a.a("city_limit", option.mCityLimit ? "true" : "false");
        a.a("from", "android_map_sdk");
        a.a("output", "json");
    }
}
