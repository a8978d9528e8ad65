/*
 * Handles the result of uploading one event's file. On success it checks the returned URI, stores
 * a record and counts the success. On failure, or when the URI is not accepted, it requeues the
 * event through EventUploader.saveDelayedEvent. Every path calls onUploadFinished with the file
 * path, so the uploader learns the attempt is over whatever the outcome.
 */
package upload;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import app.report.EventStatsRecorder;
import util.DirectoryUtil;

public final class UploadCallback implements UploadListener {
    public final DataEvent dataEvent;
    public final String filePath;
    public final EventUploader uploader;

    public UploadCallback(EventUploader eventUploader, String filePath, DataEvent dataEvent) {
        this.uploader = eventUploader;
        this.filePath = filePath;
        this.dataEvent = dataEvent;
    }

    @Override
    public final void onError(int code) {
        EventUploader eventUploader = this.uploader;
        String path = this.filePath;
        // Here onUploadFinished runs before the fallback work, while onSuccess calls it last on
        // both of its branches.
        eventUploader.onUploadFinished(path);
        String tag = EventUploader.TAG;
        LogUtil.e(tag, "imme file upload fail. immediate -> delay");
        EventUploader.getInstance();
        DataEvent event = this.dataEvent;
        EventUploader.saveDelayedEvent(event, true);
        PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
        EventStatsRecorder.getInstance().recordUploadFailure(1, path);
    }

    @Override
    public final void onSuccess(String uri) {
        String tag = EventUploader.TAG;
        LogUtil.i(tag, "imme file upload success ");
        boolean isLegalFileUri = RuleUtil.isLegalFileUri(uri);
        String path = this.filePath;
        EventUploader eventUploader = this.uploader;
        DataEvent event = this.dataEvent;
        // A URI that RuleUtil.isLegalFileUri accepts leads to a record built from the event, the
        // URI and the local file path rebuilt from the event's module id and file name; anything
        // else falls through to the delayed path below with no success counted.
        if (isLegalFileUri) {
            PCConnUtil.eventReport(event.getRid(), 2, null);
            EventUploader.saveRecord(EventUploader.createRecord(event, uri, 0, DirectoryUtil.getFilePath(event.getModuleId(), event.getFileName())));
            EventStatsRecorder.getInstance().recordUploadSuccess(1, path, new String[]{event.getEventId()});
            eventUploader.onUploadFinished(path);
            return;
        }
        LogUtil.e(tag, "onUpload response uri invalid " + uri);
        EventUploader.getInstance();
        EventUploader.saveDelayedEvent(event, true);
        eventUploader.onUploadFinished(path);
    }
}
