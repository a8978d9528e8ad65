/*
 * Base for commands that receive their parameters as a JSON string and then run on the main
 * thread. parse() hands the parsed object to onExecuteParams on the calling thread, then posts
 * onExecute to a Handler on the context's main looper, so state set from the parameters is ready
 * when onExecute runs. Subclasses report errors through the shared callback.
 */
package com.vivo.analytics.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.log.AnalyticsLog;

import org.json.JSONObject;

public abstract class BaseReportCommand {

    private static final String TAG = "BaseReportCommand";

    private final Handler handler;

    final OnCommandExcuteCallback callback;

    BaseReportCommand(Context context, OnCommandExcuteCallback callback) {
        this(context, callback, false);
    }

    BaseReportCommand(Context context, OnCommandExcuteCallback callback, boolean isUseData) {
        // The handler is tied to the main looper, so onExecute always runs there, whatever thread
        // calls parse.
        handler = new Handler(context.getMainLooper());
        this.callback = callback;
    }

    private void postExecute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onExecute();
            }
        });
    }

    public void parse(String unformatData) throws Exception {
        // Null or empty input skips onExecuteParams but still posts onExecute.
        if (TextUtils.isEmpty(unformatData)) {
            postExecute();
            AnalyticsLog.d(TAG, "doParse, parameters is null");
            return;
        }
        // Malformed JSON makes the JSONObject constructor throw, which leaves parse before
        // onExecute is posted.
        onExecuteParams(new JSONObject(unformatData));
        postExecute();
    }

    protected abstract void onExecute();

    protected abstract void onExecuteParams(JSONObject parameters);

    @NoPorGuard
    public interface OnCommandExcuteCallback {
        void catchErrorByWeb(String errorCallBack);

        void catchErrorByLocal();

        void showWebErrorMsg(String thunk);
    }

}
