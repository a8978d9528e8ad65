/*
 * Supplies accessibility behavior for a button whose state lives in a VButtonStyleHelper. It
 * reacts to accessibility focus events and fills in the node info that screen readers read. Focus
 * events set the helper's accessibilityFocused flag. For level-4 buttons with textScale below 1.0
 * that are not animating, a focus event also schedules message 2 on the helper's handler. Losing
 * focus clears that handler's queue. Node info picks a content description and a click action from
 * four cases: level 4 below 1.0, level 4 at or above 1.0, style 5, and everything else.
 */
package app.vbutton;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.torviria.core.utils.i;
import com.torviria.widget.button.R$string;

import app.util.JsonParser;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {

    /**
     * Every read and write in this delegate goes through this helper, so the delegate keeps no
     * state of its own.
     */
    public final VButtonStyleHelper button;

    public ButtonAccessibilityDelegate(VButtonStyleHelper button) {
        super();
        this.button = button;
    }

    /**
     * Only TYPE_VIEW_ACCESSIBILITY_FOCUSED counts as gaining focus. Every other event type goes to
     * the else branch, so events such as clicks also clear accessibilityFocused.
     */
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (i.a) {
                i.b("vbutton_6.0.0.5", button.textView.getText() + " play has focus.");
            }
            // The flag is set before the check below, which reads it again as part of the handler
            // guard.
            button.accessibilityFocused = true;
            // Only a level-4 button whose textScale is below 1.0 and that is not animating can
            // schedule the delayed message.
            if (button.buttonLevel == 4 && button.textScale < 1.0F && !button.animating) {
                boolean accessibilityEnabled = VButtonStyleHelper.isAccessibilityEnabled(button.context);
                Handler handler = button.handler;
                // The hasMessages(2) check keeps repeated focus events from queuing duplicates.
                // The delay is announceDelay plus 7000 ms, so an announceDelay of 3000 gives 10000
                // ms.
                if (accessibilityEnabled && !handler.hasMessages(2) && button.accessibilityFocused) {
                    handler.sendEmptyMessageDelayed(2, button.announceDelay + 7000L);
                } else if (VButtonStyleHelper.isAccessibilityEnabled(button.context) && button.textScale >= 1.0F) {
                    handler.removeCallbacksAndMessages(null);
                    button.rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
        } else {
            if (i.a) {
                i.b("vbutton_6.0.0.5",
                        button.textView.getText() + " play has no focus.----isAccessibilityFocused:"
                                + button.rootView.isAccessibilityFocused());
            }
            button.accessibilityFocused = false;
            // Pending messages are dropped only when the root view itself no longer holds
            // accessibility focus, and only if the helper has a handler.
            if (button.buttonLevel == 4 && !button.rootView.isAccessibilityFocused()) {
                Handler handler = button.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
        // The base event setup runs after the focus state has been updated.
        super.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // Super runs first, so the cases below overwrite its description, class name and clickable
        // flag rather than being overwritten by it.
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (button.buttonLevel == 4
                && button.textScale < 1.0F) {
            // A non-empty textKey skips setting the description here, leaving whatever super set.
            if (TextUtils.isEmpty(button.textKey)) {
                if (button.animating) {
                    if (button.textView != null) {
                        info.setContentDescription(button.textView.getText());
                    }
                } else {
                    // The percentage is truncated toward zero: a textScale of 0.456 gives (int)
                    // 45.6 = 45, read as "45%".
                    info.setContentDescription((int) (button.textScale * 100.0F) + "%");
                }
                info.setClassName(Button.class.getName());
            }
            // This branch is clickable whether or not textKey is set, matching the labeled click
            // action added further down.
            info.setClickable(true);
        } else if (button.buttonLevel == 4
                && button.textScale >= 1.0F) {
            if (TextUtils.isEmpty(button.textKey)) {
                if (TextUtils.isEmpty(button.stateLabel)) {
                    // An empty stateLabel falls back to the download-complete string resource.
                    info.setContentDescription(JsonParser.getString(button.context, R$string.torviria_accessibility_download_complete));
                } else {
                    info.setContentDescription(button.stateLabel);
                }
            }
            // This branch is reported not clickable, and the second pass removes its click action
            // to match.
            info.setClickable(false);
        } else if (button.style == 5) {
            if (TextUtils.isEmpty(button.textKey)) {
                StringBuilder contentBuilder = new StringBuilder();
                // When measured, the description always leads with the select or unselect state
                // and clickability is left as super set it. When not measured, a selected button
                // becomes non-clickable and an unselected one reads only its text.
                if (button.measured) {
                    if (button.selected) {
                        contentBuilder.append(JsonParser.getString(button.context, R$string.torviria_accessibility_selection_select_state));
                    } else {
                        contentBuilder.append(JsonParser.getString(button.context, R$string.torviria_accessibility_selection_unselect_state));
                    }
                    if (button.textView != null) {
                        contentBuilder.append(",").append(button.textView.getText());
                    }
                } else {
                    if (button.selected) {
                        contentBuilder.append(JsonParser.getString(button.context, R$string.torviria_accessibility_selection_select_state));
                        if (button.textView != null) {
                            contentBuilder.append(",").append(button.textView.getText());
                        }
                        info.setClickable(false);
                    } else {
                        if (button.textView != null) {
                            contentBuilder.append(button.textView.getText());
                        }
                        info.setClickable(true);
                    }
                }
                info.setContentDescription(contentBuilder.toString());
                contentBuilder.setLength(0);
            }
            info.setClassName(Button.class.getName());
        } else {
            if (TextUtils.isEmpty(button.textKey)) {
                StringBuilder contentBuilder = new StringBuilder();
                if (button.textView != null) {
                    contentBuilder.append(button.textView.getText());
                }
                // The sub text is appended after a comma only when it is non-empty, so "Save" and
                // "2 MB" give "Save,2 MB".
                if ((button.subTextView != null) && (!TextUtils.isEmpty(button.subTextView.getText()))) {
                    contentBuilder.append(",").append(button.subTextView.getText());
                }
                info.setContentDescription(contentBuilder.toString());
                contentBuilder.setLength(0);
            }
            // A roundedTouch button is reported non-clickable and keeps the class name that super
            // set.
            if (button.roundedTouch) {
                info.setClickable(false);
            } else {
                info.setClickable(true);
                info.setClassName(Button.class.getName());
            }
        }
        // Actions are changed only for an enabled, clickable root view. The branch order repeats
        // the first chain so that the action agrees with the description.
        if (button.rootView.isEnabled() && button.rootView.isClickable()) {
            if (button.buttonLevel == 4
                    && button.textScale < 1.0F) {
                // While animating, the click action is labeled with the resume string; otherwise
                // it is labeled with the pause string.
                if (button.animating) {
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            JsonParser.getString(button.context, R$string.torviria_accessibility_download_resume_talkback)));
                } else {
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            JsonParser.getString(button.context, R$string.torviria_accessibility_download_pause_talkback)));
                }
            } else if (button.buttonLevel == 4
                    && button.textScale >= 1.0F) {
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            } else if (button.style == 5) {
                // An unmeasured selected button loses its click action. An unmeasured unselected
                // button gets the select label, and a measured one gets the switch label.
                if (!button.measured) {
                    if (button.selected) {
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    } else {
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                JsonParser.getString(button.context, R$string.torviria_accessibility_selection_select_talkback)));
                    }
                } else {
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            JsonParser.getString(button.context, R$string.torviria_accessibility_selection_switch_talkback)));
                }
            } else if (button.roundedTouch) {
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            } else {
                // Buttons that match no other case get the generic click action with no custom
                // label.
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        }
    }
}
