/*
 * Combines several roles in one class. As a Volley error listener it logs every failed request and
 * reports those that are neither timeouts nor network errors. As a URL rewriter it puts a
 * HttpDnsService-resolved address in place of the host. It also answers device identifier queries.
 * The companion object passes strings through SecurityCryptor's native calls, but only once
 * SecurityAgent reports it is initialized. It also converts dp to pixels using the initial display
 * density, which it reads by reflection and caches in shared fields. The constructor's type only
 * affects toString.
 */
package app.vgrid

import android.content.res.Resources
import android.text.TextUtils
import android.view.Display
import androidx.activity.result.LogHelper
import app.dialog.DeviceUtils
import app.display.util.GridElement
import app.display.util.Logger
import app.factory.ResultFactory
import layout.LoadCallback
import app.vgrid.CityDataHelper as ResponseBase
import com.android.volley.NetworkError as ResponseNetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError as ResponseTimeout
import com.android.volley.VolleyError as ResponseError
import com.android.volley.toolbox.HurlStack
import app.security2.SdkException
import app.security2.SecurityAgent
import app.weather.db.WeatherLog
import app.weather.parse.ConfigErrorListener
import com.vivo.httpdns.HttpDnsService
import com.vivo.identifier.IdentifierManager
import com.vivo.security.jni.SecurityCryptor
import com.vivo.vcodeimpl.identifier.IIdentifier
import com.vivo.weather.provider.WeatherProviderApplication
import security.log.SecurityLog
import java.lang.reflect.Method
import java.net.URL

