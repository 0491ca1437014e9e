/*
 * Reports total and free space in bytes for external storage and the internal data partition using
 * StatFs. Each public method picks a directory, and the private helpers choose the byte-based
 * StatFs calls from API 18 onward or multiply block count by block size on older releases.
 */
package br.com.brirerix.framework.android.hardware;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {

    public long getTotalSdCardStorage() {

        // Any state other than mounted, including read-only, returns 0, which is indistinguishable
        // from a volume reporting zero bytes.
        if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            return 0;
        } else {
            return getTotalStorage(Environment.getExternalStorageDirectory());

        }
    }

    public long getAvailableSdCardStorage() {

        if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            return 0;
        } else {
            return getAvailableStorage(Environment.getExternalStorageDirectory());
        }
    }

    public long getTotalInternalStorage() {
        return getTotalStorage(Environment.getDataDirectory());
    }

    public long getAvaliableInternalStorage() {
        return getAvailableStorage(Environment.getDataDirectory());
    }

    private long getTotalStorage(File storageLocationDir) {

        // JELLY_BEAN_MR2 is API 18, where StatFs gained the methods that return byte counts
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return  getTotalStorageForJellyBean(storageLocationDir);
        }
        else {
            return getTotalStorageForOldVersions(storageLocationDir);
        }
    }

    private long getAvailableStorage(File storageLocationDir) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return  getAvaliableStorageForJellyBean(storageLocationDir);
        }
        else {
            return getAvaliableStorageForOldVersions(storageLocationDir);
        }

    }

    // Métodos apenas para compatibilidade entre as versões do android
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getAvaliableStorageForJellyBean(File storageLocationDir) {
        StatFs stats = new StatFs(storageLocationDir.getPath());
        return stats.getAvailableBytes();
    }
    @SuppressWarnings("deprecation")
    private long getAvaliableStorageForOldVersions(File storageLocationDir) {

        StatFs stats = new StatFs(storageLocationDir.getPath());
        // The block size is widened to long before multiplying, so the product does not overflow
        // int: e.g. 2,000,000 blocks × 4096 bytes = 8,192,000,000, above the int maximum of
        // 2,147,483,647.
        return stats.getAvailableBlocks() * (long) stats.getBlockSize();

    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getTotalStorageForJellyBean(File storageLocationDir) {
        StatFs stats = new StatFs(storageLocationDir.getPath());
        return stats.getTotalBytes();
    }
    @SuppressWarnings("deprecation")
    private long getTotalStorageForOldVersions(File storageLocationDir) {

        StatFs stats = new StatFs(storageLocationDir.getPath());
        // Same widening as the available-space helper; without it totals over about 2 GB would
        // wrap around.
        return stats.getBlockCount() * (long) stats.getBlockSize();

    }
}
