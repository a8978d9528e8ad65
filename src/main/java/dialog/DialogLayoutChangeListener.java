/*
 * Resizes the dialog's button scroll area when the dialog background changes height or top
 * position. On such a change it first records the original button area height. It then splits the
 * available height between the top scroll view and the button scroll view, depending on whether
 * the top content, the buttons, or both can scroll. Sizes are applied through
 * setButtonScrollHeight, which keeps them between the minimum and original button heights, and the
 * branches rely on the scroll flags that ScrollStateListener sets.
 */
package dialog;

import android.view.View;

import com.torviria.core.utils.i;

public final class DialogLayoutChangeListener implements View.OnLayoutChangeListener {
    public final DialogController controller;

    public DialogLayoutChangeListener(DialogController c) {
        this.controller = c;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int layoutHeight = bottom - top;
        // Layouts that keep the same height and top are ignored, so the relayouts caused by the
        // resizing below repeat this work only if they move or resize the background.
        if (layoutHeight != oldBottom - oldTop || top != oldTop) {
            i.b("VDialog/VController", "dialogBackgroundLayout onLayoutChange layoutHeight = " + layoutHeight);
            if (this.controller.topScrollView != null && this.controller.bottomScrollView != null) {
                // The first measured button height becomes the upper bound used by
                // setButtonScrollHeight.
                if (this.controller.originButtonHeight <= 0) {
                    this.controller.originButtonHeight = this.controller.bottomScrollView.getMeasuredHeight();
                    i.b("VDialog/VController", "originButtonHeight = " + this.controller.originButtonHeight);
                }
                // Nothing is resized when the buttons started out shorter than the minimum height,
                // or when neither scroll view can scroll.
                if (this.controller.originButtonHeight < this.controller.minButtonHeight || (!this.controller.topScrollable && !this.controller.bottomScrollable)) {
                    return;
                }

                int currentBottomHeight = this.controller.bottomScrollView.getVerticalScrollRange();
                int titleContentRange = this.controller.topScrollView.getVerticalScrollRange();
                int titleContentHeight = this.controller.topScrollView.getHeight();
                int buttonHeight = this.controller.bottomScrollView.getHeight();
                int totalHeight = titleContentHeight + buttonHeight;
                boolean debug = i.a;
                if (debug) {
                    i.b("VDialog/VController", "updateScrollViewState titleContentRange = " + titleContentRange
                            + ", titleContentHeight = " + titleContentHeight
                            + ", buttonHeight = " + buttonHeight
                            + ", totalHeight = " + totalHeight
                            + ", originButtonHeight = " + this.controller.originButtonHeight
                            + ", currentBottomHeight = " + currentBottomHeight);
                }

                // half is an even split of both areas. fallback gives the buttons what the top
                // content leaves over, but never less than half. Example: top height 500 with
                // scroll range 600 and button height 300 give total 800, half 400, remaining 100,
                // and fallback max(400, 200) = 400.
                int half = totalHeight / 2;
                int remaining = titleContentRange - titleContentHeight;
                int fallback = Math.max(half, buttonHeight - remaining);
                // Whenever the button scroll range differs from the stored original height, it
                // becomes the new original. A change in button content therefore resets the upper
                // bound before the branches below apply it.
                if (this.controller.originButtonHeight != currentBottomHeight) {
                    this.controller.originButtonHeight = currentBottomHeight;
                    this.controller.setButtonScrollHeight(currentBottomHeight);
                }
                // Only the top content scrolls. If it is no taller than the button area (allowing
                // one pixel of slack), the buttons get half when the top range exceeds half,
                // otherwise the fallback. A taller top area leaves the sizes unchanged.
                if (this.controller.topScrollable && !this.controller.bottomScrollable) {
                    if (titleContentHeight <= this.controller.originButtonHeight + 1) {
                        if (titleContentRange > half + 1) {
                            this.controller.setButtonScrollHeight(half);
                        } else {
                            this.controller.setButtonScrollHeight(fallback);
                        }
                    } else {
                        return;
                    }
                }
                if (!this.controller.topScrollable && this.controller.bottomScrollable) {
                    if (titleContentHeight <= this.controller.originButtonHeight + 1) {
                        // When the top content is no taller than the buttons, the buttons are
                        // sized to fit within the content layout's maximum height. Example:
                        // maxHeight 1000, top height 300 and original button height 800 sum to
                        // 1100, which is over the limit, so the buttons get 1000 - 300 = 700. With
                        // an original height of 600 they keep their full 600.
                        if (titleContentHeight <= buttonHeight + 1) {
                            int maxHeight = this.controller.contentLayout.getMaxHeight();
                            if (debug) {
                                i.b("VDialog/VController", "updateScrollViewState maxHeight = " + maxHeight);
                            }
                            // If the two areas already reach the maximum height, the sizes stay as
                            // they are.
                            if (totalHeight < maxHeight) {
                                if (titleContentHeight + this.controller.originButtonHeight < maxHeight) {
                                    this.controller.setButtonScrollHeight(this.controller.originButtonHeight);
                                    return;
                                }
                                this.controller.setButtonScrollHeight(maxHeight - titleContentHeight);
                            }
                            return;
                        } else if (titleContentRange > half + 1) {
                            this.controller.setButtonScrollHeight(half);
                        } else {
                            this.controller.setButtonScrollHeight(fallback);
                        }
                    } else {
                        // A top area taller than the original button height leaves the buttons at
                        // their original height.
                        this.controller.setButtonScrollHeight(this.controller.originButtonHeight);
                    }
                }
                // Both areas scroll. The split is applied only while the content layout is
                // measured within its maximum height, using the same half-or-fallback choice as
                // above.
                if (this.controller.topScrollable && this.controller.bottomScrollable && this.controller.contentLayout.getMeasuredHeight() <= this.controller.contentLayout.getMaxHeight()) {
                    if (titleContentRange > half + 1) {
                        this.controller.setButtonScrollHeight(half);
                    } else {
                        this.controller.setButtonScrollHeight(fallback);
                    }
                }
            }
        }
    }
}
