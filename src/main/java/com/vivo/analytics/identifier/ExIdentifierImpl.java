/*
 * Reads device identifiers from the MSA SDK through MdidSdkHelper and makes each getter wait until
 * the SDK has answered or a timeout has passed. init calls InitSdk with the inner callback. If the
 * call throws, it is treated as code -1. Any code other than 0 and 1008614 releases the shared
 * one-count latch at once and leaves supplier null, so the getters return "" or false. Otherwise
 * the callback stores the supplier and releases the latch. Getters call checkIsReady while
 * initialized is false.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ExIdentifierImpl implements IdentifierProvider {

    private static final String TAG = "ExIdentifier";

    /**
     * Starts at one. Once it has been released, by init or by the callback, every later await
     * returns immediately.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Stays null if the SDK fails or never calls back within the timeout.
     */
    private IdSupplier supplier;
    private boolean initialized;
    private int timeoutSeconds;

    /**
     * @param timeoutSeconds how long the getters wait for the SDK callback
     */
    public ExIdentifierImpl(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final void init(Context context) {
        int ret;
        try {
            LogUtil.i(TAG, "init mas sdk");
            ret = MdidSdkHelper.InitSdk(context, true, new IdentifierCallbackImpl());
        } catch (Throwable tb) {
            LogUtil.i(TAG, tb.toString());
            ret = -1;
        }
        init(ret);
    }

    @Override
    public final String getOAID() {
        if (!initialized) {
            checkIsReady();
        }
        // A null supplier here means failure or timeout, and it yields "" rather than null.
        return this.supplier != null ? this.supplier.getOAID() : "";
    }

    @Override
    public final String getVAID() {
        if (!initialized) {
            checkIsReady();
        }
        return this.supplier != null ? this.supplier.getVAID() : "";
    }

    @Override
    public final String getAAID() {
        if (!initialized) {
            checkIsReady();
        }
        return this.supplier != null ? this.supplier.getAAID() : "";
    }

    @Override
    public final String getUDID() {
        if (!initialized) {
            checkIsReady();
        }
        return this.supplier != null ? this.supplier.getUDID() : "";
    }

    @Override
    public final boolean isSupported() {
        if (!initialized) {
            checkIsReady();
        }
        // Without a supplier this reports false, the same as an SDK that says it does not support
        // identifiers.
        return (this.supplier != null) && this.supplier.isSupported();
    }

    private void init(int ret) {
        LogUtil.i(TAG, "init mas code: " + ret);
        // for 0 and 1008614 the result arrives later through the callback
        if (ret != 0 && ret != 1008614) {
            // Marking the instance initialized here means later getters skip the wait entirely,
            // because no callback is expected.
            this.initialized = true;
            this.readyLatch.countDown();
        }
    }

    /**
     * Waits up to timeoutSeconds for the SDK callback.
     */
    private void checkIsReady() {
        LogUtil.i(TAG, "checkIsReady");
        try {
            // The boolean that reports a timeout is ignored. Callers simply read supplier, which
            // may still be null. A timeout of zero or less does not wait at all.
            this.readyLatch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // give up waiting
        }
    }

    @NoPorGuard
    class IdentifierCallbackImpl implements IIdentifierListener {

        @Override
        public void OnSupport(boolean supported, IdSupplier idSupplier) {
            // The supplier is assigned before countDown, so a getter released from await sees it.
            // The latch's countDown happens-before the return from await.
            supplier = idSupplier;
            readyLatch.countDown();
            initialized = true;
        }
    }
}
