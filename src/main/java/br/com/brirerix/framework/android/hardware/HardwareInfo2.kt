/*
 * Gathers device identity details on Android: manufacturer and model strings, one hardware
 * identifier, per-slot IMEIs, the serial number and the carrier name. getHardwareId tries its
 * sources in a fixed order: the default IMEI or MEID, then the serial, then
 * Settings.Secure.ANDROID_ID. It returns the first usable value, or null. IMEI readings pass
 * through isValidImei, and 14-character values are completed with a Luhn check digit by
 * fixImeiWithVerificationDigit. Phone-state reads check READ_PHONE_STATE through PermissionUtils
 * and branch on SDK level, and the class keeps no state of its own.
 */
package br.com.brirerix.framework.android.hardware

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import br.com.brirerix.framework.android.PermissionUtils
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper
import java.util.Locale
import java.util.regex.Pattern

class HardwareInfo2 {

    companion object {
        /**
         * Only Build.MANUFACTURER is lower-cased, so an argument containing upper-case letters
         * never matches, and any substring of the maker's name counts as a match.
         */
        fun isManufacturedBy(manufacturer: String): Boolean {
            return Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains(manufacturer)
        }
    }


    /**
     * The prefix test is case-sensitive. With maker "abc", model "abc x1" yields "Abc x1" (model
     * only), while model "x1" also yields "Abc x1" (maker plus model).
     */
    val deviceName: String
        get() = Build.MANUFACTURER.run {
            Build.MODEL.let {
                if (it.startsWith(this)) it.capitalize()
                else "${this.capitalize()} $it"
            }
        }

    val deviceManufacturer: String
        get() = Build.MANUFACTURER.capitalize()

    val deviceModel: String
        get() = Build.MODEL

    val deviceVersion: String
        get() = Build.VERSION.RELEASE



    /**
     * The SecurityException guard covers only the IMEI step. Before O, getSerialNumber returns an
     * empty string for a missing serial, which isNullOrEmpty also treats as absent, so control
     * moves on to ANDROID_ID.
     */
    fun getHardwareId(context: Context): String? {
        val log = Log4jWrapper(context, this::class.java)

        try {
            val imei = getDefaultImei(context)
            if (isValidImei(imei)) {
                return fixImeiWithVerificationDigit(imei!!)
            }
        } catch (e: SecurityException) {
            log.w("Something went wrong with getting device imei, trying other identifiers.", e)
        }

        val serial = getSerialNumber(context)
        if (!serial.isNullOrEmpty()) {
            return serial
        }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // One fixed ANDROID_ID value is excluded, so a device reporting it ends with null.
        if (androidId != null && androidId != "9774d56d682e549c") {
            log.d("Device ANDROID_ID will be used as identifier")
            return androidId
        }

        return null
    }

