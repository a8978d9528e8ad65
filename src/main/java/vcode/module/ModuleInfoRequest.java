/*
 * Posts a JSON body to fetch id lists for one module, and hands the response to
 * ModuleResponseParser, which yields a map from list name to ids. createParams supplies the
 * endpoint and content type, and getBody builds the payload. buildUrl keeps the host as given.
 * createParser binds the same moduleId, so parsing can record against that module.
 */
package vcode.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import config.ConfigFiller;
import app.track.net.BaseRequest;
import app.track.net.HttpConfig;
import app.track.net.RequestCallback;
import app.track.net.ResponseParser;
import app.worker.Payload;

/**
 * 该请求负责从服务端获取模块信息
 */
public final class ModuleInfoRequest extends BaseRequest<Map<String , List<String>>> {
  public static final String tag = RuleUtil.genTag(ModuleInfoRequest.class);


  /**
   * moduleId is passed up to BaseRequest and read back later as moduleId by getBody and
   * createParser; the second argument is always null.
   */
  public ModuleInfoRequest(String moduleId , @NonNull RequestCallback<Map<String , List<String>>> callback) {
    super(moduleId, null, callback);
  }

  @NonNull
  @Override
  public final HttpConfig createParams() {
    HttpConfig.Builder builder = new HttpConfig.Builder();
    builder.contentType = "application/json;charset=utf-8";
    builder.url = com.vivo.vcodeimpl.config.b_2.f();
    builder.verbose = false;
    builder.cached = false;
    return builder.build();
  }

  @Override
  public final int getRequestType() {
    return 4;
  }



  /**
   * The body is the RequestConfigDto filled by ConfigFiller and serialized to JSON, not the module
   * record; the module lookup only decides whether a body is built. Null is returned when no
   * module is found or when serialization yields an empty string.
   */
  @Override
  public final byte[] getBody() throws UnsupportedEncodingException {
    ModuleInfo moduleInfo = com.vivo.vcodeimpl.core.f_2.c(moduleId);
    String requestMsg = "request module " + moduleInfo;
    LogUtil.i(tag, requestMsg);
    String requestParams = null;
    if (moduleInfo == null) {
      LogUtil.e(tag , "get post string error");
    } else {
      RequestConfigDto  configDto = new RequestConfigDto();
      ConfigFiller.fill(configDto);
      requestParams = JsonUtil.requestConfigDto2json(configDto);
      if (TestUtil.isLogSensitiveTestMode()) {
        LogUtil.i(tag, "moduleId = " + moduleInfo.getModuleId() + " requestParams = " + requestParams);
      }
    }
    if (!TextUtils.isEmpty(requestParams)) return requestParams.getBytes("UTF-8");
    return null;
  }



  @Override public final String buildUrl(String host, Payload payload) {
    return host;
  }


  @NonNull
  @Override public final ResponseParser<Map<String, List<String>>> createParser() {
    return new ModuleResponseParser(moduleId);
  }
}
