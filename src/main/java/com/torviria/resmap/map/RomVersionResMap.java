/*
 * Maps a resource whose entry name ends in a version suffix to a sibling carrying a different
 * version, by scanning neighbouring resource ids. The target suffix is built from a version number
 * ("_rom" or "_vos" for plain names, ".Rom" or ".Vos" for names containing a dot); getMapId()
 * compares the resource's own suffix with it and, if they differ, getTarget() walks ids upward or
 * downward through entries sharing the same base name. Hits and misses are cached per instance;
 * get() holds an instance for the merged version and getRealVer() one for the actual version, and
 * setDemesticPattern() switches which suffix patterns an instance accepts.
 */
package com.torviria.resmap.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.torviria.core.utils.LogUtils;
import com.torviria.resmap.attr.ParserUtil;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.display.util.AppUtils;

public class RomVersionResMap implements MapInterface {
    private final static String TAG = "vresmap_6.0.0.2";
    /**
     * Each instance keeps its own version and suffixes, so INSTANCE and INSTANCE_MERGED do not
     * affect each other.
     */
    private float sRomVersion;
    private String targetSuffix;
    private String styleTargetSuffix;
    /**
     * Suffix at the end of the name: two digits after "_rom", or one digit after "_vos" overseas,
     * optionally followed by "_" and one digit.
     */
    private String romPatternStr = AppUtils.isOverseas() ? "_vos\\d{1}(_\\d)?$" : "_rom\\d{2}(_\\d)?$";
    private Pattern romPattern = Pattern.compile(romPatternStr);
    //另外一份的产品图标rom版本适配
    private static String romPatternDemesticStr = "_rom\\d{2}(_\\d)?$";
    /**
     * Fixed non-overseas patterns, used overseas as a second chance while the demestic flag is
     * off.
     */
    private static Pattern romPatternDemestic = Pattern.compile(romPatternDemesticStr);

    private String styleRomPatternStr = AppUtils.isOverseas() ? "\\.Vos\\d{1}(_\\d)?$" : "\\.Rom\\d{2}(_\\d)?$";
    private Pattern styleRomPattern = Pattern.compile(styleRomPatternStr);
    //另外一份的产品主题版本适配
    private static String stylePatternDemesticStr = "\\.Rom\\d{2}(_\\d)?$";
    private static Pattern stylePatternDemestic = Pattern.compile(stylePatternDemesticStr);

    /**
     * Two separate lazily created instances, each with its own caches and patterns.
     */
    private static volatile RomVersionResMap INSTANCE_MERGED = null;
    private static volatile RomVersionResMap INSTANCE = null;
    private final SparseIntArray targetResMap = new SparseIntArray();
    private final Set<Integer> noTargetResMap = new HashSet<>();
    private boolean mIsDemesticPattern;

    public RomVersionResMap(float romVer) {
        sRomVersion = romVer;
        String version = String.valueOf(romVer);
        // Dots in the version's decimal string become underscores, e.g. 14.0f gives "_rom14_0"
        // and, overseas, 4.5f gives "_vos4_5".
        targetSuffix = (AppUtils.isOverseas() ? "_vos" : "_rom") + version.replace('.', '_');
        styleTargetSuffix = (AppUtils.isOverseas() ? ".Vos" : ".Rom") + version.replace('.', '_');
        LogUtils.logI(TAG, "RomVersionResMap<>(), romVer:" + targetSuffix);
    }


    /**
     * 目标版本后缀大于传入的后缀则返回true，小于为false，相等则返回null
     */
    private Boolean findBigger(String romCurrentSuffix, boolean isStyle) {
        String realTargetSuffix = isStyle ? styleTargetSuffix : targetSuffix;
        // Plain string comparison, not numeric: "_rom14_0" against "_rom13_0" is positive, so true
        // means the search goes up; "_rom14_0" against "_rom14" is also positive because the
        // shorter string is a prefix.
        int cpr = realTargetSuffix.compareTo(romCurrentSuffix);
        if (LogUtils.isDebug) {
            LogUtils.logI(TAG, "findBigger(), currentSuffix:" + romCurrentSuffix + ", targetSuffix:" + realTargetSuffix + "  compare:" + cpr);
        }
        if (cpr > 0) {
            return true;
        } else if (cpr == 0) {
            return null;
        }
        return false;
    }


