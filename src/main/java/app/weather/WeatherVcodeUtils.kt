/*
 * Provides one lazily created, process-wide helper that configures the event tracker and sends
 * single events to it. The first getInstance call runs the constructor. The constructor checks the
 * phone-state permissions and the service_explain_agree system setting, may register the app id as
 * identifier, then initialises TrackerConfig with a DeviceIdentifier. Later calls reuse that
 * instance, and sendSingleEvent and getAppId share the appId field, which is loaded from resources
 * on first use.
 */
package app.weather

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import androidx.activity.result.LogHelper
import app.weather.db.WeatherLog
import com.vivo.identifier.IdentifierManager
import com.vivo.vcode.Tracker
import com.vivo.vcode.TrackerConfig
import com.vivo.vcode.bean.SingleEvent
import com.vivo.vcodeimpl.identifier.IIdentifier
import com.vivo.weather.provider.WeatherProviderApplication
import httpdns.SdkUtils

class WeatherVcodeUtils {
    companion object {
        /**
         * Volatile so a thread reading outside the lock sees a fully published instance; the field
         * is public and settable, so assigning it directly skips getInstance.
         */
        @Volatile
        var sharedInstance: WeatherVcodeUtils? = null

        fun getInstance(): WeatherVcodeUtils {
            WeatherLog.verbose(
                "WeatherVcodeUtils",
                " WeatherVcodeUtils getInstance begin..."
            )
            // Double-checked locking: the unlocked read serves the common case, and the second
            // read inside the lock stops two racing first callers from both constructing, which
            // would run the tracker setup twice.
            return sharedInstance ?: synchronized(WeatherVcodeUtils::class.java) {
                return sharedInstance ?: WeatherVcodeUtils().also {
                    sharedInstance = it
                }
            }
        }
    }

    //VIVO AppId
    var appId: String? = null

    init {
        WeatherLog.verbose(
            "WeatherVcodeUtils",
            " WeatherVcodeUtils()..."
        )
        // Reads the application instance, so getInstance must not be called before that instance
        // exists.
        val context = WeatherProviderApplication.instance.applicationContext
        var hasReadPhonePermission: Boolean
        // From Android 12 (S) only the privileged phone-state permission is checked; on older
        // versions both READ_PHONE_STATE and the privileged one must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasReadPhonePermission = ContextCompat.checkSelfPermission(context,
                "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
        } else {
            hasReadPhonePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context,
                        "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
        }
        // Stays 0 when the setting is missing or reading it throws, so either case counts as not
        // agreed.
        var agreeServiceExplain = 0
        try {
            agreeServiceExplain = Settings.System.getInt(context.contentResolver,
                "service_explain_agree",
                0)
        } catch (e: Exception) {
            WeatherLog.errorWithException("PermissionUtils", "service_explain_agree Exception!", e)
        }
        WeatherLog.debug("PermissionUtils", "isPhonePermissionGranted :" + hasReadPhonePermission + "//"  + agreeServiceExplain)
        // Example: permission granted but setting 0 still takes this branch; only granted
        // permission together with a setting of exactly 1 skips setIdentifier.
        if (!hasReadPhonePermission || agreeServiceExplain != 1) {
            TrackerConfig.setIdentifier(
                getAppId(), 1
            )
        }
        // Runs on every construction, after the optional setIdentifier call, and gives the tracker
        // a DeviceIdentifier to query for ids.
        TrackerConfig.init(WeatherProviderApplication.instance, false, DeviceIdentifier())
    }

    /**
     * Loads the id from the string resource when the field is null or empty and caches it there; a
     * non-empty value assigned to appId from outside is returned as is.
     */
    fun getAppId(): String {
        if (TextUtils.isEmpty(appId)) {
            appId = WeatherProviderApplication.instance.resources.getString(R.string.com_vivo_tracker_app_id)
        }
        return appId!!
    }

    /* sendSingleEvent 函数
       * eventId 事件ID
       * startTime 代表事件开始的时间（ms）
       * params 事件参数，键值对
       */
    fun sendSingleEvent(eventId: String, startTime: Long, params: HashMap<String, String>) {
        // Each event carries the cached app id, the caller's event id, start time and params, plus
        // a fixed 3000L value.
        Tracker.onSingleEvent(
            SingleEvent(
            getAppId(),
            eventId,
            startTime,
            3000L,
            params)
        )

        WeatherLog.debug("WeatherVcodeUtils", "sendSingleEvent, eventId:" + eventId + ",startTime:" + startTime + ",parms:" + params.toString())
    }

    /**
     * Supplies ids to the tracker: only the VAID, eMMC id and serial number are looked up, and
     * every other getter returns null.
     */
    class DeviceIdentifier : IIdentifier {
        override fun getDid(): String? {
            return null
        }

        override fun getAaid(): String? {
            return null
        }

        override fun getAsid(): String? {
            return null
        }

        override fun getVaid(): String? {
            return IdentifierManager.getVAID(WeatherProviderApplication.instance)
        }

        override fun getOaid(): String? {
            return null
        }

        override fun getEmmcid(): String? {
            return SdkUtils.readEmmcId()
        }

        override fun getGaid(): String? {
            return null
        }

        override fun getGuid(): String? {
            return null
        }

        override fun getSN(): String {
            return try {
                // Reads the system property through reflection on SystemProperties.get; any
                // failure, including a null result failing the String cast, is logged and turned
                // into an empty string, so getSN never returns null.
                val spClass = Class.forName("android.os.SystemProperties")
                val method = spClass.getMethod("get", String::class.java)
                method.invoke(spClass, "ro.vendor.vivo.serialno") as String
            } catch (e: Exception) {
                LogHelper.logMessage(e, StringBuilder("getSN:"), "NetUtils")
                ""
            }.takeUnless {
                TextUtils.isEmpty(it)
            } ?: ""
        }
    }
}
