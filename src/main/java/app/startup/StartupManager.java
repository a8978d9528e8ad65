/*
 * Discovers and initialises startup components listed in a metadata Bundle, building each
 * component's dependencies first. initializeComponents picks keys whose value equals the
 * androidx_startup string, loads them as classes, and keeps those implementing StartupComponent in
 * discovered before initialising each one. initializeComponent builds a component with its no-arg
 * constructor, recursively initialises its dependencies, calls create with the application
 * context, and caches the result in initialized. The cache means each class is built at most once
 * per manager.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.fragment.app.u_2;
import androidx.startup.R$string;

import app.security2.TextAndUnitUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class StartupManager {
    public static volatile StartupManager instance;
    public static final Object lock = new Object();
    public final Context appContext;
    public final HashSet discovered;
    public final HashMap initialized;

    public StartupManager(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity in this long-lived singleton.
        this.appContext = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public static StartupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StartupManager(context);
                }
            }
        }
        return instance;
    }

    public final void initializeComponents(Bundle bundle) {
        String string = this.appContext.getString(R$string.androidx_startup);
        if (bundle == null) {
            return;
        }
        try {
            // One set is shared by every top-level initialisation and tracks the current
            // dependency path. It is empty again after each chain succeeds.
            HashSet hashSet = new HashSet();
            Iterator<String> it = bundle.keySet().iterator();
            // Metadata entries whose value is the startup marker name component classes
            while (it.hasNext()) {
                String next = it.next();
                if (string.equals(bundle.getString(next, null))) {
                    // A key that names a missing class throws ClassNotFoundException, which is
                    // rewrapped as u_2 and stops all initialisation. Classes that do not implement
                    // StartupComponent are skipped.
                    Class<?> cls = Class.forName(next);
                    if (StartupComponent.class.isAssignableFrom(cls)) {
                        this.discovered.add(cls);
                    }
                }
            }
            Iterator it2 = this.discovered.iterator();
            while (it2.hasNext()) {
                // A class already built, for example as a dependency of an earlier component, just
                // returns its cached value here.
                initializeComponent((Class) it2.next(), hashSet);
            }
        } catch (ClassNotFoundException e) {
            throw new u_2(e);
        }
    }

    public final Object initializeComponent(Class cls, HashSet hashSet) {
        boolean isTraceEnabled = TextAndUnitUtils.isTraceEnabled();
        try {
            if (isTraceEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // hashSet holds the components being initialized on the current path
            if (!hashSet.contains(cls)) {
                HashMap hashMap = this.initialized;
                if (!hashMap.containsKey(cls)) {
                    hashSet.add(cls);
                    try {
                        // Any failure from here on is caught by the Throwable handler and wrapped
                        // in u_2. That includes a cycle exception thrown by a nested call.
                        StartupComponent startupComponent = (StartupComponent) cls.getDeclaredConstructor(new Class[0]).newInstance(null);
                        List a2 = startupComponent.dependencies();
                        if (!a2.isEmpty()) {
                            Iterator it = a2.iterator();
                            while (it.hasNext()) {
                                Class<?> cls2 = (Class) it.next();
                                if (!hashMap.containsKey(cls2)) {
                                    initializeComponent(cls2, hashSet);
                                }
                            }
                        }
                        Object b2 = startupComponent.create(this.appContext);
                        // The class is removed from the in-progress set only after create
                        // succeeds, so a failed class stays in it.
                        hashSet.remove(cls);
                        hashMap.put(cls, b2);
                        return b2;
                    } catch (Throwable th) {
                        throw new u_2(th);
                    }
                }
                // The class is already built, so the cached object is returned without creating a
                // new instance.
                Object obj = hashMap.get(cls);
                return obj;
            }
            throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
        } finally {
            Trace.endSection();
        }
    }
}
