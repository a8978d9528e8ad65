/*
 * Turns a module response into a map from "fids", "nids" and "kids" to their non-empty ids, while
 * passing the ids in batches of up to 20 to f_2.a. A missing or empty data object is recorded with
 * EventStatsRecorder and yields null; otherwise f_2.s is called after all three lists are
 * collected.
 */
package vcode.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.track.net.ResponseParser;
import app.report.EventStatsRecorder;

public final class ModuleResponseParser implements ResponseParser {
  public static final String tag = RuleUtil.genTag(ModuleResponseParser.class);
  public final String moduleId;

  public ModuleResponseParser(String moduleId) {
    this.moduleId = moduleId;
  }

  @Override public final Object parse(@NonNull JSONObject json) {
    if (TestUtil.isLogSensitiveTestMode()) LogUtil.i(tag , "module response = " + json.toString());
    JSONObject data = json.optJSONObject("data");
    HashMap<String , List<String>> uMap = null;
    // Null is returned only here; with data present but all three arrays absent or empty, the
    // result is an empty map.
    if (data == null || data.length() == 0) {
      // 没有返回
      EventStatsRecorder.getInstance().record(3, moduleId);
    } else {
      JSONArray fidJSONArray = data.optJSONArray("fids");
      JSONArray nidJSONArray = data.optJSONArray("nids");
      JSONArray kidJSONArray = data.optJSONArray("kids");

      uMap = new HashMap<>();
      ArrayList<String> fidList = new ArrayList<>();
      ArrayList<String> nidList = new ArrayList<>();
      ArrayList<String> kidList = new ArrayList<>();
      HashMap<String , String> uCurrMap = new HashMap<>();
      collectIds(fidJSONArray, uMap, fidList, uCurrMap,"fids");
      collectIds(nidJSONArray, uMap, nidList, uCurrMap ,"nids");
      collectIds(kidJSONArray, uMap, kidList, uCurrMap ,"kids");
      com.vivo.vcodeimpl.core.f_2.s();
    }
    return uMap;
  }

  /**
   * Each id maps to the most recent id found at an index divisible by 20. For example, ids a0..a44
   * give a0..a19 -> a0, a20..a39 -> a20 and a40..a44 -> a40, sent as batches of 20, 20 and 5. An
   * empty string at a block start is skipped, so that block keeps the previous key, which is null
   * in the first block.
   */
  public static void collectIds(JSONArray jsonArray, HashMap<String, List<String>> userMap, ArrayList<String> dataList,
    HashMap<String , String> mMap ,  String ids) {
    if (jsonArray != null && jsonArray.length() > 0) {
      String key = null;
      String value;
      for (int i = 0; i < jsonArray.length(); i++) {
        value = jsonArray.optString(i);
        if (!TextUtils.isEmpty(value)) {
          dataList.add(value);
          if (i % 20 == 0) key = value;
          mMap.put(value, key);
          if (mMap.size() == 20) {
            com.vivo.vcodeimpl.core.f_2.a(mMap);
            mMap.clear();
          }
        }
      }
      if (dataList.size() > 0) {
        userMap.put(ids, dataList);
        if (mMap.size() > 0) {
          com.vivo.vcodeimpl.core.f_2.a(mMap);
          mMap.clear();
        }
      }
    }
  }

}
