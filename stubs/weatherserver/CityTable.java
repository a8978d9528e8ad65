/*
 * Only the cities listed in CITIES exist here, so lookup by key, search and nearest-city matching
 * can only ever return one of them, unlike a full location service, which covers far more places.
 */
package weatherserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the weather API servers (see WeatherServer): the cities the stand-in
 * knows, with the same location keys, names and time zones as the app's seed data
 * (src/main/res/raw/newcity, hotcity, international_hotcity and foreign_*) and the cities the
 * newer city lists add (CityLists), plus the coordinates
 * that a locate or lat/lon request is matched against.
 */
final class CityTable {

    static final class City {
        final String key;
        final String nameZh;
        final String nameEn;
        /** The name in the city's own language ("" for the seeded Chinese and hot cities). */
        final String nameLocal;
        /** The language of nameLocal, e.g. "km". */
        final String localLanguage;
        final String parentKey;
        final String parentZh;
        final String parentEn;
        final String provinceZh;
        final String provinceEn;
        final String countryZh;
        final String countryEn;
        final String countryCode;
        final String timezone;
        final double lat;
        final double lon;
        final int rank;

        City(String key, String nameZh, String nameEn, String nameLocal, String localLanguage, String parentKey,
                String parentZh, String parentEn, String provinceZh, String provinceEn, String countryZh,
                String countryEn, String countryCode, String timezone, double lat, double lon, int rank) {
            this.key = key;
            this.nameZh = nameZh;
            this.nameEn = nameEn;
            this.nameLocal = nameLocal;
            this.localLanguage = localLanguage;
            this.parentKey = parentKey;
            this.parentZh = parentZh;
            this.parentEn = parentEn;
            this.provinceZh = provinceZh;
            this.provinceEn = provinceEn;
            this.countryZh = countryZh;
            this.countryEn = countryEn;
            this.countryCode = countryCode;
            this.timezone = timezone;
            this.lat = lat;
            this.lon = lon;
            this.rank = rank;
        }

        /** The name for a request language ("zh-cn", "en-us", "km-kh" ...): Chinese, local or English. */
        String nameFor(String language) {
            String lang = language == null ? "" : language.toLowerCase(Locale.ROOT).replace('_', '-');
            if (lang.startsWith("zh")) {
                return nameZh;
            }
            if (!localLanguage.isEmpty() && lang.startsWith(localLanguage)) {
                return nameLocal;
            }
            return nameEn;
        }
    }

