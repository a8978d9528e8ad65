/*
 * Name-based id mapping with memoization: for a valid id it takes the entry name, asks the
 * subclass for a target name through getTargetResName(), and resolves that name within the same
 * type and package. Hits are cached in targetResMap and misses in noTargetResMap, so after the
 * first lookup later calls for the same id are answered from the caches.
 */
package com.torviria.resmap.map;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.torviria.core.utils.LogUtils;
import com.torviria.resmap.attr.ParserUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseResMapHelper implements MapInterface {
    private static final String TAG = "BaseResMap";
    private final SparseIntArray targetResMap = new SparseIntArray();
    private final Set<Integer> noTargetResMap = new HashSet<>();

    /**
     * Subclasses override this to switch mapping off; when false every id is returned unchanged
     * and nothing is cached.
     */
    public boolean enableMap() {
        return true;
    }

    @Override
    public final int getMapId(Resources res, int originId) {
        if (!enableMap()) {
            return originId;
        }
        if (!ParserUtil.isValidResId(originId)) {
            return originId;
        }
        if (noTargetResMap.contains(originId)) {
            return originId;
        }
        // SparseIntArray returns 0 for absent keys, and 0 is never a real resource id, so 0 here
        // means not cached yet.
        int mapId = targetResMap.get(originId);
        if (mapId != 0) {
            return mapId;
        }
        String origin = res.getResourceEntryName(originId);
        String target = getTargetResName(origin);
        if (TextUtils.isEmpty(target)) {
            noTargetResMap.add(originId);
            return originId;
        }
        // E.g. a drawable "bg" with target "bg_4_pad": getIdentifier looks up drawable/bg_4_pad in
        // the original's package and returns 0 when absent, which is then cached as a miss.
        int targetId = res.getIdentifier(target, res.getResourceTypeName(originId), res.getResourcePackageName(originId));
        if (targetId != 0) {
            mapId = targetId;
            targetResMap.put(originId, mapId);
        } else {
            noTargetResMap.add(originId);
            mapId = originId;
        }
        if (LogUtils.isDebug) {
            LogUtils.logD(TAG, "getMapId(), resName:" + origin + ", target:" + target + ",  find?:" + (mapId != originId));
        }
        return mapId;
    }

    public abstract String getTargetResName(String origin);
}
