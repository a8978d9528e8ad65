/*
 * Keeps a view's horizontal indent in line with a responsive grid. It turns the current responsive
 * state, the split-screen flags, card style and an offset into one pixel value, and writes it to
 * both sides as padding (indent type 0) or as margins (type 1). Most setters compare the new value
 * with the stored one and, on change, call updateGridIndent. That method uses the ROM, OS version,
 * manifest metadata and system support to apply getGridIndent through refreshViewIndent, restore
 * the original values through resetIndent, or do nothing. mView, context and mGridRule are read
 * but never assigned here, so they must be set before any setter or callback runs.
 */
package app.vgrid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.h_2;
import com.torviria.core.utils.i;
import com.torviria.core.utils.m_2;
import display.DisplayUtils;
import gridrule.GridRule;
import gridrule.GridRuleManager;
import app.scroll.AttachStateListener;
import system.AppUtils;
import window.MultiWindowUtils;

import java.lang.reflect.Method;

public final class GridDelegate implements GridIndentDelegate, ResponsiveStateListener {
    private static final String TAG = "responsive_6.0.0.7_VGridDelegate";

    /**
     * Reflection handles for the system properties getter, resolved on first need in
     * isSystemIndentSupport and shared by every instance.
     */
    public static Class sSystemPropertiesClass;
    public static Method sGetMethod;
    /**
     * Null until the first lookup; afterwards it holds the property text or "unknown".
     */
    public static String sIsSupportIndent;
    public static boolean sManifestUseIndentDefault;
    /**
     * -1 means the manifest flag is unresolved. isManifestUseIndentDefault sets it to 1 only when
     * the metadata holds no usable value, and later calls then return the cached flag, which is
     * false by default.
     */
    public static int sManifestState = -1;
    /**
     * Support result from the last updateGridIndent pass that reached the change check; a
     * difference forces a refresh or reset even while grid indent is off.
     */
    public boolean mLastSystemIndentSupport;
    public boolean mIsWideScreen;
    public boolean mIsUseFullColumn;
    public int mFullColumnIndent;
    public BaseStateManager mBaseStateManager;
    public View mView;
    public Context context;
    public boolean mIsGridIndent;
    public boolean mIsSplitScreen;
    /**
     * While -1, onResponsiveLayout derives split-screen from multi-window mode. setSplitScreen
     * replaces it with the view id plus 2, after which the flag comes only from the setters.
     */
    public long mSplitScreenId;
    public int mCustomDefaultIndent;
    /**
     * 0 writes the indent as padding and 1 as left and right margins; any other value is neither
     * applied nor reset.
     */
    public int mIndentType = 0;
    /**
     * 0 adds column widths, and in the multi-column branch gutters, to the margin; any other value
     * uses the margin alone.
     */
    public int mIndentStyle;
    /**
     * Values that resetIndent writes back: padding for type 0, margins for type 1.
     */
    public int mOriginalLeft;
    public int mOriginalRight;
    public int mOriginalMarginLeft;
    public int mOriginalMarginRight;
    public ResponsiveState mResponsiveState;
    /**
     * When non-null, replaces whatever state the responsive callbacks pass in.
     */
    public ResponsiveState mCusResponsiveState;
    /**
     * Subtracted from every computed indent before it is returned.
     */
    public int mOffset;
    public boolean mIsCardStyle;
    public int mMinIndent;
    public GridRuleManager mGridRule;
    public int mExtraMargin;
    public int mExtraPadding;
    public boolean mIsDisplayCutout;
    public boolean mIsUseDisplayCutout;
    public boolean mIsLeftSplitScreen;
    /**
     * Zero keeps the narrower unfolded margins (20 or 22 dp); any other value selects the wider
     * ones (24 or 26 dp).
     */
    public int mFoldPageMargin;
    public AttachStateListener mAttachStateListener;

    /**
     * Reads the application meta-data (flag 128 asks the package manager to include it) and parses
     * the value's text with Boolean.parseBoolean, so any text other than "true" in any case gives
     * false. Exceptions are logged and the cached value is returned.
     */
    public static boolean isManifestUseIndentDefault(Context context) {
        if (sManifestState != -1) {
            return sManifestUseIndentDefault;
        }
        try {
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (metaData != null) {
                Object value = metaData.get("torviria.gridIndent.useGridIndentDefault");
                if (value != null) {
                    String text = value.toString();
                    if (!TextUtils.isEmpty(text)) {
                        sManifestUseIndentDefault = Boolean.parseBoolean(text);
                        i.f("getIsManifestUseIndentDefault : " + sManifestUseIndentDefault);
                        return sManifestUseIndentDefault;
                    }
                }
            }
            // Reached only when the meta-data is missing, the key is absent or its text is empty.
            sManifestState = 1;
        } catch (Exception e) {
            if (i.a) {
                i.e(TAG, "getIsManifestUseIndentDefault error = ", e);
            }
        }
        return sManifestUseIndentDefault;
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return this.mBaseStateManager;
    }

