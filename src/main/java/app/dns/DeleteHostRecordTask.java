/*
 * Background task that removes one host record's row from the local DNS cache database, wrapping
 * the record in a single-element list for the helper's batch delete.
 */
package app.dns;

import java.util.ArrayList;

import httpdns.NamedTask;

public final class DeleteHostRecordTask extends NamedTask {
    public final HostCacheManager manager;
    public final HostRecord record;

    public DeleteHostRecordTask(HostCacheManager manager, Object[] extra, HostRecord record) {
        super(extra, "v-save-database");
        this.manager = manager;
        this.record = record;
    }

    @Override
    public final void doWork() {
        ArrayList<HostRecord> collected = new ArrayList<>();
        collected.add(record);
        manager.dbHelper.deleteRecords(collected);
    }
}
