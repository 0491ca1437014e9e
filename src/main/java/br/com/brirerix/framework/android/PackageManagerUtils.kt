/*
 * Wraps package lookups and root-shell package install and uninstall. The install and uninstall
 * calls first confirm root through RootUtils, then run a pm command through its su shell with the
 * argument single-quoted.
 */
package br.com.brirerix.framework.android

import android.content.Context
import android.content.pm.PackageManager

class PackageManagerUtils {

    /**
     * Only NameNotFoundException counts as absent; a successful lookup means the package is
     * installed.
     */
    fun packageExists(packageName: String, context: Context): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    fun currentPackageName(context: Context) = context.packageName


    fun sudoInstallApp(apkPath: String): Boolean {
        val rootTools = RootUtils()
        if (!rootTools.isRootGiven()) {
            return false
        }
        // -r lets pm replace an installed package. Success means empty output, or output without
        // "Failure" in any case, so the "Failure" string that sudoCommand returns on an exception
        // yields false.
        val response = rootTools.sudoCommand("pm install -r ${shellQuote(apkPath)}")
        return response.isNullOrEmpty() || !response.contains("Failure", true)
    }

    @Suppress("SameParameterValue")
    fun sudoUninstallApp(packageName: String): Boolean {
        val rootTools = RootUtils()
        if (!rootTools.isRootGiven()) {
            return false
        }
        val response = rootTools.sudoCommand("pm uninstall ${shellQuote(packageName)}")
        return response.isNullOrEmpty() || !response.contains("Failure", true)
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'', so it's becomes
     * 'it'\''s' and the shell sees one literal word.
     */
    private fun shellQuote(value: String) = "'" + value.replace("'", "'\\''") + "'"

}
