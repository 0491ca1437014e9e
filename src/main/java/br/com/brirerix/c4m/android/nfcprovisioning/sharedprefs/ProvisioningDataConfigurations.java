/*
 * Persists and restores the provisioning fields (Wi-Fi SSID, password, security type and enroll
 * code) in the private preference file provisioning_data. save writes all four values in one
 * editor commit, and loadPreviousData rebuilds a ProvisioningData from them, treating the enroll
 * code as the marker of whether any data exists.
 */
package br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;

public class ProvisioningDataConfigurations {

    private static final String SHARED_PREF_FILE_NAME = "provisioning_data";

    private static final String WIFI_SSID_KEY = "wifi.ssid";

    private static final String ENROLL_CODE_KEY = "c4m.enroll.code";

    private static final String WIFI_PASSWORD_KEY = "wifi.password";

    private static final String WIFI_SECURITY_KEY = "wifi.security";



    /**
     *  Carrega os dados previos de provisioning do sharedprefs
     */
    public static ProvisioningData loadPreviousData(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);

        String enrollCode = sharedPreferences.getString(ENROLL_CODE_KEY, null);

        if (TextUtils.isEmpty(enrollCode)) { // Se o codigo de enroll for vazio, asssitir demais configuracoes como vazia
            return null;

        } else {

            ProvisioningData provisioningData = new ProvisioningData();

            provisioningData.setEnrollCode(enrollCode);

            // Only the enroll code is checked, so the Wi-Fi fields of a returned object come back
            // null when their keys are absent.
            String wifiPassword = sharedPreferences.getString(WIFI_PASSWORD_KEY, null);
            provisioningData.setWifiPassword(wifiPassword);

            String wifiSsid = sharedPreferences.getString(WIFI_SSID_KEY, null);
            provisioningData.setWifiSsid(wifiSsid);

            String securityType = sharedPreferences.getString(WIFI_SECURITY_KEY, null);
            provisioningData.setWifiSecurityType(securityType);

            return provisioningData;
        }
    }

    public static void save(Context context, ProvisioningData data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        String wifiSsid = data.getWifiSsid();
        editor.putString(WIFI_SSID_KEY, wifiSsid);

        String securityType = data.getWifiSecurityType();
        editor.putString(WIFI_SECURITY_KEY, securityType);

        String wifiPassword = data.getWifiPassword();
        editor.putString(WIFI_PASSWORD_KEY, wifiPassword);

        // Passing null to putString removes the key, so saving data with a null enroll code makes
        // the next loadPreviousData return null.
        editor.putString(ENROLL_CODE_KEY, data.getEnrollCode());

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // load right after save already sees the new values.
        editor.apply();

    }
}
