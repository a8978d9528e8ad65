/*
 * Builds the request URLs and encrypted POST parameter maps that the weather client sends, and
 * decodes or decrypts what comes back. The Context constructor must run first. It starts the
 * security library if needed, fills the shared ufsId, fetches the SecurityKeyCipher and reads the
 * version fields that later calls put into URLs and maps. Each parameter builder gathers plain
 * values into a HashMap, passes it to the cipher's toSecurityMapV2 and returns only that result,
 * so a missing or failing cipher yields an empty map. Static helpers in the companion read network
 * state, SIM settings and configured domains without needing an instance.
 */
package app.weather.parse

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import app.domain.ConfigManager
import app.weather.parse.AppSettings as CityHelper
import app.vgrid.ErrorListener
import app.weather.db.BaiduLocator
import app.weather.db.WeatherLog
import security.SecurityInit as JsonParser
import security.SecurityException as JvqException
import security.SecurityManager as SecurityCipherHelper
import com.vivo.identifier.IdentifierManager
import com.vivo.seckeysdk.SecurityKeyCipher
import com.vivo.weather.provider.WeatherProviderApplication
import app.dialog.DeviceUtils
import app.weather.parse.DeviceUtils as DeviceType
import security.log.SecurityLog
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

/**
 * Only the Context constructor sets the cipher, codec, context and version fields. An instance
 * built with the no-arg constructor has them null or empty, so decodeString, encodeString and
 * networkType throw on it.
 */
class NetUtils {
    constructor(context: Context) {
        // Stores the application context rather than the caller's, so a long-lived instance does
        // not keep a shorter-lived context reachable.
        val applicationContext = context.applicationContext
        this.context = applicationContext
        // Spaces are stripped from the device model before it is sent as the model parameter, e.g.
        // "Model X 10" becomes "ModelX10".
        model = Build.MODEL.replace(" ", "")
        codec = ErrorListener(7)
        applicationContext.applicationContext
        // Initialisation runs only when the security manager reports it has not been done yet. A
        // JvqException is logged and construction goes on.
        if (!SecurityCipherHelper.getInstance().isInited()) {
            try {
                SecurityLog.logWarn(SecurityCipherHelper.tag, "SecurityCipher SecurityInit.initialize")
                JsonParser.initialize(applicationContext)
            } catch (e: JvqException) {
                SecurityLog.logError(SecurityCipherHelper.tag, "JVQException", e)
            }
        }
        // ufsId lives in the companion, so this lookup runs only while it is still empty, and
        // later instances reuse the value.
        if (TextUtils.isEmpty(ufsId)) {
            ufsId = DeviceUtils.getEmmcId()
            if (TextUtils.isEmpty(ufsId)) {
                // Fall back to reading the UFS id through reflection
                var ufs: String?
                try {
                    // The reflected Class and Method are cached in DeviceUtils statics, so the
                    // lookup by name happens once. The !! that follows relies on these null
                    // checks.
                    if (DeviceUtils.ftDeviceInfoClass == null) {
                        DeviceUtils.ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo")
                    }
                    if (DeviceUtils.getUfsIdMethod == null) {
                        DeviceUtils.getUfsIdMethod = DeviceUtils.ftDeviceInfoClass!!.getMethod("getUFSId")
                    }
                    ufs = DeviceUtils.getUfsIdMethod!!.invoke(DeviceUtils.ftDeviceInfoClass!!.newInstance()) as String?
                } catch (e2: java.lang.Exception) {
                    WeatherLog.errorWithException("CompileCompatibilityUtils", "getUFSIdForAndroidP Exception", e2)
                    ufs = ""
                }
                ufsId = ufs
            }
        }
        // Guarantees a non-null ufsId, since it is later put into the map as emmcid.
        if (ufsId == null) {
            ufsId = ""
        }
        ufsId = ufsId
        // If the application cannot supply the cipher, securityKeyCipher stays null and the
        // encrypting methods fall back. toSecurityUrl returns the plain URL, the map builders
        // return empty maps and decodeResponse returns an empty string.
        try {
            securityKeyCipher = WeatherProviderApplication.instance.getSecurityCipher()
        } catch (e4: Exception) {
            WeatherLog.errorWithException("NetUtils", "NetUtils mSecurityKeyCipher Exception", e4)
        }
        try {
            val appComContext = this.context as Context
            val contentResolver = CityHelper.resolver
            var version: String = ""
            // A missing versionName makes the !! throw, which this catch turns into an empty
            // clientVersion instead of a failed constructor.
            try {
                version = appComContext.packageManager.getPackageInfo(appComContext.packageName, 0).versionName!!
            } catch (e5: java.lang.Exception) {
                WeatherLog.error("WeatherUtils", "getVersion err " + e5.message)
            }
            this.clientVersion = version
            this.versionCode = CityHelper.getAppVersionCode(this.context as Context, "com.vivo.weather.provider").toString()
            // The URL-encoded version code becomes the version parameter used by timeCheckUrl and
            // the locate params.
            encodedVersion = URLEncoder.encode(this.versionCode, "utf-8")
        } catch (e3: UnsupportedEncodingException) {
            WeatherLog.error("NetUtils", "getVersionCode exception:" + e3.message)
        }
    }

