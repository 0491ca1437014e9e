/*
 * Decides whether the app is running for the first time since install or since a version upgrade,
 * by comparing the installed version code with the one recorded in the private preference file
 * nfc_config. isFirstTimeExecution reads the current code, checks the stored flag and then the
 * stored code, and records the current code whenever it answers true, so the same version answers
 * true only once.
 */
package br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *  Responsavel por verificar configuracoes iniciais do app
 */

public class AppConfigurations {

    private static final String SHARED_PREF_FILE = "nfc_config";

    private static final String FIRST_TIME_KEY = "is_first_time";

    private static final String VERSION_KEY = "app_version";

    public static boolean isFirstTimeExecution(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);

        int versoinCode = AppConfigurations.getCurrentVersionCode(context);

        if (isFirstTimeFromSharedPrefs(sharedPreferences)) {
            saveFirstTimeConfiguration(sharedPreferences, versoinCode);
            return true;

        } else if (versoinCode > getStoredVersionCode(sharedPreferences)) {
                saveFirstTimeConfiguration(sharedPreferences, versoinCode);
                return true;

        }

        return false;
    }

    private static boolean isFirstTimeFromSharedPrefs(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(FIRST_TIME_KEY, false);
    }

    private static void saveFirstTimeConfiguration(SharedPreferences sharedPreferences, int versionCode) {
        SharedPreferences.Editor editor = sharedPreferences.edit(); // Vamos la dar o primeiro valor para a configuracao de primeira execucao
        editor.putBoolean(FIRST_TIME_KEY, false);
        editor.putInt(VERSION_KEY, versionCode);
        editor.apply();
    }

    private static int getCurrentVersionCode(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A failed lookup yields -1, which the comparison in isFirstTimeExecution never treats as
        // newer than a stored code of -1 or more.
        return -1;

    }

    private static int getStoredVersionCode(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(VERSION_KEY, -1);
    }
}
