/*
 * Detects and uses superuser access by spawning su processes. isRootAvailable only looks for an su
 * file on PATH, and isRootGiven also runs id under su. sudoCommand pipes one command into an su
 * shell and returns its standard output. Each spawned process is destroyed in a finally block.
 */
package br.com.brirerix.framework.android

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.InputStreamReader

class RootUtils {

    fun isRootAvailable(): Boolean {
        // Checks every PATH entry for a file named su; finding one does not show that su will
        // grant access.
        val paths = System.getenv("PATH").split(":")
        return paths.any { File(it, "su").exists() }
    }

    fun isRootGiven(): Boolean {
        if (!isRootAvailable()) return false

        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
            // Set when any output line of id contains uid=0, meaning the command ran as root.
            var isRoot = false

            InputStreamReader(process.inputStream).use {
                BufferedReader(it).use { reader ->
                    reader.forEachLine { line ->
                        if (line.contains("uid=0")) isRoot = true
                    }
                }
            }

            return isRoot
        } catch (e: Exception) {
            // Running su failed, so root is treated as not given
        } finally {
            process?.destroy()
        }

        return false
    }

    fun sudoCommand(command: String): String {
        var suProcess: Process? = null
        return try {
            suProcess = Runtime.getRuntime().exec("su")
            val commandBytes = convertCommandToUtf8ByteArray("$command\n")
            // The trailing exit ends the su shell after the command; without it the shell would
            // keep waiting on stdin and waitFor would not return.
            val exitBytes = convertCommandToUtf8ByteArray("exit\n")
            DataOutputStream(suProcess!!.outputStream).use { os ->
                os.write(commandBytes, 0, commandBytes.size)
                os.write(exitBytes, 0, exitBytes.size)
                os.flush()
                suProcess!!.waitFor()
            }
            // Only standard output is read, after the process has ended; a null stream gives "".
            suProcess?.inputStream?.bufferedReader()?.use {
                it.readText()
            } ?: ""
        } catch (e: Exception) {
            // Any failure to start or talk to su returns "Failure", which PackageManagerUtils
            // reads as an unsuccessful command.
            e.printStackTrace()

            "Failure"
        } finally {
            suProcess?.destroy()
        }
    }

    private fun convertCommandToUtf8ByteArray(command: String) = command.toByteArray(charset("utf-8"))


}
