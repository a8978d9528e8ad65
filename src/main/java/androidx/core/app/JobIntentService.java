package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The parts of the support library's JobIntentService that the app's job services use, built on
 * startService: enqueueWork starts the service with the work intent, each start queues one work
 * item, and a single background thread hands the items in order to onHandleWork. When an item is
 * done the service stops itself for that start, so it ends once the queue is empty (the same model
 * as the library's pre-Oreo path). The job id is kept for the callers' sake; the service itself is
 * addressed by its class.
 */
public abstract class JobIntentService extends Service {
    /**
     * Every access to the queue, mExecutor, mCurProcessor and mDestroyed happens under this list's
     * lock.
     */
    final ArrayList<CompatWorkItem> mCompatQueue = new ArrayList<>();
    ExecutorService mExecutor;
    CommandProcessor mCurProcessor;
    boolean mDestroyed;

    /** One unit of work: the intent to handle, and the step that marks it done. */
    interface GenericWorkItem {
        Intent getIntent();

        void complete();
    }

    /** A work item that came in through onStartCommand; completing it stops that start. */
    final class CompatWorkItem implements GenericWorkItem {
        final Intent mIntent;
        final int mStartId;

        CompatWorkItem(Intent intent, int startId) {
            mIntent = intent;
            mStartId = startId;
        }

        @Override
        public Intent getIntent() {
            return mIntent;
        }

        @Override
        public void complete() {
            // stopSelf(startId) stops the service only if startId is the latest start, so items
            // still queued keep it running.
            stopSelf(mStartId);
        }
    }

    /** Drains the queue on the background thread. */
    final class CommandProcessor implements Runnable {
        @Override
        public void run() {
            GenericWorkItem work;
            while ((work = dequeueWork()) != null) {
                onHandleWork(work.getIntent());
                work.complete();
            }
            // Called after the last empty dequeue; it rechecks under the lock, so work queued in
            // between is not stranded.
            processorFinished();
        }
    }

    /**
     * Queues work for the service class: the service is started with a copy of the work intent
     * addressed to cls.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        if (work == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        // A copy, so setComponent does not change the caller's intent.
        Intent intent = new Intent(work);
        intent.setComponent(new ComponentName(context, cls));
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (mCompatQueue) {
            // onHandleWork never gets null: a missing intent becomes an empty one.
            mCompatQueue.add(new CompatWorkItem(intent != null ? intent : new Intent(), startId));
            ensureProcessorRunningLocked();
        }
        // A killed service gets its pending intents again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (mCompatQueue) {
            // Set under the lock so no new processor starts; shutdown does not interrupt a running
            // processor, which keeps draining the queue.
            mDestroyed = true;
            if (mExecutor != null) {
                mExecutor.shutdown();
                mExecutor = null;
            }
        }
    }

    /** Handles one work intent on the background thread. */
    protected abstract void onHandleWork(Intent intent);

    /** The next queued item, or null when none is left. */
    GenericWorkItem dequeueWork() {
        synchronized (mCompatQueue) {
            if (mCompatQueue.size() > 0) {
                // First in, first out.
                return mCompatQueue.remove(0);
            }
            return null;
        }
    }

    /**
     * The caller must hold the mCompatQueue lock; at most one processor runs at a time.
     */
    void ensureProcessorRunningLocked() {
        if (mCurProcessor == null && !mDestroyed) {
            if (mExecutor == null) {
                // One thread keeps the items strictly in arrival order.
                mExecutor = Executors.newSingleThreadExecutor();
            }
            mCurProcessor = new CommandProcessor();
            mExecutor.execute(mCurProcessor);
        }
    }

    /** Work that arrived after the processor found the queue empty gets a new processor. */
    void processorFinished() {
        synchronized (mCompatQueue) {
            mCurProcessor = null;
            if (mCompatQueue.size() > 0) {
                ensureProcessorRunningLocked();
            }
        }
    }
}
