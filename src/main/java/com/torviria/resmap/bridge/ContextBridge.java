package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/** A context through which the widget library reads its (possibly remapped) resources. */
public class ContextBridge extends ContextWrapper {
    public ContextBridge(Context base) {
        // Every call goes to base unless a subclass overrides it.
        super(base);
    }
}
