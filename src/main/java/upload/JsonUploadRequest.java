/*
 * Describes one upload that sends a prepared byte array as the request body and parses the reply
 * into a JSONObject with RawJsonParser. BaseRequest keeps the tag, module id and callback, and
 * createParams builds an HttpConfig with verbose and cached both switched off.
 */
package upload;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import com.vivo.vcodeimpl.config.b_2;
import app.track.net.BaseRequest;
import app.track.net.HttpConfig;
import app.track.net.RawJsonParser;
import app.track.net.ResponseParser;

public final class JsonUploadRequest extends BaseRequest<JSONObject> {
    public final byte[] body;
    public final String fileName;

    public JsonUploadRequest(String requestTag, String moduleId, byte[] body, String fileName, @NonNull ResultCallback resultCallback) {
        super(requestTag, moduleId, resultCallback);
        this.body = body;
        this.fileName = fileName;
    }

    @Override
    public final byte[] getBody() {
        return this.body;
    }

    @Override
    public final int getRequestType() {
        return 3;
    }

    @Override
    @NonNull
    public final HttpConfig createParams() {
        // fileName must be non-null, because String.concat throws on a null argument; for a file
        // name "a.zip" the URL is b_2.k() followed by "?fn=a.zip".
        String url = b_2.k().concat("?fn=").concat(this.fileName);
        HttpConfig.Builder builder = new HttpConfig.Builder();
        builder.host = "application/octet-stream";
        builder.url = url;
        builder.verbose = false;
        builder.cached = false;
        return builder.build();
    }

    @Override
    @NonNull
    public final ResponseParser<JSONObject> createParser() {
        return new RawJsonParser();
    }
}
