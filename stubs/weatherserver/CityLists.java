package weatherserver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weatherserver.CityTable.City;

/**
 * Part of the stand-in for the weather API servers (see WeatherServer): the history of the three
 * city lists that /v4/config serves. Version 1 of each (8 of the built-in list) is what the app seeds from
 * src/main/res/raw (hotcity, newcity, international_hotcity); each later version is a set of
 * upserts (key) and deletes ("-key"). A client at version v gets the net changes after v.
 */
final class CityLists {

    /** Hot cities: 2 moves Chengdu out and Haidian in. */
    static final String[][] HOT = {
            {},
            {"-101270101", "101010200"},
    };
    /** Built-in (searchable) cities, seeded at version 8 (CityDataTask): 9 adds Chaoyang and Minhang, 10 deletes Minhang again. */
    static final String[][] BUILT_IN = {
            {}, {}, {}, {}, {}, {}, {}, {},
            {"101010300", "101020200"},
            {"-101020200"},
    };
    /** International hot cities: 2 adds Seoul and drops Bangkok. */
    static final String[][] INTERNATIONAL = {
            {},
            {"226081", "-318849"},
    };

    /** Cities the lists name that are no longer (or not) in the weather table. */
    private static final Map<String, City> GONE = new LinkedHashMap<>();

    static {
        GONE.put("101020200", new City("101020200", "闵行", "Minhang", "", "", "101020100", "上海", "Shanghai", "上海",
                "Shanghai", "中国", "China", "CN", "Asia/Shanghai", 31.113, 121.382, 2));
    }

    private CityLists() {
    }

    /** The net changes after version {@code from} (1-based), in list order. */
    static JSONArray changes(String[][] history, int from, boolean hotList) throws JSONException {
        Map<String, Boolean> net = new LinkedHashMap<>();
        for (int v = Math.max(from, 0); v < history.length; v++) {
            for (String change : history[v]) {
                boolean delete = change.startsWith("-");
                String key = delete ? change.substring(1) : change;
                net.remove(key);
                net.put(key, delete);
            }
        }
        JSONArray list = new JSONArray();
        int order = 1;
        for (Map.Entry<String, Boolean> entry : net.entrySet()) {
            City city = CityTable.byKey(entry.getKey());
            if (city == null) {
                city = GONE.get(entry.getKey());
            }
            int operate = entry.getValue() ? 1 : 0;
            if (hotList) {
                list.put(WeatherServer.hotEntry(city, operate, order++, "zh-cn"));
            } else {
                list.put(new JSONObject().put("operate", operate).put("locationKey", city.key).put("nameZh", city.nameZh)
                        .put("nameEn", city.nameEn).put("parentKey", city.parentKey).put("parentNameZh", city.parentZh)
                        .put("parentNameEn", city.parentEn).put("provCn", city.provinceZh).put("provEn", city.provinceEn)
                        .put("countryCn", city.countryZh).put("countryEn", city.countryEn).put("timezone", city.timezone)
                        .put("locationRank", city.rank));
            }
        }
        return list;
    }
}
