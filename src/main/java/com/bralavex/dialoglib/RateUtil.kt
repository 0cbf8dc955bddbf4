/*
 * Builds a single comma-separated text line describing the device: manufacturer, model, default
 * locale, OS release, screen pixel size, a density label, free external storage in MB and the
 * short time zone name. The class holds no state.
 */
package com.bralavex.dialoglib

import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics

import java.util.Locale
import java.util.TimeZone

class RateUtil {

    fun getDeviceInfo(): String {
        val metrics:Int = Resources.getSystem().displayMetrics.densityDpi
        // Densities not matched below keep this default. For example, densityDpi 420 matches none
        // of the listed constants, so the result reads "HDPI".
        var sHDPI = "HDPI"
        when (metrics) {
            DisplayMetrics.DENSITY_LOW -> sHDPI = "LDPI"
            DisplayMetrics.DENSITY_MEDIUM -> sHDPI = "MDPI"
            DisplayMetrics.DENSITY_HIGH -> sHDPI = "HDPI"
            DisplayMetrics.DENSITY_XHIGH -> sHDPI = "XHDPI"
            DisplayMetrics.DENSITY_XXHIGH -> sHDPI = "XXHDPI"
            DisplayMetrics.DENSITY_XXXHIGH -> sHDPI = "XXXHDPI"
        }

        // On API levels below JELLY_BEAN_MR2 the free space reported is 0 instead of being
        // computed from these block counts.
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        // Available external storage in MB
        val freeSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong * stat.availableBlocksLong / 1048576 else 0L

        return "Manufacturer " + Build.MANUFACTURER + ", Model " + Build.MODEL + ", " +
                Locale.getDefault().toString() + ", osVer " + Build.VERSION.RELEASE + ", Screen " +
                Resources.getSystem().displayMetrics.widthPixels + "x" +
                Resources.getSystem().displayMetrics.heightPixels + ", " +
                sHDPI + ", Free space " + freeSpace + "MB" + ", TimeZone " +
                TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)

    }
}
