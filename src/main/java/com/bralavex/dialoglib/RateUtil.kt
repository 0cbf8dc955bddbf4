package com.bralavex.dialoglib

import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.StatFs

import java.util.Locale
import java.util.TimeZone

class RateUtil {

    fun getDeviceInfo(): String {
        val metrics:Int = Resources.getSystem().displayMetrics.densityDpi
        var sHDPI = "HDPI"
        // Only exact standard densities are named; any other value, such as 420, keeps the HDPI
        // default.
        when (metrics) {
            120 -> sHDPI = "LDPI"
            160 -> sHDPI = "MDPI"
            240 -> sHDPI = "HDPI"
            320 -> sHDPI = "XHDPI"
            480 -> sHDPI = "XXHDPI"
            640 -> sHDPI = "XXXHDPI"
        }

        val path = Environment.getExternalStorageDirectory()
        // Below API 18 free space reads 0. Example: 262144 free 4096-byte blocks give 1024 MB,
        // with any remainder truncated.
        val stat = StatFs(path.path)
        // Available external storage in MB
        val freeSpace = if (Build.VERSION.SDK_INT >= 18) stat.blockSizeLong * stat.availableBlocksLong / 1048576 else 0L

        // The time zone uses its short standard name and ignores daylight saving.
        return "Manufacturer " + Build.MANUFACTURER + ", Model " + Build.MODEL + ", " +
                Locale.getDefault().toString() + ", osVer " + Build.VERSION.RELEASE + ", Screen " +
                Resources.getSystem().displayMetrics.widthPixels + "x" +
                Resources.getSystem().displayMetrics.heightPixels + ", " +
                sHDPI + ", Free space " + freeSpace + "MB" + ", TimeZone " +
                TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)

    }
}