    @Override
    public void setCustomDefaultIndent(int indent) {
        // The equality check skips a relayout when the value is unchanged.
        if (this.mCustomDefaultIndent != indent) {
            this.mCustomDefaultIndent = indent;
            updateGridIndent();
        }
    }

    @Override
    public int getCustomDefaultIndent() {
        return this.mCustomDefaultIndent;
    }

    @Override
    public void setFoldPageMargin(int margin) {
        // Stored without a recompute; it takes effect at the next updateGridIndent.
        this.mFoldPageMargin = margin;
    }

    @Override
    public int getFoldPageMargin() {
        return this.mFoldPageMargin;
    }

    @Override
    public void setOffset(int offset) {
        if (this.mOffset != offset) {
            this.mOffset = offset;
            updateGridIndent();
        }
    }

    @Override
    public void setSplitScreen(boolean splitScreen) {
        if (this.mIsSplitScreen != splitScreen) {
            this.mIsSplitScreen = splitScreen;
            this.mSplitScreenId = this.mView.getId() + 2;
            updateGridIndent();
        }
        // Turning split screen off also clears the left-split flag, so no stale left-split state
        // survives.
        if (!splitScreen) {
            this.mIsLeftSplitScreen = splitScreen;
        }
    }

    @Override
    public void setLeftSplitScreen(boolean leftSplitScreen) {
        if (this.mIsLeftSplitScreen != leftSplitScreen) {
            this.mIsLeftSplitScreen = leftSplitScreen;
            // Left split implies split screen, so turning it off clears both flags.
            this.mIsSplitScreen = leftSplitScreen;
            updateGridIndent();
        }
    }

    @Override
    public void setIndentStyle(int style) {
        if (this.mIndentStyle != style) {
            // Runs before the change so the view returns to its original values before the new
            // style is computed.
            resetIndent();
            this.mIndentStyle = style;
            updateGridIndent();
        }
    }

    @Override
    public void setIndentType(int type) {
        if (this.mIndentType != type) {
            // The reset runs while the old type is still set, so the old padding or margins are
            // restored before switching mechanisms. Otherwise padding and margins could both hold
            // an indent.
            resetIndent();
            this.mIndentType = type;
            updateGridIndent();
        }
    }

    @Override
    public int getIndentType() {
        return this.mIndentType;
    }

    @Override
    public void setGridIndentListener(GridIndentListener gridIndentListener) {
        updateGridIndent();
    }

    @Override
    public int getOffset() {
        return this.mOffset;
    }

    @Override
    public GridRule getGridRule() {
        return this.mGridRule.rule;
    }

    public final void updateGridIndent() {
        Context context = this.mView.getContext();
        // Acts only on a non-global ROM at version 15 or above, or when responsive behavior is
        // forced; in all other cases it just logs.
        if ((!AppUtils.isGlobalRom() && AppUtils.getRomVersion(context) >= 15.0f) || AppUtils.isResponsiveForced(context)) {
            // With the manifest default on and grid indent enabled but no system support, the
            // indent is still applied. getGridIndent then yields the custom default less the
            // offset.
            if (isManifestUseIndentDefault(this.context) && this.mIsGridIndent && !isSystemIndentSupport()) {
                if (i.a) {
                    i.b(TAG, this.mView + " isGridIndent: " + this.mIsGridIndent + ",isSystemIndentSupport:" + isSystemIndentSupport() + " don't respone refresh");
                }
                refreshViewIndent(this.mView);
                return;
            }
            if ((this.mIsGridIndent && isSystemIndentSupport()) || this.mLastSystemIndentSupport != isSystemIndentSupport()) {
                this.mLastSystemIndentSupport = isSystemIndentSupport();
                // If indent can't be closed or is enabled, it applies the indent when supported
                // and restores the originals otherwise. If it can be closed and is off, it
                // restores them.
                if (!AppUtils.supportCloseIndent() || this.mIsGridIndent) {
                    if (isSystemIndentSupport()) {
                        refreshViewIndent(this.mView);
                        return;
                    }
                    if (i.a) {
                        i.b(TAG, this.mView + " isSystemIndentSupport change reset");
                    }
                    resetIndent();
                    return;
                }
                if (i.a) {
                    i.b(TAG, this.mView + " close gridIndent, isSupport=" + isSystemIndentSupport());
                }
                resetIndent();
                return;
            }
            return;
        }
        if (i.a) {
            i.b(TAG, this.mView + " is not Over OS5.0, don't response refresh");
        }
    }

