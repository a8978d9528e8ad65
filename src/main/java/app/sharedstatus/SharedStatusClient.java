/*
 * Reads a serialized status map that a remote service publishes in shared memory and turns it into
 * string values for the status keys listed in an event's config. bind() finds the service by
 * reflection on ServiceManager and keeps its IEventTransfer in a static field. It then fetches the
 * shared-memory holder and registers a StatusDeathListener. queryStatus returns real values only
 * after a bind has filled both fields. The static lock guards transfer and sharedMemory, which
 * bind, queryStatus and the death listener all read or replace.
 */
package app.sharedstatus;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodetransfer.EventTransferNative;
import com.vivo.vcodetransfer.IEventTransfer;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharedStatusClient {
    public static final String tag = RuleUtil.genTag(SharedStatusClient.class);

    /**
     * Guards transfer and sharedMemory; queryStatus reads the buffer under it so binderDied cannot
     * release the memory in the middle of a read.
     */
    public static final Object lock = new Object();
    public static IEventTransfer transfer = null;
    public static ASharedMemoryHolderCompat sharedMemory;
    public final AtomicInteger bindState = new AtomicInteger(0);

    /**
     * Returns null when there is no config or no status keys; otherwise returns one entry per
     * configured key. Every key gets "-101" when no map could be read, and "-100" when the map
     * lacks that key. Example: keys [a, b] with map {a=1} give {a=1, b=-100}.
     */
    public static ArrayMap queryStatus(final String module, final String event) {
        // 根据module和event获取配置项, 并找到对应的状态key
        final ModuleConfig.EventConfig eventConfig =
                com.vivo.vcodeimpl.config.b_2.c().a(module, event);
        if (null == eventConfig) {
            return null;
        }

        final List<String> statusNames = eventConfig.g();
        if (null == statusNames || 0 == statusNames.size()) {
            return null;
        }

        Map status = null;

        InputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;

        synchronized (lock) {
            // Until bind has set both fields, or after binderDied has cleared them, status stays
            // null and every key maps to -101.
            if (null != transfer && null != sharedMemory) {
                try {
                    final byte[] data = sharedMemory.getAshMemData();
                    if (null != data) {
                        byteArrayInputStream = new ByteArrayInputStream(data);
                        // Class resolution is limited to String and java.util types; any other
                        // class in the stream throws InvalidClassException, which is caught below
                        // and leaves status null.
                        objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc)
                                    throws IOException, ClassNotFoundException {
                                final String name = desc.getName();
                                if (!String.class.getName().equals(name) && !name.startsWith("java.util.")) {
                                    throw new InvalidClassException(name, "unexpected class in status data");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        final Object obj = objectInputStream.readObject();
                        if (null != obj) {
                            // A non-Map object fails this cast with ClassCastException, which the
                            // generic handler catches, so status again stays null.
                            status = (Map) obj;
                        }
                    }
                } catch (IOException | ClassNotFoundException e) {
                    LogUtil.e(tag, "getStatus error");
                } catch (Exception e) {
                    LogUtil.e(tag, "getStatus error");
                } finally {
                    IoUtil.closeQuietly(objectInputStream);
                }
            }
        }

        final ArrayMap<String, String> ret = new ArrayMap<>();

        for (String name : statusNames) {
            String value = null;
            if (null != status) {
                value = (String) status.get(name);
                if (null == value) {
                    value = "-100";
                }
            } else {
                value = "-101";
            }

            ret.put(name, value);
        }

        return ret;
    }

    public final boolean bind() {
        LogUtil.i(tag, "dobind.");
        synchronized (lock) {
            try {
                // The transfer interface is resolved once and reused on later binds, while the
                // shared-memory holder below is fetched again on every call.
                if (null == transfer) {
                    // 通过反射从ServiceManager获取vcode服务
                    final IBinder service;
                    try {
                        // checkService is invoked reflectively; a null result or any reflection
                        // failure makes bind return false without touching the static fields.
                        Class<?> cls = Class.forName("android.os.ServiceManager");
                        final Method methodGetService =
                                cls.getDeclaredMethod("checkService", String.class);
                        service = (IBinder) methodGetService.invoke(null, "vcode");
                    } catch (Exception e) {
                        LogUtil.e(tag, "getService error.");
                        return false;
                    }

                    if (null == service) {
                        LogUtil.e(tag, "getService error.");
                        return false;
                    }

                    transfer = EventTransferNative.asInterface(service);
                    if (null == transfer) {
                        return false;
                    }
                }

                sharedMemory = transfer.getASharedMemoryHolderCompat();
                if (null == sharedMemory) {
                    return false;
                }
                // Registering the death listener lets binderDied clear both static fields when the
                // service dies; bind returns true only after this registration succeeds.
                transfer.asBinder().linkToDeath(new StatusDeathListener(this), 0);
                return true;
            } catch (RemoteException e) {
                LogUtil.e(tag, "get AShm error. " + e.getMessage());
                return false;
            } catch (Exception e) {
                LogUtil.e(tag, "get AShm unexcepted error. " + e.getMessage());
                return false;
            }
        }
    }
}