    fun getImeiList(context: Context): List<String> {
        val imeiList: MutableList<String> = mutableListOf()

        if (PermissionUtils(context).hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE)) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Below M only the default IMEI is read. From M on, slots 0 and 1 are each read and
            // kept when valid, so the list holds zero to two entries, and nothing removes
            // duplicates.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val imei = getDefaultImei(context)
                if (!TextUtils.isEmpty(imei)) {
                    imeiList.add(fixImeiWithVerificationDigit(imei!!))
                }
            } else {
                val imeiOrMEID0 = getImeiOrMeid(telephonyManager, 0)
                if (isValidImei(imeiOrMEID0)) {
                    imeiList.add(fixImeiWithVerificationDigit(imeiOrMEID0!!))
                }
                val imeiOrMEID1 = getImeiOrMeid(telephonyManager, 1)
                if (isValidImei(imeiOrMEID1)) {
                    imeiList.add(fixImeiWithVerificationDigit(imeiOrMEID1!!))
                }
            }
        }

        return imeiList
    }

    private fun getImeiOrMeid(telephonyManager: TelephonyManager, slot: Int): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            telephonyManager.getDeviceId(slot)
        } else {
            // Prefers the slot's IMEI and falls back to its MEID; null when Android 10+ refuses both.
            try { telephonyManager.getImei(slot) ?: telephonyManager.getMeid(slot) } catch (e: SecurityException) { null }
        }
    }

    private fun isValidImei(imei: String?): Boolean {
        // Rejects null, empty and all-zero strings; any other content, including letters, passes.
        return !TextUtils.isEmpty(imei) && !Pattern.matches("0+", imei)
    }

    @SuppressLint("MissingPermission")
    fun getDefaultImei(context: Context): String? {
        val log = Log4jWrapper(context, this::class.java)

        if (!PermissionUtils(context).hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE)) {
            log.w("Not authorized to read imei.")
            return null
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // From O, the IMEI is preferred and the MEID is used when the IMEI is null. A
        // SecurityException here is not caught and reaches the caller.
        val imei = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            telephonyManager.deviceId
        } else {
            telephonyManager.imei ?: telephonyManager.meid
        }

        if (!isValidImei(imei)) {
            log.w("Invalid default imei/meid.")
            return null
        }

        return imei
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSerialNumber(context: Context): String? {
        // From O, reading the serial needs READ_PHONE_STATE, and a refused read yields null.
        // Before O, a missing or "unknown" (any case) Build.SERIAL yields an empty string rather
        // than null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (!PermissionUtils(context).hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE))
                null
            else
                try { Build.getSerial() } catch (e: SecurityException) { null }
        }
        else {
            if (!TextUtils.isEmpty(Build.SERIAL) && "unknown" != Build.SERIAL.toLowerCase(Locale.getDefault()))
                Build.SERIAL else ""
        }
    }

    fun getDeviceCarrier(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var carrierName = telephonyManager.simOperatorName

        // Falls back to the network operator only when the SIM name is empty; a name made only of
        // spaces is kept here and rejected below.
        if (carrierName.isEmpty()) {
            carrierName = telephonyManager.networkOperatorName
        }

        // Trimming drops spaces and control characters for the checks only, and the untrimmed name
        // is returned. Blank, "null" and "unknown" in any case give null.
        return if (carrierName.trim { it <= ' ' }.isNotEmpty() &&
            !carrierName.trim { it <= ' ' }.equals("null", ignoreCase = true) &&
            !carrierName.trim { it <= ' ' }.equals("unknown", ignoreCase = true)) {
            carrierName
        } else null
    }

    private fun fixImeiWithVerificationDigit(imei: String): String {
        // Any string of exactly 14 characters gets one digit appended; other lengths, such as a
        // full 15-digit IMEI, are returned unchanged.
        if (imei.count() != 14)
            return imei

        return imei + getImeiCheckDigit(imei)
    }

    private fun getImeiCheckDigit(imei14digits: String): Int {
        val imeiIntArray = IntArray(imei14digits.length)
        for (i in imei14digits.toCharArray().indices) {
            imeiIntArray[i] = Character.getNumericValue(imei14digits.toCharArray()[i])
        }

        var sum = 0
        // Even indices add the digit; odd indices add the digit sum of twice the digit. For
        // 12345678901234, even digits 1,3,5,7,9,1,3 give 29, doubled odd digits give 4,8,3,7,0,4,8
        // = 34, total 63, so the return is 7.
        for (i in imeiIntArray.indices) {
            if (i % 2 == 0)
                sum+= imeiIntArray[i]
            else {
                val m = imeiIntArray[i] * 2
                if (m >= 10) {
                    sum += m % 10
                    sum += (m / 10)
                }
                else
                    sum += m
            }
        }

        // Luhn check digit: the amount needed to bring the sum up to the next multiple of ten
        return (sum % 10 * 9) % 10
    }

    /**
     * Upper-cases only the first character when it is not already upper case, leaving the rest
     * untouched; null or empty gives an empty string.
     */
    private fun String?.capitalize(): String{
        return if (this != null && isNotEmpty() && !Character.isUpperCase(this[0])) Character.toUpperCase(this[0]) + substring(
            1
        ) else orEmpty()
    }

}
