/*
 * Sets up process-wide state as the app starts. It turns on Lo debugging, initializes
 * PhotorSharePreUtils with the application context, registers a notification channel and replaces
 * the StrictMode VM policy.
 */
package com.syneno.blurimage.common

import android.app.Application
import android.content.Context
import android.os.StrictMode
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.multidex.MultiDex
import com.syneno.blurimage.R
import com.syneno.blurimage.java.Lo
import com.syneno.blurimage.java.PhotorSharePreUtils

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Lo.setDEBUG(true)
        PhotorSharePreUtils.init(applicationContext)
        // MyFirebaseMessageService posts on "chanel_2"; from Android 8 on it must exist first.
        NotificationManagerCompat.from(this).createNotificationChannel(NotificationChannelCompat.Builder("chanel_2", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build())
        // A builder with nothing enabled turns on no VM checks, so this replaces any VM policy set
        // earlier in the process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load.
        MultiDex.install(this)
    }
}
