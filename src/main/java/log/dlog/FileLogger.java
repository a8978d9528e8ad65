/*
 * Writes log records to a file in batches, off the caller's thread. enqueue hands each record to a
 * single-thread executor, whose task adds it to a static pending list. It then either arms a
 * one-minute flush on a main-looper FlushHandler or, once 32 records are pending, writes at once.
 * The handler posts its flush back to the same executor, so the pending list is handled on that
 * one thread. Once the file proves unusable, enabled turns false and every later record is
 * dropped.
 */
package log.dlog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FileLogger {

    public static Handler flushHandler;
    /**
     * Static, so records from every FileLogger instance share one queue.
     */
    public final static LinkedList<LogRecord> pending = new LinkedList<>();

    public final File file;
    public final String processName;
    public final ThreadPoolExecutor executor;
    /**
     * 5 MiB, that is 5,242,880 bytes; the write task compares the file length against it.
     */
    public long maxSize = 5 * 1024 * 1024;
    public boolean enabled = true;

    public FileLogger(File file, String process) {
        this.file = file;
        processName = process;
        // One thread with an unbounded queue runs tasks strictly in submission order.
        executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public void enqueue(String level, String tag, String content, Throwable t) {
        if (enabled) {
            executor.execute(new EnqueueTask(level, tag, content, t));
        }
    }

    public final class EnqueueTask implements Runnable {

        public final LogRecord record;

        public EnqueueTask(String levelName, String tag, String content, Throwable throwable) {
            record = new LogRecord(levelName, tag, content, throwable);
        }

        @Override
        public final void run() {
            // The file checks repeat for every record. A null file, a non-file at the path, or a
            // failed or refused createNewFile each disable logging.
            if (null == file) {
                enabled = false;
            } else if (file.exists() && !file.isFile()) {
                enabled = false;
            } else {
                try {
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            enabled = false;
                        }
                    }
                } catch (Exception e) {
                    enabled = false;
                }
            }

            if (!enabled) {
                return;
            }
            pending.add(record);
            // flush after a delay, or at once when 32 records are pending
            if (pending.size() < 32) {
                // The handler is static and created lazily, and it holds weakly whichever logger
                // created it first.
                if (null == flushHandler) {
                    flushHandler = new FlushHandler(FileLogger.this);
                }
                // At most one delayed flush message is outstanding, so a burst of fewer than 32
                // records is written about 60 seconds after its first record.
                if (!flushHandler.hasMessages(1)) {
                    final Message message = flushHandler.obtainMessage(1);
                    flushHandler.sendMessageDelayed(message, 60 * 1000);
                }
            } else {
                if (null != flushHandler) {
                    flushHandler.removeMessages(1);
                }
                // Runs inline on this executor thread rather than being resubmitted, after
                // cancelling the pending timer.
                new FileWriteTask().run();
            }
        }
    }

    public final class FileWriteTask implements Runnable {

        @Override
        public final void run() {
            final LinkedList<LogRecord> records = pending;
            final int size = records.size();
            if (size <= 0) {
                return;
            }
            PrintWriter writer = null;
            try {
                final long fSize = file.length();
                // A file already at or over maxSize is truncated instead of appended to, so it
                // restarts from empty.
                boolean append = fSize < maxSize;
                final FileOutputStream stream = new FileOutputStream(file, append);
                writer = new PrintWriter(stream);
                final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                for (int i = 0; i < size; i++) {
                    final LogRecord record = records.get(i);
                    // The timestamp was taken when the record was created, not when it is written.
                    final String format = timestampFormat.format(new Date(record.timestamp));
                    writer.write(format + " " + android.os.Process.myPid() + "/" + processName + " " + record.level + "/" + record.tag + ": " + record.content);
                    writer.write("\n");
                    final Throwable throwable = record.throwable;
                    if (null != throwable) {
                        throwable.printStackTrace(writer);
                    }
                    writer.flush();
                }
                // Cleared only after every record is written; if writing throws, the records stay
                // pending for the next flush.
                records.clear();
            } catch (Exception e) {
            } finally {
                if (null != writer) {
                    writer.close();
                }
            }
        }
    }

    public static final class FlushHandler extends Handler {

        public final WeakReference<FileLogger> owner;

        public FlushHandler(final FileLogger logger) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(logger);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (1 == msg.what) {
                final FileLogger logger = owner.get();
                if (null != logger) {
                    // Hands the write back to the logger's executor, so the file write leaves the
                    // main thread.
                    logger.executor.execute(logger.new FileWriteTask());
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    public static final class LogRecord {
        public final long timestamp;
        public final String level;
        public final String tag;
        public final String content;
        public final Throwable throwable;

        public LogRecord(String level, String tag, String content, Throwable throwable) {
            this.timestamp = System.currentTimeMillis();
            this.level = level;
            this.tag = tag;
            this.content = content;
            this.throwable = throwable;
        }
    }
}
