/*
 * Reacts to a scroll view becoming scrollable or not by updating the controller's scroll flags and
 * the views that depend on them. Type 1 serves the top scroll view; any other type serves the
 * bottom one. DialogLayoutChangeListener reads the flags it writes to size the button area. The
 * button divider is shown while either view can scroll and made invisible otherwise.
 */
package dialog;

import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.i;

public final class ScrollStateListener
  implements ScrollCallback, ScrollListener
{
  public final int type;
  public final DialogController controller;
  
  public ScrollStateListener(DialogController paramDialogController, int paramInt)
  {
    this.type = paramInt;
    this.controller = paramDialogController;
  }
  
  public void onScrollableChanged(boolean paramBoolean)
  {
    switch (this.type)
    {
    default: 
      i.b("VDialog/VController", "bottomScrollView onScrollableChanged scrollable = " + paramBoolean);
      // Stored before the divider and height updates below, which read the updated flag.
      this.controller.bottomScrollable = paramBoolean;
      // The button area takes clicks and focus only while it can scroll.
      this.controller.bottomScrollView.setClickable(this.controller.bottomScrollable);
      this.controller.bottomScrollView.setFocusable(this.controller.bottomScrollable);
      // The divider is only toggled when not gone, so a divider removed elsewhere stays removed.
      if (this.controller.buttonDivider.getVisibility() != View.GONE)
      {
        View localView = this.controller.buttonDivider;
        int visibility;
        if ((this.controller.topScrollable) || (this.controller.bottomScrollable)) {
          visibility = 0;
        } else {
          visibility = 4;
        }
        localView.setVisibility(visibility);
      }
      // When the buttons stop scrolling, their height returns to wrap content (-2), dropping any
      // fixed height set earlier through setButtonScrollHeight.
      if (!this.controller.bottomScrollable) {
        if (this.controller.bottomScrollView != null)
        {
          ViewGroup.LayoutParams localLayoutParams = this.controller.bottomScrollView.getLayoutParams();
          localLayoutParams.height = -2;
          this.controller.bottomScrollView.setLayoutParams(localLayoutParams);
          if (this.controller.contentLayout != null) {
            this.controller.contentLayout.requestLayout();
          }
        }
      }
      break;
    case 1: 
      i.b("VDialog/VController", "topScrollView onScrollableChanged scrollable = " + paramBoolean);
      this.controller.topScrollable = paramBoolean;
      // The bounds cover view is visible only while the top content can scroll; the view may be
      // absent.
      if (this.controller.boundsCoverView != null)
      {
        View coverView = this.controller.boundsCoverView;
        int visibility;
        if (this.controller.topScrollable) {
          visibility = 0;
        } else {
          visibility = 4;
        }
        coverView.setVisibility(visibility);
      }
      this.controller.topScrollView.setFocusable(this.controller.topScrollable);
      boolean showDividers;
      if ((this.controller.topScrollable) || (this.controller.bottomScrollable)) {
        showDividers = true;
      } else {
        showDividers = false;
      }
      // The divider changes only when the combined state flips, as tracked in dividersVisible; the
      // bottom branch, by contrast, updates it on every call.
      if (this.controller.dividersVisible != showDividers)
      {
        if (this.controller.buttonDivider.getVisibility() != View.GONE)
        {
          View dividerView = this.controller.buttonDivider;
          int visibility;
          if (showDividers) {
            visibility = 0;
          } else {
            visibility = 4;
          }
          dividerView.setVisibility(visibility);
        }
        this.controller.dividersVisible = showDividers;
      }
      break;
    }
  }
  
  /**
   * Both types apply the same rule. Unlike onScrollableChanged, this also changes a divider that
   * is GONE.
   */
  public void updateButtonVisibility()
  {
    switch (this.type)
    {
    case 1: 
      this.controller.buttonDivider.setVisibility((this.controller.topScrollable) || (this.controller.bottomScrollable) ? 0 : 4);
      return;
    default: 
      this.controller.buttonDivider.setVisibility((this.controller.topScrollable) || (this.controller.bottomScrollable) ? 0 : 4);
      return;
    }
  }
}