    static final List<City> CITIES = List.of(
            new City("101010100", "北京", "Beijing", "", "", "101010100", "北京", "Beijing", "北京", "Beijing", "中国", "China", "CN", "Asia/Shanghai", 39.904, 116.407, 1),
            new City("101010200", "海淀", "Haidian", "", "", "101010100", "北京", "Beijing", "北京", "Beijing", "中国", "China", "CN", "Asia/Shanghai", 39.959, 116.298, 2),
            new City("101010300", "朝阳", "Chaoyang", "", "", "101010100", "北京", "Beijing", "北京", "Beijing", "中国", "China", "CN", "Asia/Shanghai", 39.921, 116.443, 2),
            new City("226081", "首尔", "Seoul", "", "", "226081", "首尔", "Seoul", "首尔", "Seoul", "韩国", "South Korea", "KR", "Asia/Seoul", 37.566, 126.978, 1),
            new City("101020100", "上海", "Shanghai", "", "", "101020100", "上海", "Shanghai", "上海", "Shanghai", "中国", "China", "CN", "Asia/Shanghai", 31.23, 121.474, 1),
            new City("101280101", "广州", "Guangzhou", "", "", "101280101", "广州", "Guangzhou", "广东", "Guangdong", "中国", "China", "CN", "Asia/Shanghai", 23.129, 113.264, 1),
            new City("101280601", "深圳", "Shenzhen", "", "", "101280601", "深圳", "Shenzhen", "广东", "Guangdong", "中国", "China", "CN", "Asia/Shanghai", 22.543, 114.058, 1),
            new City("101210101", "杭州", "Hangzhou", "", "", "101210101", "杭州", "Hangzhou", "浙江", "Zhejiang", "中国", "China", "CN", "Asia/Shanghai", 30.274, 120.155, 1),
            new City("101270101", "成都", "Chengdu", "", "", "101270101", "成都", "Chengdu", "四川", "Sichuan", "中国", "China", "CN", "Asia/Shanghai", 30.573, 104.066, 1),
            new City("226396", "东京", "Tokyo", "", "", "226396", "东京", "Tokyo", "东京都", "Tokyo", "日本", "Japan", "JP", "Asia/Tokyo", 35.69, 139.692, 1),
            new City("328328", "伦敦", "London", "", "", "328328", "伦敦", "London", "英格兰", "England", "英国", "United Kingdom", "GB", "Europe/London", 51.507, -0.128, 1),
            new City("349727", "纽约", "New York", "", "", "349727", "纽约", "New York", "纽约州", "New York", "美国", "United States", "US", "America/New_York", 40.713, -74.006, 1),
            new City("300597", "新加坡", "Singapore", "", "", "300597", "新加坡", "Singapore", "新加坡", "Singapore", "新加坡", "Singapore", "SG", "Asia/Singapore", 1.352, 103.82, 1),
            new City("318849", "曼谷", "Bangkok", "", "", "318849", "曼谷", "Bangkok", "曼谷", "Bangkok", "泰国", "Thailand", "TH", "Asia/Bangkok", 13.756, 100.502, 1),
            new City("49785", "Phnom Penh", "Phnom Penh", "ភ្នំពេញ", "km", "49785", "Phnom Penh", "Phnom Penh", "Phnom Penh", "Phnom Penh", "Cambodia", "Cambodia", "KH", "Asia/Phnom_Penh", 11.556, 104.928, 10),
            new City("49818", "Siem Reap", "Siem Reap", "សៀមរាប", "km", "49818", "Siem Reap", "Siem Reap", "Siem Reap", "Siem Reap", "Cambodia", "Cambodia", "KH", "Asia/Phnom_Penh", 13.362, 103.86, 20),
            new City("49792", "Battambang", "Battambang", "បាត់ដំបង", "km", "49792", "Battambang", "Battambang", "Battambang", "Battambang", "Cambodia", "Cambodia", "KH", "Asia/Phnom_Penh", 13.095, 103.202, 20),
            new City("49826", "Sihanoukville", "Sihanoukville", "ក្រុងព្រះសីហនុ", "km", "49826", "Sihanoukville", "Sihanoukville", "Preah Sihanouk", "Preah Sihanouk", "Cambodia", "Cambodia", "KH", "Asia/Phnom_Penh", 10.627, 103.522, 30),
            new City("49801", "Kampot", "Kampot", "កំពត", "km", "49801", "Kampot", "Kampot", "Kampot", "Kampot", "Cambodia", "Cambodia", "KH", "Asia/Phnom_Penh", 10.61, 104.181, 30),
            new City("49908", "Vientiane", "Vientiane", "ວຽງຈັນ", "lo", "49908", "Vientiane", "Vientiane", "Vientiane Prefecture", "Vientiane Prefecture", "Laos", "Laos", "LA", "Asia/Vientiane", 17.975, 102.633, 10),
            new City("49899", "Luang Prabang", "Luang Prabang", "ຫຼວງພະບາງ", "lo", "49899", "Luang Prabang", "Luang Prabang", "Luang Prabang", "Luang Prabang", "Laos", "Laos", "LA", "Asia/Vientiane", 19.886, 102.135, 20),
            new City("49887", "Pakse", "Pakse", "ປາກເຊ", "lo", "49887", "Pakse", "Pakse", "Champasak", "Champasak", "Laos", "Laos", "LA", "Asia/Vientiane", 15.12, 105.799, 20),
            new City("49903", "Savannakhet", "Savannakhet", "ສະຫວັນນະເຂດ", "lo", "49903", "Savannakhet", "Savannakhet", "Savannakhet", "Savannakhet", "Laos", "Laos", "LA", "Asia/Vientiane", 16.557, 104.752, 30),
            new City("311399", "Colombo", "Colombo", "කොළඹ", "si", "311399", "Colombo", "Colombo", "Western Province", "Western Province", "Sri Lanka", "Sri Lanka", "LK", "Asia/Colombo", 6.927, 79.861, 10),
            new City("311410", "Kandy", "Kandy", "මහනුවර", "si", "311410", "Kandy", "Kandy", "Central Province", "Central Province", "Sri Lanka", "Sri Lanka", "LK", "Asia/Colombo", 7.291, 80.636, 20),
            new City("311405", "Galle", "Galle", "ගාල්ල", "si", "311405", "Galle", "Galle", "Southern Province", "Southern Province", "Sri Lanka", "Sri Lanka", "LK", "Asia/Colombo", 6.053, 80.221, 20),
            new City("311407", "Jaffna", "Jaffna", "යාපනය", "si", "311407", "Jaffna", "Jaffna", "Northern Province", "Northern Province", "Sri Lanka", "Sri Lanka", "LK", "Asia/Colombo", 9.661, 80.025, 30),
            new City("246562", "Yangon", "Yangon", "ရန်ကုန်", "my", "246562", "Yangon", "Yangon", "Yangon Region", "Yangon Region", "Myanmar", "Myanmar", "MM", "Asia/Yangon", 16.84, 96.173, 10),
            new City("246100", "Mandalay", "Mandalay", "မန္တလေး", "my", "246100", "Mandalay", "Mandalay", "Mandalay Region", "Mandalay Region", "Myanmar", "Myanmar", "MM", "Asia/Yangon", 21.959, 96.089, 20),
            new City("3566117", "Naypyidaw", "Naypyidaw", "နေပြည်တော်", "my", "3566117", "Naypyidaw", "Naypyidaw", "Naypyidaw Union Territory", "Naypyidaw Union Territory", "Myanmar", "Myanmar", "MM", "Asia/Yangon", 19.763, 96.078, 20),
            new City("246431", "Bago", "Bago", "ပဲခူး", "my", "246431", "Bago", "Bago", "Bago Region", "Bago Region", "Myanmar", "Myanmar", "MM", "Asia/Yangon", 17.336, 96.479, 30),
            new City("241809", "Kathmandu", "Kathmandu", "काठमाडौं", "ne", "241809", "Kathmandu", "Kathmandu", "Bagmati", "Bagmati", "Nepal", "Nepal", "NP", "Asia/Kathmandu", 27.717, 85.324, 10),
            new City("241843", "Pokhara", "Pokhara", "पोखरा", "ne", "241843", "Pokhara", "Pokhara", "Gandaki", "Gandaki", "Nepal", "Nepal", "NP", "Asia/Kathmandu", 28.21, 83.985, 20),
            new City("241738", "Biratnagar", "Biratnagar", "विराटनगर", "ne", "241738", "Biratnagar", "Biratnagar", "Koshi", "Koshi", "Nepal", "Nepal", "NP", "Asia/Kathmandu", 26.455, 87.27, 20),
            new City("241811", "Lalitpur", "Lalitpur", "ललितपुर", "ne", "241811", "Lalitpur", "Lalitpur", "Bagmati", "Bagmati", "Nepal", "Nepal", "NP", "Asia/Kathmandu", 27.667, 85.318, 30)
    );

    private CityTable() {
    }

    static City byKey(String key) {
        if (key == null) {
            return null;
        }
        for (City city : CITIES) {
            if (city.key.equals(key.trim())) {
                return city;
            }
        }
        return null;
    }

    /** The nearest city by great-circle distance. */
    static City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : CITIES) {
            double p1 = Math.toRadians(lat);
            double p2 = Math.toRadians(city.lat);
            double dl = Math.toRadians(city.lon - lon);
            double cos = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
            double distance = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** Cities whose Chinese, English or local name contains the text (case-insensitive). */
    static List<City> search(String text) {
        List<City> found = new ArrayList<>();
        String needle = text.toLowerCase(Locale.ROOT);
        for (City city : CITIES) {
            if (city.nameZh.contains(text) || city.nameEn.toLowerCase(Locale.ROOT).contains(needle)
                    || (!city.nameLocal.isEmpty() && city.nameLocal.contains(text))) {
                found.add(city);
            }
        }
        return found;
    }
}