    /**
     * Leaves every field at its default value.
     */
    constructor()

    /**
     * Returns the input unchanged when the codec throws JvqException, so callers cannot tell a
     * failed decode from a plain string. A null codec throws NullPointerException from the !!, and
     * nothing here catches it.
     */
    fun decodeString(source: String): String {
        var source = source
        try {
            source = (codec as ErrorListener?)!!.decode(source)
        } catch (e: JvqException) {
            WeatherLog.error("NetUtils", "decodeString exception:" + e.message)
        }
        return source
    }

    /**
     * Unlike decodeString, failure returns an empty string rather than the input. A null cipher, a
     * null result or any exception all give "". The raw response is logged at debug level before
     * decryption.
     */
    fun decodeResponse(string: String): String {
        WeatherLog.debug("NetUtils", "decode before:$string")
        var decryptResponse = ""
        try {
            val securityKeyCipher = securityKeyCipher as SecurityKeyCipher?
            val decrypted = securityKeyCipher?.decryptResponse(string)
            if (decrypted != null) {
                decryptResponse = decrypted
            }
        } catch (e: Exception) {
            WeatherLog.error("NetUtils", "decode, exception:" + e.message)
        }
        return decryptResponse
    }

    // A stored coordinate is kept encoded; decoded, it is the decimal degrees as text.
    fun parseCoordinate(source: String): Double {
        return decodeString(source).toDouble()
    }

    /**
     * Mirrors decodeString: a JvqException returns the input unencoded, while a null codec throws.
     */
    fun encodeString(source: String): String {
        var source = source
        try {
            source = (codec as ErrorListener?)!!.encode(source)
        } catch (e: JvqException) {
            WeatherLog.error("NetUtils", "encodeString exception:" + e.message)
        }
        return source
    }