    public static RomVersionResMap get(Context context) {
        // Double-checked creation under the class lock; the merged version is read only at first
        // creation, so later contexts do not change it.
        if (INSTANCE_MERGED == null) {
            synchronized (RomVersionResMap.class) {
                if (INSTANCE_MERGED == null) {
                    INSTANCE_MERGED = new RomVersionResMap(AppUtils.getMergedRomVersion(context));
                }
            }
        }
        return INSTANCE_MERGED;
    }

    public static RomVersionResMap getRealVer() {
        // Same lazy creation with AppUtils.getRomVersion(), sharing the class lock with get() but
        // holding a separate instance.
        if (INSTANCE == null) {
            synchronized (RomVersionResMap.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RomVersionResMap(AppUtils.getRomVersion());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 实际查找新的rom系统图标，逻辑是从id的位置向上或向下逐个查找，往上查则继续往上查，直到没有或者版本没有变化（变化后则停止在上一个查找到的id上）
     */
    private int getTarget(Resources res, int originId, String baseName, Boolean findBigger, boolean isStyle) {
        // These patterns tie a candidate to the same base name followed by a version suffix; the
        // search patterns below extract only the suffix for comparison.
        Pattern currentPattern = isStyle ? Pattern.compile(baseName + styleRomPatternStr) : Pattern.compile(baseName + romPatternStr);
        Pattern currentPatternDemestic = isStyle ? Pattern.compile(baseName + stylePatternDemesticStr) : Pattern.compile(baseName + romPatternDemesticStr);
        Pattern searchPattern = isStyle ? styleRomPattern : romPattern;
        Pattern searchPatternDemestic = isStyle ? stylePatternDemestic : romPatternDemestic;
        // lastIndex holds the best id so far and starts at originId, so returning it unchanged
        // tells getMapId() no better variant exists.
        int lastIndex = originId;
        int index = originId;
        // Relies on versioned siblings having adjacent ids; the walk stops at the first id that
        // does not exist or whose name lacks the base name plus a version suffix.
        while (true) {
            if (findBigger) {
                index++;
            } else {
                index--;
            }
            try {
                String resName = res.getResourceEntryName(index);
                Matcher curBaseNameMatcher = currentPattern.matcher(resName);
                Matcher curBaseNameMatcherDemestic = currentPatternDemestic.matcher(resName);
                // Overseas with the demestic flag off, a name carrying the non-overseas suffix
                // also counts as a sibling.
                if (!(curBaseNameMatcher.find() || (AppUtils.isOverseas() && !mIsDemesticPattern && curBaseNameMatcherDemestic.find()))) {
                    return lastIndex;
                }
                Matcher matcher = searchPattern.matcher(resName);
                if (!matcher.find()) {
                    if (AppUtils.isOverseas() && !mIsDemesticPattern) {
                        matcher = searchPatternDemestic.matcher(resName);
                        if (!matcher.find()) {
                            return lastIndex;
                        }
                    } else {
                        return lastIndex;
                    }
                }
                String romCurrentSuffix = matcher.group();
                Boolean b = findBigger(romCurrentSuffix, isStyle);
                if (LogUtils.isDebug) {
                    LogUtils.logI(TAG, "getTarget(), bigger:" + b + ", findBigger:" + findBigger + "  current:" + resName);
                }
                // Trace with target "_rom14_0" going up from "icon_rom12": "icon_rom13" compares
                // bigger, becomes lastIndex and the walk continues; "icon_rom14_0" compares equal
                // and is returned at once; if "icon_rom15" came first the result flips and the
                // last id below the target is returned. Going down, the first entry below the
                // target is returned directly.
                if (b == null) {
                    return index;
                } else if (b.equals(findBigger)) {
                    lastIndex = index;
                } else {
                    if (findBigger) {
                        return lastIndex;
                    }
                    return index;
                }
            } catch (Resources.NotFoundException e) {
                return lastIndex;
            }

        }
    }


    @Override
    public int getMapId(Resources res, int originId) {

        if (LogUtils.isDebug) {
            try {
                String resName = res.getResourceName(originId);
                LogUtils.logD(TAG, "resName=" + resName + ",resId=" + Integer.toHexString(originId) + ",mIsDemesticPattern=" + mIsDemesticPattern);
            } catch (Exception e) {
                LogUtils.logD(TAG, "resName error=" + Integer.toHexString(originId));
            }
        }

        // Non-overseas builds with a version below 10 skip mapping entirely, before any cache is
        // consulted.
        if (sRomVersion < 10 && !AppUtils.isOverseas()) {
            if (LogUtils.isDebug) {
                LogUtils.logD(TAG, "sRomVersion=" + sRomVersion);
            }
            return originId;
        }

        if (!ParserUtil.isValidResId(originId)) {
            return originId;
        }
        if (noTargetResMap.contains(originId)) {
            return originId;
        }
        // SparseIntArray returns 0 for absent keys, and no real resource id is 0.
        int mapId = targetResMap.get(originId);
        if (mapId != 0) {
            return mapId;
        }

        String origin = res.getResourceEntryName(originId);
        // A dot in the entry name selects the style suffixes (".Rom" or ".Vos") instead of the
        // underscore ones.
        boolean isStyleDrawable = origin.contains(".");
        Matcher matcher = isStyleDrawable ? styleRomPattern.matcher(origin) : romPattern.matcher(origin);
        if (!matcher.find()) {
            // Overseas with the demestic flag off, the non-overseas suffix is tried before the
            // name is cached as a miss.
            if (AppUtils.isOverseas() && !mIsDemesticPattern) {
                matcher = isStyleDrawable ? stylePatternDemestic.matcher(origin) : romPatternDemestic.matcher(origin);
                if (!matcher.find()) {
                    noTargetResMap.add(originId);
                    LogUtils.logD(TAG, "getMapId(), resName:" + origin + ", isStyle:" + isStyleDrawable + ", no match.");
                    return originId;
                }
            } else {
                noTargetResMap.add(originId);
                LogUtils.logD(TAG, "getMapId(), resName:" + origin + ", isStyle:" + isStyleDrawable + ", no match.");
                return originId;
            }
        }
        String romCurrentSuffix = matcher.group();
        // Every occurrence of the suffix text is removed, e.g. "icon_rom12" gives base "icon".
        String baseName = origin.replace(romCurrentSuffix, "");

        Boolean findBigger = findBigger(romCurrentSuffix, isStyleDrawable);

        if (LogUtils.isDebug) {
            LogUtils.logD(TAG, "getMapId(), resName:" + origin + ", findBigger:" + findBigger);
        }
        // An equal suffix means the resource already carries the target version, so it is cached
        // as a miss.
        if (findBigger == null) {
            noTargetResMap.add(originId);
            return originId;
        }

        int targetId = getTarget(res, originId, baseName, findBigger, isStyleDrawable);
        if (targetId == originId) {
            noTargetResMap.add(originId);
            mapId = originId;
        } else {
            // A candidate is accepted only when its resource type matches the original's;
            // otherwise the original is kept and cached as a miss.
            String originType = res.getResourceTypeName(originId);
            String targetType = res.getResourceTypeName(targetId);
            if (Objects.equals(originType, targetType)) {
                mapId = targetId;
                targetResMap.put(originId, mapId);
            } else {
                noTargetResMap.add(originId);
                mapId = originId;
            }

        }
        if (LogUtils.isDebug) {
            LogUtils.logD(TAG, "getMapId(), resName:" + origin + ", target:" + res.getResourceEntryName(mapId) + ",  find?:" + (mapId != originId));
        }

        return mapId;
    }

    @Override
    public void setDemesticPattern(boolean isDemestic) {
        // Rewrites this instance's patterns only.
        // romPatternDemestic and stylePatternDemestic stay fixed.
        if (mIsDemesticPattern == isDemestic) {
            return;
        }
        // Demestic on forces the non-overseas patterns; off restores the choice made at
        // construction from AppUtils.isOverseas(). The caches are kept, so ids already resolved
        // keep their earlier result.
        mIsDemesticPattern = isDemestic;
        String romDefaultPatternStr = "_rom\\d{2}(_\\d)?$";
        String styleRomDefaultPatternStr = "\\.Rom\\d{2}(_\\d)?$";
        if (isDemestic) {
            romPatternStr = romDefaultPatternStr;
            romPattern = Pattern.compile(romDefaultPatternStr);
            styleRomPatternStr = styleRomDefaultPatternStr;
            styleRomPattern = Pattern.compile(styleRomDefaultPatternStr);
        } else {
            romPatternStr = AppUtils.isOverseas() ? "_vos\\d{1}(_\\d)?$" : "_rom\\d{2}(_\\d)?$";
            romPattern = Pattern.compile(romPatternStr);
            styleRomPatternStr = AppUtils.isOverseas() ? "\\.Vos\\d{1}(_\\d)?$" : "\\.Rom\\d{2}(_\\d)?$";
            styleRomPattern = Pattern.compile(styleRomPatternStr);
        }
    }

}