class ErrorListener(
  val type: Int) : GridElement, IIdentifier, ResultFactory, Response.ErrorListener,
    HurlStack.UrlRewriter {

    // Reports request failures other than timeouts and connection errors.
    override fun onErrorResponse(error: ResponseError?) {
        if (error != null) {
            WeatherLog.error(
                "WeatherHandleJobService",
                "handleUpdateCurrentTime onErrorResponse " + error.toString()
            )
            // Timeouts and network errors are logged above but not reported.
            if (error !is ResponseTimeout && error !is ResponseNetworkError) {
                ConfigErrorListener
                    .reportEarthquakeHistoryAbnormal(
                        "10012_25_2",
                        error.message
                    )
            }
        }
    }



    /**
     * Reflection handles and the density are shared by all instances and filled on first use, so
     * later calls skip the lookups.
     */
    companion object {
        @JvmField
        @Volatile
        var instance: ErrorListener? = null

        var getWindowManagerServiceMethod: Method? = null
        var windowManagerGlobalClass: Class<*>? = null
        /**
         * -1 means the density has not been read yet or the read failed; dpToPx retries the read
         * while it stays -1.
         */
        var cachedDisplayDensity: Int = -1
        var getInitialDisplayDensityMethod: Method? = null

        /**
         * Empty input fails with code 501 and an uninitialized agent with 503 before any native
         * call. Any exception from the native encode is logged and rethrown as a plain
         * SdkException.
         */
        fun encodeString(input: String): String {
            if (TextUtils.isEmpty(input)) {
                throw SdkException("invalid input params!", 501)
            } else if (!SecurityAgent.getInstance().isInited()) {
                throw SdkException("not inited or init failed!", 503)
            } else {
                try {
                    return String(SecurityCryptor.nativeBase64Encrypt(input.toByteArray(charset("utf-8"))))
                } catch (e :Exception) {
                    SecurityLog.logError(SecurityAgent.TAG, "encodeString", e)
                    throw SdkException()
                }
            }
        }
        fun decodeString(input: String): String {
            if (TextUtils.isEmpty(input)) {
                throw SdkException("invalid input params!", 501)
            } else if (!SecurityAgent.getInstance().isInited()) {
                throw SdkException("not inited or init failed!", 503)
            } else {
                try {
                    // Input bytes use the platform default charset, while the decoded output is
                    // read as UTF-8.
                    return String(SecurityCryptor.nativeBase64Decrypt(input.toByteArray()), charset("utf-8"))
                } catch (e: Exception) {
                    SecurityLog.logError(SecurityAgent.TAG, "decodeString", e)
                    throw SdkException()
                }
            }
        }
        @JvmStatic
        fun dpToPx(dp: Float): Int {
            val scale = Resources.getSystem().displayMetrics.density
            if (cachedDisplayDensity == -1) {
                cachedDisplayDensity = getDefaultDisplayDensity()
            }
            // Example: a cached density of 480 gives a factor of 480/160 = 3, so 10 dp becomes 30
            // px. A density of -1 or below 160 falls back to the system displayMetrics density.
            return Math.round(dp * (if (cachedDisplayDensity != -1 && cachedDisplayDensity >= 160.0f) cachedDisplayDensity.toFloat() / 160.0f else scale))
        }
        // Reads the initial display density through the hidden window manager service; -1 on failure.
        fun getDefaultDisplayDensity(): Int {
            var defaultDensity = -1
            try {
                if (windowManagerGlobalClass == null) {
                    windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                }
                if (getWindowManagerServiceMethod == null) {
                    getWindowManagerServiceMethod =
                        windowManagerGlobalClass!!.getMethod("getWindowManagerService")
                }
                // The accessibility flag is set on every call, including calls that reuse the
                // cached Method.
                getWindowManagerServiceMethod!!.setAccessible(true)
                val windowManagerService = getWindowManagerServiceMethod!!.invoke(windowManagerGlobalClass)
                if (getInitialDisplayDensityMethod == null) {
                    // The method is looked up on the runtime class of the returned service object
                    // and takes the display id as a primitive int.
                    getInitialDisplayDensityMethod = windowManagerService.javaClass.getMethod(
                        "getInitialDisplayDensity",
                        Int::class.javaPrimitiveType
                    )
                }
                getInitialDisplayDensityMethod!!.setAccessible(true)
                // A result that is not an Int throws inside the try, so defaultDensity stays -1.
                defaultDensity =
                    getInitialDisplayDensityMethod!!.invoke(windowManagerService, Display.DEFAULT_DISPLAY) as Int
                Logger.logDebug(
                    "GridSystemFactory",
                    "getDefaultDisplayDensity sucess , value : " + defaultDensity + ", density : " + Resources.getSystem().displayMetrics.density
                )
            } catch (e: Throwable) {
                    // Throwable is caught, so linkage errors as well as reflection failures end in
                    // a return of -1.
                    Logger.logDebug(
                        "GridSystemFactory",
                        "getDefaultDisplayDensity error , " + e.message
                    )
            }
            return defaultDensity
        }
    }

    // The codec role (NetUtils' codec, type 7): failures throw security.SecurityException (501/503/520).
    fun decode(input: String): String = security.SecurityCipher.decodeString(input)
    fun encode(input: String): String = security.SecurityCipher.encodeString(input)

    // Replaces the URL's host with the first address resolved through HttpDns.
    override fun rewriteUrl(oldUrl: String): String {
        // Stays null if the string cannot be parsed, which makes the method return oldUrl
        // unchanged.
        var url: URL? = null
        try {
            url = URL(oldUrl)
            val host = url.host
            val httpDnsIP = HttpDnsService.getIpsByHostSync(host)
            if (httpDnsIP != null && httpDnsIP.size > 0 && httpDnsIP[0] != null) {
                // Only the first match of the host in the whole string is replaced, so the scheme,
                // path and query are kept. An empty or null address list keeps the parsed
                // original.
                url = URL(oldUrl.replaceFirst(host.toRegex(), httpDnsIP[0]))
            }
        } catch (e: Exception) {
            LogHelper.logMessage(
                e,
                StringBuilder("rewriteUrl Exception: "), "WeatherProviderApplication"
            )
        }
        return if (url != null) url.toString() else oldUrl
    }

    /**
     * Only getEmmcid, getVaid and getSN supply values; the other identifier getters always return
     * null.
     */
    override fun getAaid(): String? {
        return null
    }

    override fun getAsid(): String? {
        return null
    }

    override fun getDid(): String? {
        return null
    }

    override fun getEmmcid(): String? {
        return DeviceUtils.getEmmcId()
    }

    override fun getGaid(): String? {
        return null
    }

    override fun getGuid(): String? {
        return null
    }

    override fun getVaid(): String? {
        return IdentifierManager.getVAID(WeatherProviderApplication.instance)
    }

    override fun getOaid(): String? {
        return null
    }

    override fun getSN(): String? {
        val VIVO_SERIALNO = "ro.vendor.vivo.serialno"
        var sn = ""
        try {
            // SystemProperties.get(String) is reached by reflection. Any failure, including a null
            // result failing the String cast, is logged and leaves sn empty.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            sn = get.invoke(c, VIVO_SERIALNO) as String
        } catch (e: java.lang.Exception) {
            LogHelper.logMessage(e, StringBuilder("getSN:"), "NetUtils")
        }
        // The result is never null; a missing or unreadable property yields an empty string.
        return if (!TextUtils.isEmpty(sn)) {
            sn
        } else ""
    }

    /**
     * Always returns null; release below does nothing either.
     */
    override fun createResult(i: Int, callback: LoadCallback?): ResponseBase? {
        return null
    }

    override fun release() {
    }

    override fun toString(): String {
        // Only type 3 gets a fixed description; every other type falls back to the default Object
        // string.
        when (type) {
            3 -> return "GridChild{, childSpan=0.0, childColumn=0.0, childGutter=0}"
        }
        return super.toString()
    }

}