    /**
     * Maps the active network to 1, 2 or 3. A connected network of type 1
     * (ConnectivityManager.TYPE_WIFI) gives 2 and type 0 (TYPE_MOBILE) gives 3. No connection, a
     * non-connected state or any other type gives 1.
     */
    val networkType: Int
        get() {
            var type = 1
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The cast of context
            // throws when context is null.
            val connectivityManager = (context as Context).getSystemService("connectivity") as ConnectivityManager?
                ?: throw NullPointerException("null cannot be cast to non-null type android.net.ConnectivityManager")
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                if (activeNetworkInfo.type == 1) {
                    type = 2
                } else if (activeNetworkInfo.type == 0) {
                    type = 3
                }
            }
            return type
        }

    /**
     * Any exception, a null cipher or a null result returns the original URL, so callers may
     * receive an unencrypted URL.
     */
    fun toSecurityUrl(str: String): String {
        var url = str
        try {
            val securityKeyCipher = securityKeyCipher as SecurityKeyCipher?
            if (securityKeyCipher != null) {
                val securityUrl = securityKeyCipher.toSecurityUrlV2(url, 1)
                if (securityUrl != null) {
                    url = securityUrl
                }
            }
        } catch (e: Exception) {
            WeatherLog.errorWithException("NetUtils", "toSecurityUrlV2 Exception", e)
        }
        return url
    }

    /**
     * Rebuilt on every read. encodedVersion is empty until the Context constructor sets it, which
     * leaves the query ending in "version=".
     */
    val timeCheckUrl: String
        get() {
            val url = "https://weatherapi.example/v4/time/current?&version=$encodedVersion"
            val securityUrl = toSecurityUrl(url)
            // Parts matching CityHelper.URL_REGEX are removed before logging, so the logged URL
            // differs from the one returned.
            WeatherLog.verbose("NetUtils", "getTimeCheckUrl SecurityUrl = " + Regex(CityHelper.URL_REGEX).replace(securityUrl, ""))
            return securityUrl
        }

    /**
     * The raw coordinates go under bdLon/bdLat, and the pair returned by convertToBd09 goes under
     * cjLon/cjLat. The result is encrypted with toSecurityMapV2 mode 1.
     */
    fun getPrecipitationPostParams(locationKey: String, latitude: Double, longitude: Double, str: String?): Map<String, String> {
        val bdLon09ToCjLonLat = BaiduLocator.convertToBd09(latitude, longitude)
        val params = HashMap<String, String?>()
        params["locationKey"] = locationKey
        params["bdLon"] = longitude.toString() + ""
        params["bdLat"] = latitude.toString() + ""
        // cfrom is "atomization" for a null, empty or "0" str; any other value is sent as given.
        if (TextUtils.isEmpty(str) || "0" == str) {
            params["cfrom"] = "atomization"
        } else {
            params["cfrom"] = str
        }
        params["cjLon"] = bdLon09ToCjLonLat.longitude.toString() + ""
        params["cjLat"] = bdLon09ToCjLonLat.latitude.toString() + ""
        params["model"] = model
        val appContext = context as Context?
        val oaid = IdentifierManager.getOAID(appContext)
        if (!TextUtils.isEmpty(oaid)) {
            params["oaid"] = oaid
        }
        val vaid = DeviceUtils.getVaid(appContext)
        if (!TextUtils.isEmpty(vaid)) {
            params["vaid"] = vaid
        }
        params["clientVer"] = clientVersion
        params["version"] = versionCode
        // Starts empty, so a null cipher, a null result or an exception all return an empty map.
        // The unencrypted params are never returned.
        var securityPrecipitationMap: Map<String, String> = HashMap()
        try {
            val securityKeyCipher = securityKeyCipher as SecurityKeyCipher?
            if (securityKeyCipher != null) {
                securityPrecipitationMap = securityKeyCipher.toSecurityMapV2(params, 1) ?: HashMap()
            }
        } catch (e: Exception) {
            WeatherLog.errorWithException("NetUtils", "precipitationPostParams Exception", e)
        }
        WeatherLog.verbose("NetUtils", "precipitationPostParams = $securityPrecipitationMap")
        return securityPrecipitationMap
    }

    /**
     * Builds the locate request in three guarded stages: location and device fields, then SIM and
     * network fields, then encryption with toSecurityMapV2 mode 3. An exception is logged and
     * skips only the rest of its stage, so the map may be partly filled when it is encrypted.
     */
    fun getWeatherLocatePostParams(
        countryCode: String,
        countryName: String,
        province: String,
        subadminarea: String,
        localCity: String,
        subLocalCity: String,
        areaId: String,
        latitude: Double,
        longitude: Double,
        auto: String,
        i: Int,
        sourcecode: String,
        str10: String?
    ): Map<String, String> {
        val appContext = context as Context?
        val empty = ""
        WeatherLog.debug(
            "NetUtils",
            "WeatherLocatePostParams countryName:" + countryName + ", province:" + province + ", subadminarea:" + subadminarea + ", localCity:" + localCity + ", subLocalCity:" + subLocalCity + ", locationKey:" + areaId + ", localtype:" + i + ", sourcecode:" + sourcecode
        )
        val map = HashMap<String, String?>()
        try {
            // Sentinel coordinates 180 / 360 are sent as empty values
            map["lat"] = (if (latitude == 180.0) "" else latitude).toString() + ""
            map["lon"] = (if (longitude == 360.0) "" else longitude).toString() + ""
            // i == -1 sends an empty localtype; any other value is sent as text, e.g. 2 gives "2".
            var localType: String? = empty
            if (i != -1) {
                localType = i.toString() + ""
            }
            map["localtype"] = localType
            if (!TextUtils.isEmpty(areaId)) {
                map["locationKey"] = areaId
            }
            // The location names are URL-encoded as UTF-8 before going into the map, e.g. "New
            // York" becomes "New+York".
            val encodedCountryCode = URLEncoder.encode(countryCode, "utf-8")
            val encodedCountryName = URLEncoder.encode(countryName, "utf-8")
            val encodedProvince = URLEncoder.encode(province, "utf-8")
            val encodedSubadminarea = URLEncoder.encode(subadminarea, "utf-8")
            val encodedLocalCity = URLEncoder.encode(localCity, "utf-8")
            val encodedSubLocalCity = URLEncoder.encode(subLocalCity, "utf-8")
            val contentResolver = CityHelper.resolver
            val vaid = DeviceUtils.getVaid(appContext)
            if (!TextUtils.isEmpty(vaid)) {
                map["vaid"] = vaid
            }
            map["model"] = model
            // elapsedtime is milliseconds since boot, while timestamp below is wall-clock
            // milliseconds.
            map["elapsedtime"] = SystemClock.elapsedRealtime().toString()
            map["countryCode"] = encodedCountryCode + empty
            map["country"] = encodedCountryName + empty
            map["province"] = encodedProvince + empty
            map["subadminarea"] = encodedSubadminarea + empty
            map["city"] = encodedLocalCity + empty
            map["area"] = encodedSubLocalCity + empty
            map["emmcid"] = ufsId
            // Here cfrom defaults to "0", unlike the precipitation params, which use
            // "atomization".
            map["cfrom"] = if (str10 == null) "0" else str10
            map["version"] = encodedVersion
            map["av"] = Build.VERSION.SDK_INT.toString() + ""
            // An empty auto is sent as "0".
            map["auto"] = if (TextUtils.isEmpty(auto)) "0" else auto + ""
            map["showYesterday"] = "true"
            map["showLastHourTemp"] = "true"
            // Tablet is checked before foldable, so a device reporting both gets userType "2".
            if (DeviceType.isTablet) {
                map["userType"] = "2"
            } else if (DeviceType.isFoldable) {
                map["userType"] = "3"
            } else {
                map["userType"] = "1"
            }
            map["timestamp"] = System.currentTimeMillis().toString() + ""
            val bdLon09ToCjLonLat = BaiduLocator.convertToBd09(latitude, longitude)
            map["cjLon"] = bdLon09ToCjLonLat.longitude.toString() + ""
            map["cjLat"] = bdLon09ToCjLonLat.latitude.toString() + ""
            map["sfrom"] = sourcecode
            if (CityHelper.sIsOverseas) {
                // The language code has underscores turned into hyphens and is lowercased with the
                // default locale, e.g. "zh_CN" becomes "zh-cn".
                val languageCode = CityHelper.getLanguageCode(appContext).replace("_", "-")
                val locale = Locale.getDefault()
                map["language"] = languageCode.lowercase(locale)
                if (!TextUtils.isEmpty(null)) {
                    map["guid"] = null
                }
                if (!TextUtils.isEmpty(null)) {
                    map["asid"] = null
                }
            }
        } catch (e: Exception) {
            WeatherLog.error("NetUtils", "WeatherLocatePostParams exception1 :" + e.message)
        }
        try {
            var simParams = HashMap<String, String?>()
            // appContext!! throws when context is null, and the catch below then skips every SIM
            // and network field.
            simParams = getSimParams(appContext!!)
            val networkName = getNetworkName(appContext)
            // The five SIM fields and nt are added only when getNetworkName finds a connected
            // Wi-Fi or mobile network. Offline, none of these six keys are sent.
            if (networkName != null) {
                // getValue cannot miss a key here because getSimParams always puts all five; null
                // values are sent as empty strings.
                map["st1"] = (if (simParams.getValue("st1") != null) URLEncoder.encode(simParams.getValue("st1")) else empty).toString()
                map["st2"] = (if (simParams.getValue("st2") != null) URLEncoder.encode(simParams.getValue("st2")) else empty).toString()
                map["sn1"] = (if (simParams.getValue("sn1") != null) URLEncoder.encode(simParams.getValue("sn1")) else empty).toString()
                map["sn2"] = (if (simParams.getValue("sn2") != null) URLEncoder.encode(simParams.getValue("sn2")) else empty).toString()
                map["ms"] = (if (simParams.getValue("ms") != null) URLEncoder.encode(simParams.getValue("ms")) else empty).toString()
                val locale = Locale.getDefault()
                val lowerNetworkName = networkName.lowercase(locale)

                // A network name containing "wifi" in any case gives nt=WIFI. Anything else, e.g.
                // "internet_LTE", gives datanet.
                if (lowerNetworkName.indexOf("wifi", 0, false) >= 0) {
                    map["nt"] = URLEncoder.encode("WIFI")
                } else {
                    map["nt"] = URLEncoder.encode("datanet")
                }
            }
        } catch (e2: Exception) {
            WeatherLog.error("NetUtils", "WeatherLocatePostParams exception2 :" + e2.message)
        }
        var securityAreaMap: Map<String, String> = HashMap()
        try {
            val securityKeyCipher = securityKeyCipher as SecurityKeyCipher?
            if (securityKeyCipher != null) {
                securityAreaMap = securityKeyCipher.toSecurityMapV2(map, 3) ?: HashMap()
            }
        } catch (e3: Exception) {
            WeatherLog.errorWithException("NetUtils", "WeatherLocatePostParams Exception", e3)
        }
        WeatherLog.verbose("NetUtils", "WeatherLocatePostParams = $securityAreaMap")
        return securityAreaMap
    }



    @JvmField
    var securityKeyCipher: Any? = null
    @JvmField
    var codec: Any? = null
    @JvmField
    var encodedVersion: String = ""
    @JvmField
    var versionCode: String = ""
    @JvmField
    var model: String = ""
    @JvmField
    var clientVersion: String = ""
    /**
     * The application context, typed Any? and cast to Context wherever it is used.
     */
    @JvmField
    var context: Any? = null

    companion object {
        /**
         * Overwritten by every getWeatherUrl call, whatever the argument.
         */
        var currentWeatherUrl: String? = null

        @JvmField
        @Volatile
        var instance: NetUtils? = null
        /**
         * Shared by all instances. The Context constructor fills it once and leaves it non-null.
         */
        var ufsId: String? = ""

        @JvmStatic
        fun getNetworkName(context: Context): String? {
            val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
                ?: throw NullPointerException("null cannot be cast to non-null type android.net.ConnectivityManager")
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return null
            if (activeNetworkInfo.state != NetworkInfo.State.CONNECTED) {
                return null
            }
            val builder: StringBuilder
            val type = activeNetworkInfo.type
            if (type != 0) {
                return if (type != 1) null else activeNetworkInfo.typeName
            }
            builder = StringBuilder()
            builder.append(activeNetworkInfo.extraInfo)
            builder.append("_")
            builder.append(activeNetworkInfo.subtypeName)
            return builder.toString()
        }

        @JvmStatic
        fun getWeatherUrl(i: Int): String? {
            val domain = ConfigManager.getInstance().getDomain()
            val cityCountryCode = CityHelper.countryCode
            currentWeatherUrl = "$domain/wx/v1/current?countrycode=$cityCountryCode"
            val configUrl = "$domain/wx/v1/cfg?countryCode=$cityCountryCode&countrycode=$cityCountryCode"
            return if (i == 1) {
                configUrl
            } else {
                if (i == 2) currentWeatherUrl else ""
            }
        }

        @JvmStatic
        fun getSimParams(context: Context): HashMap<String, String?> {
            val simParams = HashMap<String, String?>()
            var time1: Long
            var sn1: String? = null
            try {
                // Settings.System.getLong throws SettingNotFoundException when the key is absent,
                // which lands in this catch and sets time1 to 0.
                val stamp1 = Settings.System.getLong(context.contentResolver, "st1")
                time1 = if (stamp1 != 0L) {
                    SystemClock.elapsedRealtime() - stamp1
                } else {
                    stamp1
                }
            } catch (e: Exception) {
                WeatherLog.errorWithException("NetUtils", "getSimParams time1 Exception", e)
                time1 = 0L
            }
            try {
                sn1 = Settings.System.getString(context.contentResolver, "sn1")
            } catch (e2: Exception) {
                WeatherLog.errorWithException("NetUtils", "getSimParams simId1 Exception", e2)
            }
            var time2 = 0L
            try {
                val stamp2 = Settings.System.getLong(context.contentResolver, "st2")
                time2 = if (stamp2 != 0L) {
                    SystemClock.elapsedRealtime() - stamp2
                } else {
                    stamp2
                }
            } catch (e3: Exception) {
                WeatherLog.errorWithException("NetUtils", "getSimParams time2 Exception", e3)
            }
            var sn2: String? = null
            try {
                sn2 = Settings.System.getString(context.contentResolver, "sn2")
            } catch (e4: Exception) {
                WeatherLog.errorWithException("NetUtils", "getSimParams simId2 Exception", e4)
            }
            // Stays -3 when the ms setting cannot be read.
            var simCount: Int = -3
            try {
                simCount = Settings.System.getInt(context.contentResolver, "ms")
            } catch (e5: Exception) {
                WeatherLog.errorWithException("NetUtils", "getSimParams count Exception", e5)
            }
            simParams["st1"] = time1.toString()
            simParams["sn1"] = sn1
            simParams["st2"] = time2.toString()
            simParams["sn2"] = sn2
            simParams["ms"] = simCount.toString()
            return simParams
        }

        @JvmStatic
        fun getWeatherApiUrl(): String {
            val isInternationOversea: Boolean = CityHelper.sIsOverseas
            var apiUrl: String = "https://weatherapi.example/v6/getweather"
            if (isInternationOversea) {
                apiUrl = ConfigManager.getInstance().getDomain() + "/v5/getweather"
            }
            val weatherLocateEncodeUrl = CityHelper.getDemesticHost()
            if (!TextUtils.isEmpty(weatherLocateEncodeUrl)) {
                var versionPath: String? = null
                if (isInternationOversea) {
                    versionPath = "/v5/getweather"
                } else {
                    versionPath = "/v6/getweather"
                }
                apiUrl = "$weatherLocateEncodeUrl$versionPath"
                WeatherLog.verbose("NetUtils", "weatherLocateEncodeUrl NetUtils is for test")
            }
            return apiUrl
        }
    }

}
