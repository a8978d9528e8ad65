/*
 * A Handler whose behaviour depends on the mode given at construction, with its target cast to
 * match that mode. Mode 0 serves EventReporter's idle timer, and other modes drive repeated
 * accessibility announcements for a VButtonStyleHelper.
 */
package seckey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.vbutton.VButtonStyleHelper;

import com.torviria.widget.button.R;

import widgetutil.JsonParser;

public final class MessageHandler extends Handler {
    public final int mode;
    public final Object target;

    public MessageHandler(Object target, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.target = target;
    }

    @Override  // android.os.Handler
    public final void handleMessage(Message msg) {
        // Mode 0 stops the report worker thread; other modes repeat the download progress announcement.
        switch(this.mode) {
            case 0:
                // 0x1001 is the 4097 message that EventReporter.report removes and sends again
                // after each event, so this branch runs only once reports have stopped for the
                // full delay.
                if(msg.what == 0x1001) {
                    CipherLog.debug("SecurityKey", "vcode thread quit");
                    EventReporter reporter = (EventReporter) this.target;
                    // This is the same lock report holds while creating or posting to the worker.
                    // Clearing pending tasks, quitting the looper and nulling the field together
                    // mean the next report starts a fresh thread.
                    synchronized((MessageHandler) reporter.scrollHandler) {
                        Handler worker = (Handler) reporter.handlerRef;
                        if(worker != null) {
                            worker.removeCallbacksAndMessages(null);
                            ((Handler) reporter.handlerRef).getLooper().quitSafely();
                            reporter.handlerRef = null;
                        }
                    }
                }

                return;
            default: {
                VButtonStyleHelper helper = (VButtonStyleHelper) this.target;
                // Message 1 sends one accessibility event and schedules message 2 after
                // animDuration plus 2000 ms.
                if (msg.what == 1) {
                    helper.rootView.sendAccessibilityEvent(32768);
                    helper.handler.sendEmptyMessageDelayed(2, helper.animDuration + 2000L);
                } else if (msg.what == 2) {
                    // Without a label, progress is announced as a percentage: a textScale of 0.42
                    // is formatted into the string resource as 42 and followed by a percent sign.
                    // An invalid resource or a format error gives an empty string before the sign.
                    if (TextUtils.isEmpty(helper.labelText)) {
                        Context context = helper.context;
                        int resId = R.string.torviria_accessibility_downloading;
                        String text;
                        if (context == null) {
                            text = null;
                        } else {
                            try {
                                if (JsonParser.isValidResId(resId)) {
                                    text = context.getString(resId, (int)(helper.textScale * 100.0F));
                                } else {
                                    text = "";
                                }
                            } catch (Exception e) {
                                text = "";
                            }
                        }
                        helper.rootView.announceForAccessibility(new StringBuilder().append(text).append("%").toString());
                    } else {
                        helper.rootView.announceForAccessibility(helper.labelText);
                    }
                    // Message 2 reschedules itself, so announcements repeat every animDuration
                    // plus 1500 ms for as long as it stays queued.
                    helper.handler.sendEmptyMessageDelayed(2, helper.animDuration + 1500L);
                }
                break;
            }
        }
    }
}
