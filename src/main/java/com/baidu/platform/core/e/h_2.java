/*
 * Entry point for share-URL searches. Each request method pairs a parameter builder for its option
 * with a response handler tagged by search type. It then passes both, with the current listener,
 * to the inherited a(...) and returns that call's result. Location and POI detail shares use f_2
 * handlers, while route shares use d_2.
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;
import com.baidu.mapapi.search.share.RouteShareURLOption;
import com.baidu.platform.base.SearchType;

public class h_2 extends com.baidu.platform.base.a_2 implements
        a_2 {

    /**
     * Null until a listener is registered, and null again after a() clears it.
     */
    OnGetShareUrlResultListener b = null;

    @Override
    public void a() {
        a.lock();
        this.b = null;
        a.unlock();
    }

    @Override
    public void a(OnGetShareUrlResultListener listener) {
        a.lock();
        this.b = listener;
        a.unlock();
    }

    @Override
    public boolean a(LocationShareURLOption option) {
        com.baidu.platform.base.d_2 request = new f_2();
        request.a(SearchType.LOCATION_SEARCH_SHARE);
        return a(new b_2(option), b, request);

    }

    @Override
    public boolean a(PoiDetailShareURLOption option) {
        com.baidu.platform.base.d_2 request = new f_2();
        request.a(SearchType.POI_DETAIL_SHARE);
        return a(new c_2(option), b, request);
    }

    @Override
    public boolean a(RouteShareURLOption option) {
        com.baidu.platform.base.d_2 request = new d_2();
        request.a(SearchType.ROUTE_PLAN_SHARE);
        return a(new e(option), b, request);
    }

}
