/*
 * Fills a location share request with query type cs and the location's point, name and snippet;
 * the endpoint comes from the config's q().
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.search.share.LocationShareURLOption;

public class b_2 extends com.baidu.platform.base.e {

    public b_2(LocationShareURLOption option) {
        a(option);
    }

    @Override
    public String a(com.baidu.platform.domain.c_2 config) {
        return config.q();
    }

    private void a(LocationShareURLOption option) {
        a.a("qt", "cs");
        Point p = CoordUtil.ll2point(option.mLocation);
        // The point's x and y are joined by a pipe, so a point (12, 34) gives 12|34.
        a.a("geo", p.x + "|" + p.y);
        a.a("t", option.mName);
        a.a("cnt", option.mSnippet);
        b(false);
        a(false);
    }
}
