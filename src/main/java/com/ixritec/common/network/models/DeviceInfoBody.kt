/*
 * Gathers a one-time snapshot of the device into an object that only create() can build: screen
 * size, Build properties, OpenGL ES version, telephony operator and country codes, debugger state,
 * app version code, language, and whether any installed package appears in the list from
 * IxriTecUtil.getPackageBlacklist. Every step runs inside one try block, so a failure is logged
 * and the partly filled object is still returned, with later fields left at null, 0 or false.
 * create() never sets advertisingId, so callers must assign it afterwards.
 */
package com.ixritec.common.network.models

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Debug
import android.telephony.TelephonyManager
import android.view.WindowManager

import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.util.IxriTecUtil

import java.util.Locale

import timber.log.Timber

class DeviceInfoBody private constructor() {
    private var sdk: String? = null
    private var device: String? = null
    private var product: String? = null
    private var manufacturer: String? = null
    private var model: String? = null
    private var brand: String? = null
    private var fingerprint: String? = null
    private var board: String? = null
    private var glEsVersion: String? = null
    private var bootloader: String? = null
    private var cpuAbi: String? = null
    private var hardware: String? = null
    private var hasGsmModule: String? = null
    private var networkOperatorName: String? = null
    private var simCountryCode: String? = null
    private var networkCountryCode: String? = null
    private var isDebuggerConnected: String? = null
    /**
     * Stays 0 when create() fails before it reads the package version code.
     */
    private var clientVersion = 0
    private var lang: String? = null
    /**
     * Height and width hold the display size in pixels as decimal strings, for example "2340" and
     * "1080", and both stay null when no default display is returned.
     */
    private var height: String? = null
    private var width: String? = null
    /**
     * Признак того, что на устройстве установлен пакет из чёрного списка.
     */
    private var eDetected = false
    /**
     * Идентификатор рекламы.
     */
    var advertisingId: String? = null

    companion object {
        /**
         * Keeps at most the first two characters of the default locale's language code, so "fil"
         * becomes "fi" while "ru" comes back unchanged.
         */
        private fun getLang(): String {
            var lang = Locale.getDefault().language
            if (lang.length > 2) lang = lang.substring(0, 2)
            return lang
        }

        fun create(): DeviceInfoBody {
            val self = DeviceInfoBody()
            try {
                val windowManager =
                    IxriTecApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                if (display != null) {
                    val size = Point()
                    display.getSize(size)
                    self.height = java.lang.String.valueOf(size.y)
                    self.width = java.lang.String.valueOf(size.x)
                }
                val activitySrv =
                    IxriTecApplication.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val packageManager = IxriTecApplication.context.packageManager
                self.sdk = java.lang.String.valueOf(Build.VERSION.SDK_INT)
                self.device = Build.DEVICE
                self.product = Build.PRODUCT
                self.manufacturer = Build.MANUFACTURER
                self.model = Build.MODEL
                self.brand = Build.BRAND
                self.fingerprint = Build.FINGERPRINT
                self.board = Build.BOARD
                val info = activitySrv.deviceConfigurationInfo
                self.glEsVersion = info.glEsVersion
                self.bootloader = Build.BOOTLOADER
                // Joins both ABI strings with a space, for example "arm64-v8a armeabi-v7a".
                self.cpuAbi = Build.CPU_ABI + " " + Build.CPU_ABI2
                self.hardware = Build.HARDWARE
                val telephonySrv =
                    IxriTecApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Concatenating with an empty string turns the boolean into "true" or "false", and
                // isDebuggerConnected below is converted the same way.
                self.hasGsmModule = "" + packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                self.networkOperatorName = telephonySrv.networkOperatorName
                self.simCountryCode = telephonySrv.simCountryIso
                self.networkCountryCode = telephonySrv.networkCountryIso
                self.isDebuggerConnected = "" + Debug.isDebuggerConnected()
                self.clientVersion = IxriTecApplication.context.packageManager
                    .getPackageInfo(IxriTecApplication.context.packageName, 0).versionCode
                self.lang = getLang()
                val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                val blacklist =
                    IxriTecUtil.getPackageBlacklist(IxriTecApplication.context)
                for (packageInfo in packages) {
                    // Any single match sets the flag and nothing resets it. A null blacklist makes
                    // the !! throw, which the catch below logs, leaving eDetected false.
                    if (blacklist!!.contains(packageInfo.packageName)) self.eDetected = true
                }
            } catch (e: Exception) {
                Timber.e(e, "error while load device info!")
            }
            // Returned whether or not collection completed, so callers must tolerate null fields.
            return self
        }
    }
}
