package app.config2;

import app.sign.AppInfoHolder;
import app.sign.ParamsImpl;

/**
 * The HTTP-DNS config fetch: a GET against the config servers (server list type 1) that sends
 * the app and device fields (package, versions, country, model, uid) as its query.
 */
public final class ConfigRequest extends HttpRequest {
    public final AppInfoHolder appInfo;

    public ConfigRequest(ServerList serverList, AppInfoHolder appInfo) {
        // The query fields are added after the base constructor, through the inherited params.
        super(serverList, 0, "");
        this.appInfo = appInfo;
        // Only a ParamsImpl contributes fields; any other AppInfoHolder leaves params as the base
        // set them.
        if (appInfo instanceof ParamsImpl) {
            ParamsImpl.ParamFields fields = ((ParamsImpl) appInfo).fields;
            ParamsImpl.ParamAppender appender = new ParamsImpl.ParamAppender();
            appender.putEntry(params, fields.appPackage);
            appender.putEntry(params, fields.appVersion);
            appender.putEntry(params, fields.httpDnsVersion);
            appender.putEntry(params, fields.countryCode);
            appender.putEntry(params, fields.androidSdk);
            appender.putEntry(params, fields.marketName);
            appender.putEntry(params, fields.vivoModel);
            appender.putEntry(params, fields.uid);
        }
    }
}
