/*
 * Picks the database instance used for SingleDbRecord. The first condition that passes decides:
 * the wcdb package's instance, then the sqlcipher package's instance, and otherwise the sqlite
 * holder's instance. The factory itself is shared through Holder.
 */
package db.single;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.c_2;
import com.vivo.vcodeimpl.db.interf.d_2;

import sqlite.SingleSqliteDb;

public final class SingleDbFactory extends d_2<SingleDbRecord> {
    public static final String TAG = RuleUtil.genTag(SingleDbFactory.class);

    @Override
    public final c_2<SingleDbRecord> c() {
        LogUtil.d(TAG, "start init single db");
        c_2<SingleDbRecord> dba = null;
        // Order matters here: if both checks pass, the wcdb branch is taken.
        if (com.vivo.vcodeimpl.db.interf.a_2.b()) {
            LogUtil.d(TAG, "start init single wcdb db!");
            dba = com.vivo.vcodeimpl.db.wcdb.single.a_2.d();
        } else if (com.vivo.vcodeimpl.db.interf.a_2.a()) {
            LogUtil.d(TAG, "start init single sqlcipher db!");
            dba = com.vivo.vcodeimpl.db.sqlcipher.single.a_2.d();
        } else {
            LogUtil.d(TAG, "start init single db sqlite db!");
            dba = SingleSqliteDb.Holder.instance;
        }
        return dba;
    }

    /**
     * 静态类持有，保持单例
     */
    public static final class Holder {
        /**
         * The JVM initialises a nested class on first use, so this one instance is created lazily
         * without locking.
         */
        public static final SingleDbFactory instance = new SingleDbFactory();
    }
}