    @Override
    public boolean getIsDisplayCutout() {
        return this.mIsDisplayCutout;
    }

    @Override
    public void setUseDisplayCutout(boolean useDisplayCutout) {
        this.mIsUseDisplayCutout = useDisplayCutout;
        updateGridIndent();
    }

    /**
     * Checked in order: no system support gives the custom default; a wide full-column layout
     * gives mFullColumnIndent; otherwise the state type and layout choose the value.
     */
    @Override
    public int getGridIndent() {
        int indent;
        if (!isSystemIndentSupport()) {
            if (i.a) {
                i.b(TAG, "return default indent ,system don't support indent");
            }
            int defaultIndent = this.mCustomDefaultIndent;
            int offset = this.mOffset;
            // An offset larger than the default is ignored, not clamped: a default of 10 with an
            // offset of 16 returns 10.
            return defaultIndent >= offset ? defaultIndent - offset : defaultIndent;
        }
        // The full-column indent wins only when a display cutout is not both present and in use,
        // and the state type is neither 8 nor 2.
        if (this.mIsWideScreen && this.mIsUseFullColumn && (!this.mIsDisplayCutout || !this.mIsUseDisplayCutout)) {
            ResponsiveState fullColumnState = this.mResponsiveState;
            if (fullColumnState != null) {
                int fullColumnType = fullColumnState.stateType;
                if (fullColumnType != 8 && fullColumnType != 2) {
                    return this.mFullColumnIndent;
                }
            }
        }
        ResponsiveState responsiveState = this.mResponsiveState;
        if (responsiveState != null && responsiveState.gridLayout != null) {
            ResponsiveState responsiveState2 = this.mResponsiveState;
            IndentLayout indentLayout = responsiveState2.gridLayout;
            // The layout object belongs to the responsive state, so the card flag and the margins
            // written below persist in that state.
            indentLayout.cardStyle = this.mIsCardStyle;
            if (responsiveState2.stateType == 8) {
                if (i.a) {
                    i.b(TAG, "WindowStatus = " + this.mResponsiveState.windowStatus + "current = " + indentLayout);
                }
                // Only a window that is not split is handled here, with status bits 0xF0 clear or
                // status exactly 16. Status 256 passes the mask (256 & 0xF0 is 0) but takes the
                // default indent.
                if (!this.mIsSplitScreen && !this.mIsLeftSplitScreen && ((this.mResponsiveState.windowStatus & 0xF0) == 0 || this.mResponsiveState.windowStatus == 16)) {
                    if (this.mResponsiveState.windowStatus == 256) {
                        indent = getDefaultGridIndent();
                    } else {
                        // These values overwrite the state's layout, so later readers of that
                        // layout see 4 columns, gutter and spacing of 8, and a maximum width of
                        // 920.
                        indentLayout.columns = 4;
                        indentLayout.gutter = 8;
                        indentLayout.spacing = 8;
                        indentLayout.maxWidth = 920;
                        // Global ROM uses 22 dp, or 26 dp with a fold page margin; otherwise 20 dp
                        // or 24 dp. Card style decides whether cardMargin or margin receives it.
                        if (AppUtils.isGlobalRom()) {
                            if (this.mFoldPageMargin == 0) {
                                if (indentLayout.cardStyle) {
                                    indentLayout.cardMargin = 22;
                                } else {
                                    indentLayout.margin = 22;
                                }
                            } else if (indentLayout.cardStyle) {
                                indentLayout.cardMargin = 26;
                            } else {
                                indentLayout.margin = 26;
                            }
                        } else if (this.mFoldPageMargin == 0) {
                            if (indentLayout.cardStyle) {
                                indentLayout.cardMargin = 20;
                            } else {
                                indentLayout.margin = 20;
                            }
                        } else if (indentLayout.cardStyle) {
                            indentLayout.cardMargin = 24;
                        } else {
                            indentLayout.margin = 24;
                        }
                        if (this.mIndentStyle == 0) {
                            // At density 3, a 20 dp margin gives 60 px, and style 0 adds one
                            // column width.
                            indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin()) + indentLayout.getColumnWidth(indentLayout.windowWidth);
                        } else {
                            indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin());
                        }
                    }
                } else {
                    indent = getDefaultGridIndent();
                }
            } else {
                int stateType = this.mResponsiveState.stateType;
                // State types other than 1 and 4 are sized by column count unless the layout has 2
                // columns or a split is active.
                if (stateType != 1 && stateType != 4) {
                    int columns = indentLayout.columns;
                    if (columns != 2 && !this.mIsSplitScreen && !this.mIsLeftSplitScreen) {
                        if (columns == 4) {
                            if (this.mIsCardStyle) {
                                indentLayout.cardMargin = 30;
                            } else {
                                indentLayout.margin = 30;
                            }
                            if (this.mIndentStyle == 0) {
                                // Example at density 2: 30 dp margin is 60 px, plus a 100 px
                                // column, plus 8 dp gutter of 16 px, gives 176.
                                indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin()) + indentLayout.getColumnWidth(indentLayout.windowWidth) + DisplayUtils.getPxByDp(this.context, indentLayout.gutter);
                            } else {
                                indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin());
                            }
                        } else if (columns == 8) {
                            if (this.mIsCardStyle) {
                                indentLayout.cardMargin = 30;
                            } else {
                                indentLayout.margin = 30;
                            }
                            if (this.mIndentStyle == 0) {
                                // Eight columns add two column widths and two gutters to the
                                // margin; column counts other than 4 or 8 give 0.
                                indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin()) + (indentLayout.getColumnWidth(indentLayout.windowWidth) * 2) + (DisplayUtils.getPxByDp(this.context, indentLayout.gutter) * 2);
                            } else {
                                indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin());
                            }
                        } else {
                            indent = 0;
                        }
                    } else {
                        float f = 20.0f;
                        if (this.mIsLeftSplitScreen) {
                            if (!this.mIsCardStyle) {
                                f = 24.0f;
                            }
                            indent = DisplayUtils.getPxByDp(this.context, f);
                        } else if (this.mIsLeftSplitScreen || !this.mIsSplitScreen) {
                            indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin());
                        } else {
                            if (!this.mIsCardStyle) {
                                f = 30.0f;
                            }
                            indent = DisplayUtils.getPxByDp(this.context, f);
                        }
                    }
                } else if ((this.mResponsiveState.windowStatus & 0xF0) != 0) {
                    if (this.mIsDisplayCutout && this.mIsUseDisplayCutout) {
                        int minIndent = this.mMinIndent;
                        int pxByDp = DisplayUtils.getPxByDp(this.context, 10.0f);
                        Context context = this.mView.getContext();
                        indent = Math.max(minIndent, DisplayUtils.getDimensionPixelSize(context, h_2.b(context, "status_bar_height", "dimen", "android")) + pxByDp);
                    } else {
                        indent = getDefaultGridIndent();
                    }
                } else {
                    indent = DisplayUtils.getPxByDp(this.context, indentLayout.getMargin());
                }
            }
            // An indent of 60 with offset 16 returns 44; an indent of 10 returns 0 here, unlike
            // the fallback paths that keep the unchanged default.
            if (indent >= this.mOffset) {
                i.b(TAG, "gridIndent=" + indent + ",set customOffset=" + this.mOffset);
                int result = indent - this.mOffset;
                if (i.a) {
                    i.b(TAG, this.mView + " gridIndent=" + result);
                }
                return result;
            }
            return 0;
        }
        if (i.a) {
            i.b(TAG, "return default indent ,responsiveState error");
        }
        // Used when there is no responsive state or it carries no grid layout.
        int defaultIndent = this.mCustomDefaultIndent;
        int offset = this.mOffset;
        return defaultIndent >= offset ? defaultIndent - offset : defaultIndent;
    }

    @Override
    public void setGridIndent(boolean gridIndent) {
        if (this.mIsGridIndent != gridIndent) {
            this.mIsGridIndent = gridIndent;
            updateGridIndent();
        }
    }

    @Override
    public void setCardStyle(boolean cardStyle) {
        if (this.mIsCardStyle != cardStyle) {
            this.mIsCardStyle = cardStyle;
            updateGridIndent();
        }
    }

    @Override
    public void setFullColumn(boolean fullColumn) {
        // Without full-column support the call returns before storing the flag.
        if (!AppUtils.supportFullColumn(this.mView.getContext())) {
            return;
        }
        this.mIsUseFullColumn = fullColumn;
        // Enabling writes mFullColumnIndent directly instead of going through getGridIndent;
        // disabling recomputes the indent or restores the originals.
        if (fullColumn) {
            int type = this.mIndentType;
            if (type == 0) {
                View view = this.mView;
                view.setPadding(this.mFullColumnIndent, view.getPaddingTop(), this.mFullColumnIndent, this.mView.getPaddingBottom());
                return;
            }
            if (type != 1) {
                return;
            }
            try {
                // Layout params that aren't margin params, or are null, throw here; the exception
                // is caught and logged.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.mView.getLayoutParams();
                int fullColumnIndent = this.mFullColumnIndent;
                marginLayoutParams.leftMargin = fullColumnIndent;
                marginLayoutParams.rightMargin = fullColumnIndent;
                this.mView.setLayoutParams(marginLayoutParams);
                return;
            } catch (Exception e) {
                i.e(TAG, "setFullColumn margin error:", e);
                return;
            }
        }
        if (this.mIsGridIndent) {
            updateGridIndent();
        } else {
            resetIndent();
        }
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState responsiveState) {
        this.mCusResponsiveState = responsiveState;
        if (i.a) {
            i.b(TAG, this.mView + " setCustomResponsiveState " + this.mCusResponsiveState);
        }
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return this.mResponsiveState;
    }

    @Override
    public Activity getResponsiveSubject() {
        return m_2.b(this.mView.getContext());
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        if (this.mCusResponsiveState != null) {
            this.mResponsiveState = this.mCusResponsiveState;
        } else {
            this.mResponsiveState = responsiveState;
        }
        if (i.a) {
            i.b(TAG, this.mView + " onBindResponsive " + this.mResponsiveState + ",mCusResponsiveState=" + this.mCusResponsiveState);
        }
        updateGridIndent();
        // The grid rule is applied after the indent update, using the configuration from the
        // delegate's own context resources.
        applyResponsive(this.context.getResources().getConfiguration(), this.mResponsiveState);
    }

    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState) {
        if (this.mCusResponsiveState != null) {
            this.mResponsiveState = this.mCusResponsiveState;
        } else {
            this.mResponsiveState = responsiveState;
        }
        if (this.mSplitScreenId == -1) {
            this.mIsSplitScreen = MultiWindowUtils.isInMultiWindowMode(this.mView.getContext());
        }
        if (i.a) {
            i.b(TAG, this.mView + " onResponsiveLayout " + this.mResponsiveState + ",mCusResponsiveState=" + this.mCusResponsiveState);
        }
        // Recomputed before updateGridIndent so the full-column check in getGridIndent sees the
        // new screen class.
        this.mIsWideScreen = isWideScreenLayout();
        updateGridIndent();
        applyResponsive(configuration, this.mResponsiveState);
    }

    public final boolean applyResponsive(Configuration configuration, ResponsiveState responsiveState) {
        return this.mGridRule.apply(configuration, responsiveState);
    }

    /**
     * Global ROM uses 22 dp with card style or 26 dp without; other ROMs use 20 dp or 24 dp.
     */
    public final int getDefaultGridIndent() {
        if (AppUtils.isGlobalRom()) {
            return DisplayUtils.getPxByDp(this.context, this.mIsCardStyle ? 22.0f : 26.0f);
        }
        return DisplayUtils.getPxByDp(this.context, this.mIsCardStyle ? 20.0f : 24.0f);
    }

    public final boolean isWideScreenLayout() {
        View view = this.mView;
        if (view != null && AppUtils.supportFullColumn(view.getContext())) {
            int widthPadSmall = DisplayUtils.getWidthPadSmall(this.mView.getContext());
            // ratio of the current density to the device's default density
            float densityScale = this.mView.getContext().getResources().getDisplayMetrics().density / (DensityUtils.getDefaultDensityDpi() / 160.0f);
            // For example, a default density dpi of 480 is a factor of 3.0; a current density of
            // 3.6 gives a scale of 1.2, so a pad at width class 4 counts as wide.
            return (AppUtils.isPad() && densityScale >= 1.2f && widthPadSmall >= 4) || widthPadSmall >= 5
                    || (AppUtils.isDeviceType("foldable") && densityScale >= 1.1f && widthPadSmall >= 4);
        }
        return false;
    }

    /**
     * A global ROM needs an OS version above 6.0. Elsewhere, a version above 15.1, a tablet or a
     * pad is supported outright. Otherwise a state that is not type 8 is supported, and the rest
     * depends on the indent version read from system properties.
     */
    public final boolean isSystemIndentSupport() {
        if (AppUtils.isGlobalRom()) {
            return AppUtils.getOsVersion() > 6.0f;
        }
        if (!(AppUtils.getOsVersion() > 15.1) && !AppUtils.isDeviceType("tablet") && !AppUtils.isPad()) {
            ResponsiveState responsiveState = this.mResponsiveState;
            if (responsiveState != null && responsiveState.stateType != 8) {
                if (i.a) {
                    i.b(TAG, "isSystemIndentSupport is not FOLDABLE_UNFOLD=true");
                }
                return true;
            }
            float indentVersion = 1.0f;
            if (sIsSupportIndent == null) {
                // Set before the lookup, so after a reflection failure (which returns true once)
                // later calls skip the lookup and fall back to version 1.0.
                sIsSupportIndent = "unknown";
                try {
                    // the indent version is read once from the system properties
                    if (sGetMethod == null) {
                        sSystemPropertiesClass = Class.forName("android.os.SystemProperties");
                        sGetMethod = sSystemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
                    }
                    sIsSupportIndent = (String) sGetMethod.invoke(sSystemPropertiesClass, "ro.vivo.os.indent_version", "unknown");
                } catch (Exception e) {
                    i.b(TAG, "get(<String>), e = " + e);
                    return true;
                }
                if (i.a) {
                    i.b(TAG, "sIsSupportIndent init=" + sIsSupportIndent);
                }
            }
            if (i.a) {
                i.b(TAG, "isSystemIndentSupport sIsSupportIndent=" + sIsSupportIndent);
            }
            if (!TextUtils.equals(sIsSupportIndent, "unknown")) {
                try {
                    indentVersion = Float.valueOf(sIsSupportIndent);
                } catch (NumberFormatException e) {
                    // keep the default version
                }
            }
            // A property of "5.0" gives false, while "6" on OS 15 gives true; unreadable or
            // unparsable text stays at 1.0 and gives false.
            return AppUtils.getOsVersion() >= 15.0f && indentVersion >= 5.1f;
        }
        if (i.a) {
            i.b(TAG, "isSystemIndentSupport is over os6.0=true");
        }
        return true;
    }

    /**
     * Applies the same value to both sides and keeps top and bottom padding; indent types other
     * than 0 and 1 change nothing.
     */
    public final void refreshViewIndent(View view) {
        int gridIndent = getGridIndent();
        if (i.a) {
            ResponsiveState responsiveState = this.mResponsiveState;
            if (responsiveState != null && responsiveState.gridLayout != null) {
                i.b(TAG, view + " refreshIndent gridLayout=" + this.mResponsiveState.gridLayout + ",windowWidth=" + this.mResponsiveState.gridLayout.windowWidth + ",isDisplayCutout=" + this.mIsDisplayCutout + ",isSplitScreen=" + this.mIsSplitScreen + ",isLeftSplitScreen=" + this.mIsLeftSplitScreen + ",density=" + Resources.getSystem().getDisplayMetrics().density + ",mIsCardStyle=" + this.mIsCardStyle + ",getIndentType=" + this.mIndentType + ",mFoldPageMargin=" + this.mFoldPageMargin + ",mUseFullColumn=" + this.mIsUseFullColumn + "," + this.mIsWideScreen);
            }
        }
        int type = this.mIndentType;
        if (type == 0) {
            view.setPadding(gridIndent, view.getPaddingTop(), gridIndent, view.getPaddingBottom());
            return;
        }
        if (type != 1) {
            return;
        }
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.rightMargin = gridIndent;
            marginLayoutParams.leftMargin = gridIndent;
            view.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {
            i.e(TAG, "refreshViewIndent error: ", e);
        }
    }

    /**
     * Restores the stored originals with the current indent type, so callers must reset before
     * changing the type.
     */
    public final void resetIndent() {
        int type = this.mIndentType;
        if (type == 0) {
            View view = this.mView;
            view.setPadding(this.mOriginalLeft, view.getPaddingTop(), this.mOriginalRight, this.mView.getPaddingBottom());
            return;
        }
        if (type != 1) {
            return;
        }
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.mView.getLayoutParams();
            marginLayoutParams.leftMargin = this.mOriginalMarginLeft;
            marginLayoutParams.rightMargin = this.mOriginalMarginRight;
            this.mView.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {
            i.e(TAG, "resetIndent margin error:", e);
        }
    }
}
