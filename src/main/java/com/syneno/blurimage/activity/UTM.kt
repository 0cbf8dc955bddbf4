/*
 * Runs the install-referrer lookup until it has once succeeded. A preference flag skips it;
 * otherwise the client connects from the activity's executor. On an OK response the referrer
 * string is logged, replayed to CampaignTrackingReceiver on the main thread, and the flag is
 * saved. Every path ends the connection.
 */
package com.syneno.blurimage.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.RemoteException
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.analytics.CampaignTrackingReceiver

/**
 * Boolean key in the activity's private preferences that marks a finished referrer lookup.
 */
const val prefKey = "checkedInstallReferrer"

fun MainActivity.initCampaign() {
    this.checkInstallReferrer()

}


fun MainActivity.checkInstallReferrer() {

    // getPreferences is scoped to MainActivity, so the flag is only visible through this activity.
    if (getPreferences(Context.MODE_PRIVATE).run { getBoolean(prefKey, false) }) return

    val referrerClient = InstallReferrerClient.newBuilder(this).build()

    backgroundExecutor.execute {
        getInstallReferrerFromClient(this@checkInstallReferrer, referrerClient)
    }
}

private fun getInstallReferrerFromClient(
    activity: MainActivity,
    referrerClient: InstallReferrerClient
) {
    referrerClient.startConnection(object : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {

            when (responseCode) {
                // Any other response code only ends the connection and leaves the flag unset, so
                // the next launch tries again.
                InstallReferrerClient.InstallReferrerResponse.OK -> {

                    // Connection established.
                    val response: ReferrerDetails = try {
                        referrerClient.installReferrer
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                        // On a RemoteException the flag stays unset, so the lookup repeats on the
                        // next launch.
                        referrerClient.endConnection()
                        return
                    }

                    val referrerUrl = response.installReferrer

                    Log.d("AppDebug", " Url " + referrerUrl)

                    // Only posts the replay, so the flag below is saved before the receiver
                    // actually runs.
                    trackInstallReferrer(activity, referrerUrl)

                    // Only check this once.
                    activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean(prefKey, true).apply()

                    // End connection to release resources.
                    referrerClient.endConnection()
                }
                else -> referrerClient.endConnection()
            }

        }

        override fun onInstallReferrerServiceDisconnected() {
        }
    })
}

/**
 * Hands a simulated install referrer broadcast to [CampaignTrackingReceiver] so that
 * the referrer params get parsed. This is posted to the main Looper because
 * BroadcastReceiver.onReceive is expected to run on the main thread.
 */
private fun trackInstallReferrer(activity: MainActivity, referrerUrl: String) {

    Handler(activity.mainLooper).post {
        val receiver = CampaignTrackingReceiver()
        val intent = Intent("com.android.vending.INSTALL_REFERRER").apply {
            putExtra("referrer", referrerUrl)
        }
        // A fresh receiver is invoked directly, so no system broadcast is sent.
        receiver.onReceive(activity.applicationContext, intent)
    }
}
