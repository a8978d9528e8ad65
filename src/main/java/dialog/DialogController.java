/*
 * Holds the views, texts, icons and click messages for a dialog's title, message and three
 * buttons, and sets up the dialog's window when created. The constructor reads style attributes,
 * hides the window title, and picks the dim amount, gravity and animation from night mode, device
 * type, product and ROM version. setButton stores each button's text and a message that wraps its
 * listener; ButtonClickListener later sends copies of these messages, and releaseListener detaches
 * the listeners. ScrollStateListener and DialogLayoutChangeListener share the scroll flags and
 * originButtonHeight, set them from scroll and layout events, and call setButtonScrollHeight to
 * size the button scroll area.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.i;
import com.torviria.core.utils.l_2;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.R;
import com.torviria.widget.dialog.VBoundsCoverView;
import com.torviria.widget.dialog.VCustomRoundRectLayout;
import com.torviria.widget.dialog.VCustomScrollView;
import com.torviria.widget.dialog.VDialogButtonPanel;

import compat.AppUtils;
import util.SystemUtils;

public final class DialogController
{
  public final boolean showTitle;
  public TextView titleView;
  public CharSequence titleText;
  public View titleDivider;
  public ImageView iconView;
  public TextView messageView;
  public CharSequence messageText;
  public TextView hintView;
  public VDialogButtonPanel buttonPanel;
  public VButton positiveButton;
  public CharSequence positiveText;
  public VButton negativeButton;
  public CharSequence negativeText;
  public VButton neutralButton;
  public CharSequence neutralText;
  public Drawable positiveIcon;
  public Drawable negativeIcon;
  public Drawable neutralIcon;
  public final int buttonIconSize;
  public Message positiveMessage;
  public Message negativeMessage;
  public Message neutralMessage;
  public VCustomScrollView topScrollView;
  public VCustomScrollView bottomScrollView;
  public View spacerView;
  public View buttonDivider;
  /**
   * One listener instance serves all three buttons and tells them apart by comparing the clicked
   * view with each button field.
   */
  public final ButtonClickListener clickListener = new ButtonClickListener(this);
  public final int layoutResId;
  public VBoundsCoverView boundsCoverView;
  public VCustomRoundRectLayout contentLayout;
  public final int panelSpacing;
  public final int buttonPanelTopStub;
  public final ContextBridge contextBridge;
  public final Dialog dialog;
  public final Window window;
  public boolean hasCustomView;
  
  public final int topPadding = 0;
  public final int minPadding = -1;
  /**
   * -1 marks the button area height as not yet measured. DialogLayoutChangeListener fills it from
   * the first layout, and setButtonScrollHeight uses it as the upper bound.
   */
  public int originButtonHeight = -1;
  /**
   * Lower bound for the button scroll area height: 60 dp converted to pixels.
   */
  public final int minButtonHeight = SystemUtils.dpToPx(60.0F);
  public final androidx.appcompat.app.i handler;
  /**
   * Set by ScrollStateListener when the top or bottom scroll view becomes scrollable or stops
   * being scrollable. Read by the layout listener and by the divider logic.
   */
  public boolean topScrollable = false;
  public boolean bottomScrollable = false;
  /**
   * Last divider state applied by the top scroll listener, so the divider changes only when the
   * combined scroll state flips.
   */
  public boolean dividersVisible = false;
  public boolean setupDone = false;
  
  public boolean hasTopDivider;
  public boolean hasBottomDivider;
  public boolean hasSpacer;
  
  public DialogController(Context paramContext, Dialog paramDialog, Window paramWindow)
  {
    this.contextBridge = ResMapManager.byRomVer(paramContext);
    this.dialog = paramDialog;
    this.window = paramWindow;
    // Built around the dialog. setButton obtains the button messages from this handler, and each
    // click posts what 1 to it.
    this.handler = new androidx.appcompat.app.i(paramDialog);
    // Feature 1 is Window.FEATURE_NO_TITLE. requestFeature must run before the window's content is
    // set, so it sits in the constructor.
    paramWindow.requestFeature(1);
    // Attributes come from the dialog style through the context bridge, falling back to the
    // library's default alert style.
    TypedArray localTypedArray = ResMapManager.obtainTypedArray(this.contextBridge, null, R.styleable.VDialog, R.attr.alertDialogStyle, R.style.Vigour_VDialog_Alert);

    this.layoutResId = localTypedArray.getResourceId(R.styleable.VDialog_android_layout, 0);
    localTypedArray.getResourceId(R.styleable.VDialog_listLayout, 0);
    localTypedArray.getResourceId(R.styleable.VDialog_multiChoiceItemLayout, 0);
    localTypedArray.getResourceId(R.styleable.VDialog_singleChoiceItemLayout, 0);
    localTypedArray.getResourceId(R.styleable.VDialog_listItemLayout, 0);
    boolean bl = VDialogUtils.compatChecked;
    AppUtils.getRomVersion(this.contextBridge);

    // The title is shown unless the style sets showTitle to false. Missing dimensions fall back to
    // 0 pixels.
    this.showTitle = localTypedArray.getBoolean(R.styleable.VDialog_showTitle, true);
    this.buttonIconSize = localTypedArray.getDimensionPixelSize(R.styleable.VDialog_buttonIconDimen, 0);
    this.panelSpacing = SystemUtils.dpToPx(4);
    this.buttonPanelTopStub = localTypedArray.getDimensionPixelSize(R.styleable.VDialog_dialogButtonPanelTopStub, 0);
    // Recycled only after every attribute read above, because a recycled TypedArray must not be
    // read again.
    localTypedArray.recycle();
    bl = l_2.a;
    // Night mode dims the content behind the dialog more strongly: 0.6 instead of 0.3.
    paramWindow.setDimAmount(AppUtils.isNightMode(this.contextBridge) ? 0.6F : 0.3F);
    AppUtils.invokeMethod(paramWindow, "setDimEnterDuration", new Class[] { Long.TYPE }, new Object[] { Integer.valueOf(300) });
    
    // Tablets and flip devices get a centered dialog (gravity 17 is Gravity.CENTER) with the
    // center animation. All other devices place it at the bottom (gravity 80 is Gravity.BOTTOM).
    if (AppUtils.isDeviceType("tablet") || VDialogUtils.isFlipDevice(this.contextBridge))
    {
      paramWindow.setGravity(17);
      paramWindow.setWindowAnimations(R.style.VAnimation_Dialog_Center);
    }
    else
    {
      paramWindow.setGravity(80);
      // the product check is done once and cached in VDialogUtils
      boolean specialProduct;
      // Once a read has succeeded, later controllers reuse the stored result instead of reading
      // the property again.
      if (VDialogUtils.reflectionInitialized)
      {
        specialProduct = VDialogUtils.reflectionFailed;
      }
      else
      {
        try
        {
          // Only the part of the property before the first underscore is tested for the fixed
          // digit string.
          specialProduct = SystemUtils.getSystemProperty("ro.vivo.product.version", "").split("_")[0].contains("2236");
          VDialogUtils.reflectionFailed = specialProduct;
          VDialogUtils.reflectionInitialized = true;
        }
        catch (Exception localException)
        {
          // A failed read counts as not special and leaves the cache unset, so the next controller
          // tries again.
          specialProduct = false;
        }
      }
      if (specialProduct)
      {
        this.window.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Special);
      }
      else if (!AppUtils.isSystemRom() || AppUtils.getRomVersion(this.contextBridge) >= 14.0F)
      {
        // Non-system ROMs, and system ROMs at version 14 or above, use the Rom14 animation. For
        // system ROMs below 14, no animation is set here.
        this.window.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Rom14);
      }
    }
  }
  
  /**
   * Returns the panel to use: the first view when present, after detaching the second view from
   * its parent, otherwise the second view. A ViewStub is inflated and its inflated view is
   * returned. Either result must be a ViewGroup, or the cast throws.
   */
  public static ViewGroup resolvePanel(View paramView1, View paramView2)
  {
    if (paramView1 == null) {
      return (ViewGroup)((paramView2 instanceof ViewStub) ? ((ViewStub)paramView2).inflate() : paramView2);
    }
    if (paramView2 != null)
    {
      ViewParent localViewParent = paramView2.getParent();
      if ((localViewParent instanceof ViewGroup)) {
        ((ViewGroup)localViewParent).removeView(paramView2);
      }
    }
    return (ViewGroup)((paramView1 instanceof ViewStub) ? ((ViewStub)paramView1).inflate() : paramView1);
  }
  
  /**
   * Clamps the requested height down to originButtonHeight, then raises it to at least
   * minButtonHeight, so the minimum wins when the two bounds cross. Example: with
   * originButtonHeight 400 and minButtonHeight 180, a request of 500 becomes 400 and a request of
   * 100 becomes 180. While originButtonHeight is still -1, every request ends at minButtonHeight.
   */
  public final void setButtonScrollHeight(int paramInt)
  {
    // There is nothing to size before the bottom scroll view is bound.
    if (this.bottomScrollView == null) {
      return;
    }
    int i = paramInt;
    if (paramInt > this.originButtonHeight) {
      i = this.originButtonHeight;
    }
    paramInt = i;
    if (i < this.minButtonHeight) {
      paramInt = this.minButtonHeight;
    }
    ViewGroup.LayoutParams localLayoutParams = this.bottomScrollView.getLayoutParams();
    // Layout params are written, and a relayout requested, only when the height actually changes,
    // so repeated calls with the same height cause no new layout request.
    if (localLayoutParams.height != paramInt)
    {
      if (com.torviria.core.utils.i.a) {
        com.torviria.core.utils.i.b("VDialog/VController", "resetButtonScrollViewHeight height = " + paramInt);
      }
      localLayoutParams.height = paramInt;
      this.bottomScrollView.setLayoutParams(localLayoutParams);
      // The round-rect content layout is asked to lay out again so the new button area height
      // takes effect.
      if (this.contentLayout != null) {
        this.contentLayout.requestLayout();
      }
    }
  }
  
  /**
   * Detaches the listener held in a button message, so the message no longer reaches it if it is
   * sent or kept later. Null messages, and messages whose obj is not a ClickListenerHolder, are
   * left untouched.
   */
  public static void releaseListener(Message paramMessage)
  {
    if ((paramMessage != null) && ((paramMessage.obj instanceof ClickListenerHolder)))
    {
      ClickListenerHolder localClickListenerHolder = (ClickListenerHolder)paramMessage.obj;
      if (localClickListenerHolder.listener != null) {
        i.g("VDialog/VController", "release(), [DialogLifecycle], base:" + localClickListenerHolder.listener);
      }
      localClickListenerHolder.listener = null;
    }
  }
  
  /**
   * Button ids follow DialogInterface: -1 positive, -2 negative, -3 neutral. Any other id throws
   * IllegalArgumentException. A null listener stores a null message, so a click on that button
   * sends only the handler's what 1 message. Setting a button clears its icon.
   */
  public final void setButton(int paramInt, CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener)
  {
    Message localMessage = null;
    if (paramOnClickListener != null)
    {
      Handler localHandler = this.handler;
      ClickListenerHolder localClickListenerHolder = new ClickListenerHolder();
      localClickListenerHolder.listener = paramOnClickListener;
      // The message's what is the button id and its obj is the holder, so the handler target
      // receives both when a click sends a copy.
      localMessage = localHandler.obtainMessage(paramInt, localClickListenerHolder);
    }
    switch (paramInt)
    {
    default: 
      throw new IllegalArgumentException("Button does not exist");
    case -1: 
      this.positiveText = paramCharSequence;
      this.positiveMessage = localMessage;
      this.positiveIcon = null;
      break;
    case -2: 
      this.negativeText = paramCharSequence;
      this.negativeMessage = localMessage;
      this.negativeIcon = null;
      break;
    case -3: 
      this.neutralText = paramCharSequence;
      this.neutralMessage = localMessage;
      this.neutralIcon = null;
    }
  }
}
